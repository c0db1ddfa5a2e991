package com.my.target;

import android.util.Log;

/**
 * Stands in for myTarget's logger: writes to the Android log under the tag "myTarget".
 */
public final class Logger {
	private Logger() {
	}

	public static void log(String message) {
		Log.d("myTarget", message);
	}

	public static void warn(String message) {
		Log.w("myTarget", message);
	}
}
