// Stand-in for Fabric, the kit host of Crashlytics and Answers (sends nothing); keeps the kits it was set up with.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
	private static Object[] s_kits;

	private Fabric() {}

	/** Sets Fabric up with the given kits. */
	public static void with(Context context, Object... kits) {
		// This stub replaces the kits on every call, unlike Fabric, which keeps its first setup.
		s_kits = kits;
	}

	/** Whether Fabric was set up. */
	public static boolean isInitialized() {
		return s_kits != null;
	}

	/** The kit of that type that Fabric was set up with, or null. */
	public static <T> T getKit(Class<T> type) {
		if (s_kits != null)
			for (Object kit : s_kits)
				if (type.isInstance(kit))
					return type.cast(kit);
		return null;
	}
}
