// Stand-in for the Answers kit of Fabric (analytics): prints each event as one "analytics: answers" line, sends nothing.
package com.crashlytics.android.answers;

import java.util.Map;

import io.fabric.sdk.android.Fabric;

public class Answers {
	/** The Answers kit Fabric was set up with, or null. */
	public static Answers D() {
		return Fabric.kit(Answers.class);
	}

	static void log(String event, Map<String, Object> params) {
		System.out.println("analytics: answers " + event + " " + params);
	}

	/** Logs a custom event. */
	public void G(CustomEvent event) {
		log(event.m_name, event.m_params);
	}

	/** Logs a level end. */
	public void I(LevelEndEvent event) {
		log("level_end", event.m_params);
	}

	/** Logs a level start. */
	public void K(LevelStartEvent event) {
		log("level_start", event.m_params);
	}

	/** Logs a purchase. */
	public void L(PurchaseEvent event) {
		log("purchase", event.m_params);
	}
}
