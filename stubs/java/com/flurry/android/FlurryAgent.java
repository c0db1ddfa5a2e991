// Stand-in for the Flurry analytics agent: prints each event as one "analytics: flurry" line, sends nothing.
package com.flurry.android;

import android.content.Context;

import java.util.Map;
import java.util.TreeMap;

public final class FlurryAgent {
	private FlurryAgent() {}

	/** Sets the agent up with the app's Flurry key. */
	public static void init(Context context, String api_key) {
	}

	/** Logs an event with its parameters. */
	public static void logEvent(String event, Map<String, String> params) {
		System.out.println("analytics: flurry " + event + " " + new TreeMap<>(params));
	}

	/** Ends the session (activity stopped). */
	public static void onEndSession(Context context) {
	}

	/** Logs a page view. */
	public static void onPageView() {
		System.out.println("analytics: flurry page_view {}");
	}

	/** Starts a session (activity started). */
	public static void onStartSession(Context context, String api_key) {
	}

	/** Sets the app's version name. */
	public static void setVersionName(String version_name) {
	}
}
