// Stand-in for androidx.core's ActivityCompat under the obfuscated name the game's release build gave it; hands on to the real class.
package androidx.core.app;

import android.app.Activity;

public final class a_2 {
	private a_2() {}

	/** ActivityCompat.requestPermissions. */
	public static void l(Activity activity, String[] permissions, int request_code) {
		ActivityCompat.requestPermissions(activity, permissions, request_code);
	}

	/** ActivityCompat.shouldShowRequestPermissionRationale. */
	public static boolean m(Activity activity, String permission) {
		return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
	}
}
