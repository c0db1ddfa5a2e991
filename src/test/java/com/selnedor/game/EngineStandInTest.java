/*
 * Checks the printed form of engine calls and how their answers are chosen. Each test launches
 * through Launch.start, which clears EngineLog first, so the log holds only that launch's lines.
 * Strings print quoted, null prints as the bare word null and arrays print in brackets. Answers
 * come from a system property named ENGINE_ plus the method name.
 */
package com.selnedor.game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EngineStandInTest {
	/**
	 * Builds the expected nativeInit line so that it matches whether or not a path is null;
	 * ShellTest shows the external path printed as null.
	 */
	private static String q(String s) {
		return s == null ? "null" : "\"" + s + "\"";
	}

	@Test
	public void printsEachKindOfArgument() {
		LauncherActivity a = Launch.start().get();
		// onStart hands the engine its AssetManager, paths, package names, display size and instant flag.
		String init = "engine: nativeInit(<AssetManager>, " + q(a.getGameDataPath()) + ", " + q(a.getFilesDir().getPath())
				+ ", " + q(a.getGameExternalStorageDataPath()) + ", \"com.selnedor.game\", 470, false)\n";
		// Carriage returns are dropped so the check also holds where println ends lines with a
		// carriage return and a line feed.
		assertTrue(EngineLog.text(), EngineLog.text().replace("\r", "").contains(init));
		// Clearing here limits the next checks to the lines printed by the two calls below.
		EngineLog.clear();
		a.nativeCheckIfAdIsAllowed("Title", 320, 50, 4.5f, true, null);
		a.nativeTryToProcessFCM(new String[] {"a", "b"}, false);
		String text = EngineLog.text().replace("\r", "");
		assertTrue(text, text.contains("engine: nativeCheckIfAdIsAllowed(\"Title\", 320, 50, 4.5, true, null)\n"));
		assertTrue(text, text.contains("engine: nativeTryToProcessFCM([\"a\", \"b\"], false)\n"));
		// A malformed url fails without any network; the failure reports the path's hash as the long id.
		String path = a.getFilesDir() + "/dl/x.bin";
		a.enqueueDownload("bad:url", path, 0);
		// The failure is reported after enqueueDownload returns, so await polls for up to five
		// seconds while idling the main looper.
		assertTrue(EngineLog.await("engine: nativeOnOneDownloadFailed(" + path.hashCode() + ", \"bad:url\", \"" + path + "\")"));
	}

	@Test
	public void answersFromTheSystemPropertyElseZeroOrDefault() {
		LauncherActivity a = Launch.start().get();
		// With no property set, this string answer is empty, while the config lookup returns the
		// default it was passed.
		assertEquals("", a.nativeCheckIfAdIsAllowed("t", 1, 1, 0f, false, "p"));
		assertEquals("dflt", a.nativeGetGameConfigValueAsString("key", "dflt"));
		System.setProperty("ENGINE_nativeCheckIfAdIsAllowed", "no");
		try {
			assertEquals("no", a.nativeCheckIfAdIsAllowed("t", 1, 1, 0f, false, "p"));
		} finally {
			// Clearing in finally keeps a failing assert from leaving this answer set for later
			// tests in the same JVM.
			System.clearProperty("ENGINE_nativeCheckIfAdIsAllowed");
		}
	}
}
