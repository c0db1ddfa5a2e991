// Stand-in for Facebook's app events logger: prints each event as one "analytics: facebook" line, sends nothing.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Map;
import java.util.TreeMap;

public class AppEventsLogger {
	private AppEventsLogger() {}

	/** A logger for the app. */
	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	private static Map<String, Object> map(Bundle params) {
		Map<String, Object> map = new TreeMap<>();
		if (params != null)
			for (String key : params.keySet())
				map.put(key, params.get(key));
		return map;
	}

	/** Logs an event with its parameters (may be null). */
	public void logEvent(String event, Bundle params) {
		// Prints at once, while the real logger batches events and flushes them later.
		System.out.println("analytics: facebook " + event + " " + map(params));
	}

	/** Logs a purchase of that amount. */
	public void logPurchase(BigDecimal amount, Currency currency, Bundle params) {
		Map<String, Object> map = map(params);
		map.put("amount", amount);
		map.put("currency", currency);
		System.out.println("analytics: facebook purchase " + map);
	}
}
