// Stand-in for androidx.core's NotificationManagerCompat under the obfuscated name the game's release build gave it; hands on to the real class.
package androidx.core.app;

import android.content.Context;

public final class i {
	private final NotificationManagerCompat m_manager;

	private i(Context context) {
		m_manager = NotificationManagerCompat.from(context);
	}

	/** NotificationManagerCompat.from(context). */
	public static i d(Context context) {
		return new i(context);
	}

	/** Whether the user lets the app post notifications. */
	public boolean a() {
		return m_manager.areNotificationsEnabled();
	}

	/** Cancels the shown notification with this id. */
	public void b(int id) {
		m_manager.cancel(id);
	}
}
