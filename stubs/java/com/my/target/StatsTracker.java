package com.my.target;

import android.content.Context;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for myTarget's stats sender: each stat's URL (and a click's tracking link) is called
 * with an HTTP GET on a background thread; the reply is not read.
 */
public final class StatsTracker {
	private static final ExecutorService SENDER = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "myTarget-stats");
		t.setDaemon(true);
		return t;
	});

	private StatsTracker() {
	}

	public static void sendStats(List<? extends Stat> stats, Context context) {
		ArrayList<String> urls = new ArrayList<>();
		for (Stat stat : stats) urls.add(stat.getUrl());
		sendUrls(urls);
	}

	static void sendUrls(final List<String> urls) {
		SENDER.execute(() -> {
			for (String url : urls) {
				try {
					HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
					Logger.log("stat " + url + ": " + c.getResponseCode());
					c.disconnect();
				} catch (Exception e) {
					Logger.warn("stat " + url + " failed: " + e);
				}
			}
		});
	}
}
