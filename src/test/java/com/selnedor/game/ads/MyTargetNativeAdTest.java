/*
 * Checks a myTarget native ad from start to click. The ad for slot 103 is written as JSON with two
 * PNG images into a temp folder named by the mytarget.ads.dir property. A local HTTP server
 * records the stat and tracking requests that a click sends. The launcher loads its zones at
 * start, reports loads and errors to the engine, and exposes the ad's fields through
 * getNativeAdInfo.
 */
package com.selnedor.game.ads;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.selnedor.game.EngineLog;
import com.selnedor.game.Launch;
import com.selnedor.game.LauncherActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher's myTarget zones load native ads from the ad files (slot 103 is the menu banner). */
@RunWith(RobolectricTestRunner.class)
public class MyTargetNativeAdTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * Clearing the folder property keeps later tests from loading ads out of a folder that no
	 * longer exists.
	 */
	@After
	public void clear() {
		System.clearProperty("mytarget.ads.dir");
	}

	@Test
	public void menuBannerLoadsFromItsFileAndAClickOpensTheUrlAndSendsTheStat() throws Exception {
		// A copy-on-write list is used because server threads add paths while the test thread
		// reads them.
		List<String> hits = new CopyOnWriteArrayList<>();
		// Port 0 lets the system pick a free port. Each request's path is recorded and answered
		// with 204 and no body.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			hits.add(ex.getRequestURI().getPath());
			ex.sendResponseHeaders(204, -1);
			ex.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			// The images are real PNG files, 64x64 and 400x200, so the ad ends up with an icon and
			// exactly one image.
			ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", new File(dir.getRoot(), "icon.png"));
			ImageIO.write(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB), "png", new File(dir.getRoot(), "image.png"));
			// Fields map to NativeAdInfo as follows: description to body, ctaText to
			// call_to_action, domain to social_context and rating to stars. ageRestrictions and
			// category are joined into subtitle, giving 12+, Games.
			Files.writeString(new File(dir.getRoot(), "103.json").toPath(), "{\"title\": \"Spooky Tales\", "
					+ "\"description\": \"A ghost story\", \"ctaText\": \"Install\", \"domain\": \"example.com\", "
					+ "\"navigationType\": \"store\", \"rating\": 4.5, \"ageRestrictions\": \"12+\", \"category\": \"Games\", "
					+ "\"url\": \"https://example.com/app\", \"trackingLink\": \"" + base + "/track\", "
					+ "\"icon\": {\"file\": \"icon.png\"}, \"image\": {\"file\": \"image.png\", \"width\": 400, \"height\": 200}, "
					+ "\"stats\": [{\"type\": \"click\", \"url\": \"" + base + "/click\"}]}");
			System.setProperty("mytarget.ads.dir", dir.getRoot().getPath());

			// Launch.start clears EngineLog before creating the launcher, so every line awaited
			// below comes from this launch.
			ActivityController<LauncherActivity> controller = Launch.start();
			assertTrue(EngineLog.await("jniOnAdLoaded(103)"));
			// No file for the other zones: no ad.
			assertTrue(EngineLog.await("jniOnAdError(102)"));
			assertFalse(EngineLog.text().contains("jniOnAdLoaded(102)"));

			// The support object is read from the activity's private field.
			MyTargetSDKSupport support = ReflectionHelpers.getField(controller.get(), "m_mytarget_sdk_support");
			assertTrue(support.isNativeAdAvailable(MyTargetSDKSupport.R_NATIVE_MENU_BANNER_ZONE_ID));
			assertFalse(support.isNativeAdAvailable(MyTargetSDKSupport.R_NATIVE_GAMEPLAY_BANNER_ZONE_ID));
			NativeAdInfo info = support.getNativeAdInfo(MyTargetSDKSupport.R_NATIVE_MENU_BANNER_ZONE_ID);
			assertEquals("Spooky Tales", info.title);
			assertEquals("A ghost story", info.body);
			assertEquals("Install", info.call_to_action);
			assertEquals("example.com", info.social_context);
			assertEquals(4.5f, info.stars, 0f);
			assertEquals("12+, Games", info.subtitle);
			assertNotNull(info.icon);
			assertEquals(1, info.images.size());

			EngineLog.clear();
			// The bridge's adView is the registered view. A click starts a view intent for the ad
			// url and fetches both the click stat and the trackingLink.
			View view = ((NativeAdViewBridge) info.ad_view_bridge).adView;
			view.performClick();
			Intent opened = shadowOf(controller.get()).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, opened.getAction());
			assertEquals("https://example.com/app", opened.getDataString());
			assertTrue(EngineLog.await("jniOnAdClicked(103)"));
			// The two requests are sent off the test thread, so the loop waits up to five seconds
			// for both hits.
			long end = System.currentTimeMillis() + 5000;
			while (hits.size() < 2 && System.currentTimeMillis() < end) Thread.sleep(10);
			assertTrue(hits.toString(), hits.contains("/click") && hits.contains("/track"));

			// Terminating unregisters the view.
			support.terminate();
			// Idling runs any main-looper work left by terminate before the listener is checked.
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(view.hasOnClickListeners());
		} finally {
			// The server is stopped even when an assertion fails, which frees its port.
			server.stop(0);
		}
	}
}
