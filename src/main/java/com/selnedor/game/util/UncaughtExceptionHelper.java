package com.selnedor.game.util;

import android.app.Activity;
import android.util.Log;

/**
 * Logs any uncaught exception with the activity it happened in, then passes it on to the handler
 * that was installed before (which normally ends the process).
 */
public class UncaughtExceptionHelper implements Thread.UncaughtExceptionHandler {
	private static final String TAG = UncaughtExceptionHelper.class.getSimpleName();

	private final String m_activity_name;
	private final Thread.UncaughtExceptionHandler m_previous;

	private UncaughtExceptionHelper(Activity activity, Thread.UncaughtExceptionHandler previous) {
		// Only the class name is kept, so the handler holds no reference to the activity.
		m_activity_name = activity.getClass().getName();
		m_previous = previous;
	}

	/** A later activity replaces the helper of an earlier one instead of chaining behind it. */
	public static void register(Activity activity) {
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		// One earlier helper is unwrapped so that helpers never chain and each crash is logged
		// only once.
		if(previous instanceof UncaughtExceptionHelper)
			previous = ((UncaughtExceptionHelper)previous).m_previous;
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHelper(activity, previous));
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "Uncaught exception in thread \"" + thread.getName() + "\" of " + m_activity_name, ex);
		// When there is no earlier handler, the exception is only logged.
		if(m_previous != null)
			m_previous.uncaughtException(thread, ex);
	}
}
