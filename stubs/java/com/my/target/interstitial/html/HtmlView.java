package com.my.target.interstitial.html;

import android.content.Context;
import android.view.View;

import com.my.target.interstitial.model.PromoText;
import com.my.target.promo.model.section.EventSink;

/**
 * Stand-in for myTarget's HTML interstitial view interface, also named promo.view.PromoView (one
 * interface under two names). The view loads the section's page and tells its listener what the
 * page does.
 */
public interface HtmlView {
	void setup(EventSink sink, PromoText promo);

	void setListener(Listener listener);

	View getView();

	void pause();

	void resume();

	void destroy();

	interface Listener {
		void onCloseClick();

		void onUrlClick(String url, Context context);

		void onClose();

		void onStatEvent(String event, Context context);

		void onPlaybackStarted(Context context);

		void onProgress(float duration, float timeLeft, Context context);
	}
}
