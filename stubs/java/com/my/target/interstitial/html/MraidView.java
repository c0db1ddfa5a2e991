package com.my.target.interstitial.html;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.my.target.BannerWebView;
import com.my.target.Event;
import com.my.target.IconButton;
import com.my.target.IconStore;
import com.my.target.ImageUtils;
import com.my.target.interstitial.model.PromoText;
import com.my.target.promo.model.section.EventSink;

/**
 * Plain stand-in for myTarget's MRAID view: the page in a BannerWebView with a close button, no
 * MRAID bridge. Links are URL clicks; a page that fails to load closes.
 */
public final class MraidView implements HtmlView, BannerWebView.Listener {
	private final FrameLayout container;
	private final BannerWebView webView;
	private Listener listener;

	private MraidView(Context context) {
		container = new FrameLayout(context);
		webView = new BannerWebView(context);
		container.addView(webView, new FrameLayout.LayoutParams(-1, -1));
		IconButton close = new IconButton(context);
		close.setContentDescription("Close");
		close.setBitmap(ImageUtils.toBitmap(IconStore.getInstance(context).getIcon(28)), false);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) listener.onCloseClick();
			}
		});
		container.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.RIGHT));
	}

	public static HtmlView create(Context context) {
		return new MraidView(context);
	}

	@Override
	public void setup(EventSink sink, PromoText promo) {
		webView.setBannerWebViewListener(this);
		if (sink.getPayload() != null && sink.getBaseUrl() != null) webView.load(sink.getPayload(), sink.getBaseUrl());
	}

	@Override
	public void setListener(Listener listener) {
		this.listener = listener;
	}

	@Override
	public View getView() {
		return container;
	}

	@Override
	public void pause() {
		webView.onPause();
	}

	@Override
	public void resume() {
		webView.onResume();
	}

	@Override
	public void destroy() {
		container.removeView(webView);
		webView.destroy();
	}

	@Override
	public void onFailure(String reason) {
		if (listener != null) listener.onClose();
	}

	@Override
	public void onClick(String url) {
		if (listener != null) listener.onUrlClick(url, container.getContext());
	}

	@Override
	public void onEvent(Event event) {
	}
}
