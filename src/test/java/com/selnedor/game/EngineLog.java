package com.selnedor.game;

import android.os.Looper;

import java.io.OutputStream;
import java.io.PrintStream;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: keeps a copy of what reaches System.out, where the engine stand-in prints its calls. */
public final class EngineLog {
	/**
	 * StringBuffer's appends are synchronized. Lines can be printed from other threads while a
	 * test reads the log.
	 */
	private static final StringBuffer LOG = new StringBuffer();
	private static boolean installed;

	private EngineLog() {}

	/** Starts (or restarts) recording; earlier lines are forgotten. */
	public static synchronized void clear() {
		// System.out is wrapped only once. Wrapping it on every clear would chain copies and
		// record each line more than once.
		if (!installed) {
			final PrintStream out = System.out;
			System.setOut(new PrintStream(new OutputStream() {
				@Override public void write(int b) { out.write(b); LOG.append((char) b); }
				@Override public void write(byte[] b, int off, int len) {
					out.write(b, off, len);
					LOG.append(new String(b, off, len));
				}
			}, true));
			installed = true;
		}
		LOG.setLength(0);
	}

	public static String text() {
		return LOG.toString();
	}

	/** Idles the main looper until the fragment was printed or five seconds passed. */
	public static boolean await(String fragment) {
		long end = System.currentTimeMillis() + 5000;
		while (!LOG.toString().contains(fragment) && System.currentTimeMillis() < end) {
			// The main looper is idled only from the main thread. On other threads this only
			// waits.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				shadowOf(Looper.getMainLooper()).idle();
			}
			try { Thread.sleep(10); } catch (InterruptedException e) { return false; }
		}
		// This checks once more after the time is up, so a late line still counts.
		return LOG.toString().contains(fragment);
	}
}
