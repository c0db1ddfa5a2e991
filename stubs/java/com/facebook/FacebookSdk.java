// Stand-in for the Facebook SDK's set-up calls (sends nothing).
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
	private FacebookSdk() {}

	/** Sets the SDK up. */
	public static void sdkInitialize(Context context) {
	}

	/** Turns the SDK's own automatic event logging on or off. */
	public static void setAutoLogAppEventsEnabled(boolean enabled) {
	}
}
