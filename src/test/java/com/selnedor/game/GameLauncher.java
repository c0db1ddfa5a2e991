package com.selnedor.game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README: mvn -q test -Dtest=GameLauncher); not part of the plain test run. It plays
 * the Android host: builds the launcher activity (create, start, resume, post-resume), idles the
 * main looper while the heavy init runs and calls the GL view's renderer as the GL thread would
 * (surface created, changed, frames) until the splash is hidden. The engine's lines show what
 * reached it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {
	@Test
	public void start() throws Exception {
		LauncherActivity activity = Launch.startAndDraw().get();
		// Nothing is asserted. startAndDraw stops after five seconds without failing, so these
		// flags show how far the start got.
		System.out.println("splash hidden: " + !activity.isSplashScreenVisible() + ", ready: " + activity.isReady());
	}
}
