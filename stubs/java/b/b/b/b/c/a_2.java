// Stand-in for Play services' PackageManager wrapper factory under the obfuscated name the game's release build gave it.
package b.b.b.b.c;

import android.content.Context;

public final class a_2 {
	private a_2() {}

	/** The instant-app cookie wrapper of the app. */
	public static b_2 a(Context context) {
		return new b_2(context.getApplicationContext());
	}
}
