// Stand-in for Firebase Analytics: prints each event as one "analytics: firebase" line, sends nothing.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.Map;
import java.util.TreeMap;

public final class FirebaseAnalytics {
	private static FirebaseAnalytics s_instance;

	private FirebaseAnalytics() {}

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (s_instance == null)
			s_instance = new FirebaseAnalytics();
		return s_instance;
	}

	/** Logs an event with its parameters. */
	public void logEvent(String event, Bundle params) {
		Map<String, Object> map = new TreeMap<>();
		if (params != null)
			for (String key : params.keySet())
				map.put(key, params.get(key));
		System.out.println("analytics: firebase " + event + " " + map);
	}

	/** Sets the screen the user is on. */
	public void setCurrentScreen(Activity activity, String screen_name, String screen_class) {
		// No main-thread check here; Firebase ignores this call when it is made off the main
		// thread.
		System.out.println("analytics: firebase screen {screen_class=" + screen_class + ", screen_name=" + screen_name + "}");
	}
}
