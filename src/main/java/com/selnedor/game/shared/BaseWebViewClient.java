package com.selnedor.game.shared;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Client of the game's web view: a clicked link goes through the activity's openHTMLFile routing
 * (mail to a chooser, store links to a view intent, anything else loads in the web view).
 */
public class BaseWebViewClient extends WebViewClient {
	protected final GameActivityBaseCore m_activity;

	public BaseWebViewClient(GameActivityBaseCore activity) {
		m_activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Local pages need no connection; openHTMLFile adds the "file://" back.
		final String FILE_SCHEME = "file://";
		boolean is_local = url.startsWith(FILE_SCHEME);
		m_activity.openHTMLFile(view, is_local ? url.substring(FILE_SCHEME.length()) : url, is_local);
		// true: the web view never loads the link itself; openHTMLFile decides where it goes.
		return true;
	}
}
