package com.my.target;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Collections;

/**
 * Stands in for myTarget's click handler: opens the ad's deeplink, else its URL, with a view
 * intent, and sends the ad's tracking link.
 */
public final class ClickHandler {
	private static final ClickHandler INSTANCE = new ClickHandler();

	public static ClickHandler getInstance() {
		return INSTANCE;
	}

	public void handleClick(AdObject ad, Context context) {
		processClick(ad, ad.deeplink != null ? ad.deeplink : ad.url, context);
	}

	public void processClick(AdObject ad, String url, Context context) {
		if (ad.trackingLink != null) StatsTracker.sendUrls(Collections.singletonList(ad.trackingLink));
		if (url == null) return;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			Logger.warn("unable to open " + url + ": " + e);
		}
	}
}
