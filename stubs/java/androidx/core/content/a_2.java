// Stand-in for androidx.core's ContextCompat under the obfuscated name the game's release build gave it; hands on to the real class.
package androidx.core.content;

import android.content.Context;

public final class a_2 {
	private a_2() {}

	/** ContextCompat.checkSelfPermission. */
	public static int a(Context context, String permission) {
		return ContextCompat.checkSelfPermission(context, permission);
	}
}
