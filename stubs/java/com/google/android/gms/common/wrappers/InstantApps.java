// Stand-in for Play services' instant-app check; hands on to the platform's PackageManager.
package com.google.android.gms.common.wrappers;

import android.content.Context;

public final class InstantApps {
	private InstantApps() {}

	/** Whether the app runs as an instant app. */
	public static boolean a(Context context) {
		return context.getPackageManager().isInstantApp();
	}
}
