// Stand-in for Play services' instant-app API: the install prompt opens the store's page of the app for result.
package com.google.android.gms.instantapps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class InstantApps {
	private InstantApps() {}

	/** The instant-app cookie helper of the app. */
	public static PackageManagerCompat getPackageManagerCompat(Context context) {
		return new PackageManagerCompat(context.getApplicationContext());
	}

	/** Asks the user to install the full app; postInstallIntent is what the installed app would start. */
	public static void showInstallPrompt(Activity activity, Intent postInstallIntent, int request_code, String referrer) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + activity.getPackageName() + "&referrer=" + referrer));
		activity.startActivityForResult(intent, request_code);
	}
}
