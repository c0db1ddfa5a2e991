package com.my.target;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Stand-in for myTarget's banner web view. It loads the payload's "html" at the base URL. The page
 * posts messages as JSON through the JavaScript interface "AdBridge": AdBridge.send('{"event":
 * name, ...}'): "onAdClick" with "url", "onStat" with "stats" (a list of URLs), "onError" and
 * "onAdError" with "message", any other name as is. Link navigation is a click. Commands go to the
 * page as window.onAdCommand(json).
 */
public class BannerWebView extends WebView {
	public interface Listener {
		void onFailure(String reason);

		void onClick(String url);

		void onEvent(Event event);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private Listener listener;

	public BannerWebView(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		addJavascriptInterface(this, "AdBridge");
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				if (listener != null) listener.onClick(request.getUrl().toString());
				return true;
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				if (listener != null && request.isForMainFrame()) listener.onFailure(String.valueOf(error.getDescription()));
			}
		});
	}

	public void setBannerWebViewListener(Listener listener) {
		this.listener = listener;
	}

	public void load(JSONObject payload, String baseUrl) {
		loadDataWithBaseURL(baseUrl, payload.optString("html"), "text/html", "UTF-8", null);
	}

	public void sendCommand(JsCommand command) throws JSONException {
		evaluateJavascript("window.onAdCommand(" + command.toJson() + ")", null);
	}

	/** Called by the page, off the main thread; the listener hears of it on the main thread. */
	@JavascriptInterface
	public void send(final String message) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) return;
				final Event event;
				try {
					JSONObject m = new JSONObject(message);
					String name = m.getString("event");
					if ("onAdClick".equals(name)) {
						event = new AdClickEvent(null, null, m.getString("url"));
					} else if ("onStat".equals(name)) {
						JSONArray list = m.getJSONArray("stats");
						ArrayList<String> urls = new ArrayList<>();
						for (int i = 0; i < list.length(); i++) urls.add(list.getString(i));
						event = new StatEvent(urls);
					} else if ("onError".equals(name) || "onAdError".equals(name)) {
						event = new JsErrorEvent(name, m.optString("message", null));
					} else {
						event = new SimpleEvent(name);
					}
				} catch (JSONException e) {
					listener.onFailure("bad message: " + message);
					return;
				}
				listener.onEvent(event);
			}
		});
	}
}
