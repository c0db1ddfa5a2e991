// Stand-in for Play services' PackageManager wrapper (the instant-app cookie) under the obfuscated name the
// game's release build gave it. The size limit is the platform's; the cookie itself is kept in the app's
// preferences, as the platform's cookie store is not there under Robolectric.
package b.b.b.b.c;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

public final class b_2 {
	private final Context m_context;
	private final SharedPreferences m_store;

	b_2(Context context) {
		m_context = context;
		m_store = context.getSharedPreferences("instant_app_cookie", Context.MODE_PRIVATE);
	}

	/** Sets the cookie; null clears it. */
	public void a(byte[] cookie) {
		if (cookie == null)
			m_store.edit().remove("cookie").apply();
		else
			m_store.edit().putString("cookie", Base64.encodeToString(cookie, Base64.NO_WRAP)).apply();
	}

	/** The largest cookie, in bytes. */
	public int c() {
		return m_context.getPackageManager().getInstantAppCookieMaxBytes();
	}

	/** The cookie, empty if none. */
	public byte[] d() {
		return Base64.decode(m_store.getString("cookie", ""), Base64.NO_WRAP);
	}
}
