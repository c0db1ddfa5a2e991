// Stand-in for the Answers kit of Fabric (analytics): prints each event as one "analytics: answers" line, sends nothing.
package com.crashlytics.android.answers;

import java.util.Map;

import io.fabric.sdk.android.Fabric;

public class Answers {
	/** The Answers kit Fabric was set up with, or null. */
	public static Answers getInstance() {
		return Fabric.getKit(Answers.class);
	}

	static void log(String event, Map<String, Object> params) {
		System.out.println("analytics: answers " + event + " " + params);
	}

	/** Logs a custom event. */
	public void logCustom(CustomEvent event) {
		log(event.m_name, event.m_params);
	}

	/** Logs a level end. */
	public void logLevelEnd(LevelEndEvent event) {
		log("level_end", event.m_params);
	}

	/** Logs a level start. */
	public void logLevelStart(LevelStartEvent event) {
		log("level_start", event.m_params);
	}

	/** Logs a purchase. */
	public void logPurchase(PurchaseEvent event) {
		log("purchase", event.m_params);
	}
}
