// Stand-in for the Flurry analytics agent under the obfuscated name the game's release build gave it:
// prints each event as one "analytics: flurry" line, sends nothing.
package b.a.a;

import android.content.Context;

import java.util.Map;
import java.util.TreeMap;

public final class a_2 {
	private a_2() {}

	/** Sets the agent up with the app's Flurry key. */
	public static void a(Context context, String api_key) {
	}

	/** Logs an event with its parameters. */
	public static void b(String event, Map<String, String> params) {
		System.out.println("analytics: flurry " + event + " " + new TreeMap<>(params));
	}

	/** Ends the session (activity stopped). */
	public static void c(Context context) {
	}

	/** Logs a page view. */
	public static void d() {
		System.out.println("analytics: flurry page_view {}");
	}

	/** Starts a session (activity started). */
	public static void e(Context context, String api_key) {
	}

	/** Sets the app's version name. */
	public static void f(String version_name) {
	}
}
