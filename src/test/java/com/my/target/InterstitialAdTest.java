/*
 * Tests InterstitialAd against ad files in a temporary folder that the mytarget.ads.dir property
 * points to. One test writes one file per kind under slots 300 to 303, then checks load,
 * isVideoAd, the engine that show() puts in MyTargetActivity, and the activity it starts. The
 * other test covers a folder that isn't set, a slot with no file, and malformed JSON. load() pumps
 * the main looper until a callback arrives, and the @After clears the property so it does not
 * carry into later tests.
 */
package com.my.target;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.my.target.ads.InterstitialAd;
import com.my.target.common.MyTargetActivity;
import com.my.target.interstitial.promo.PromoCard;
import com.my.target.interstitial.promo.VideoPromo;
import com.my.target.interstitial.promo.WebInterstitialEngine;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** InterstitialAd loads each kind of ad file and shows it through the tree's engine. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@After
	public void clear() {
		System.clearProperty("mytarget.ads.dir");
	}

	/** Loads the slot and returns "load" or "noAd: reason". */
	private String load(InterstitialAd ad) throws InterruptedException {
		// A one-element array serves as a holder that the anonymous listener can write to.
		final String[] result = new String[1];
		ad.setListener(new InterstitialAd.AdListener() {
			public void onLoad(InterstitialAd a) { result[0] = "load"; }
			public void onNoAd(String reason, InterstitialAd a) { result[0] = "noAd: " + reason; }
			public void onClick(InterstitialAd a) {}
			public void onDismiss(InterstitialAd a) {}
			public void onDisplay(InterstitialAd a) {}
			public void onVideoCompleted(InterstitialAd a) {}
		});
		ad.load();
		// A 5 s wall-clock limit; on timeout the result stays null and fails the caller's assert.
		long end = System.currentTimeMillis() + 5000;
		while (result[0] == null && System.currentTimeMillis() < end) {
			// Listener callbacks are posted to the main looper, so it has to be idled; the sleep
			// lets the loading thread run.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return result[0];
	}

	@Test
	public void eachKindLoadsAndShowsItsEngine() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String[] kinds = {"image", "html", "mraid", "video"};
		Class<?>[] engines = {PromoCard.class, WebInterstitialEngine.class, WebInterstitialEngine.class, VideoPromo.class};
		for (int i = 0; i < kinds.length; i++) {
			// Every file holds html, image and video at once, so only "kind" picks the engine; for
			// i = 3, 303.json gets kind "video".
			Files.writeString(new File(dir.getRoot(), (300 + i) + ".json").toPath(), "{\"kind\": \"" + kinds[i]
					+ "\", \"html\": \"<p>ad</p>\", \"image\": {\"file\": \"none.png\", \"width\": 2, \"height\": 2}, "
					+ "\"video\": {\"file\": \"ad.mp4\", \"width\": 640, \"height\": 360, \"duration\": 15}}");
		}
		// The property is set only after all four files exist.
		System.setProperty("mytarget.ads.dir", dir.getRoot().getPath());
		for (int i = 0; i < kinds.length; i++) {
			InterstitialAd ad = new InterstitialAd(300 + i, app);
			assertEquals(kinds[i], "load", load(ad));
			// The kind is passed as the assert message, so a failure names the kind that failed.
			assertEquals(kinds[i], "video".equals(kinds[i]), ad.isVideoAd());
			ad.show();
			assertEquals(engines[i], MyTargetActivity.activeEngine.getClass());
			// The next started intent is removed when read, so each pass of the loop checks its
			// own.
			Intent started = shadowOf(app).getNextStartedActivity();
			assertEquals(MyTargetActivity.class.getName(), started.getComponent().getClassName());
		}
	}

	@Test
	public void noFileOrABadFileIsNoAd() throws Exception {
		Files.writeString(new File(dir.getRoot(), "310.json").toPath(), "{not json");
		Application app = RuntimeEnvironment.getApplication();
		// While the property is unset, even the existing 310.json gives "No ad": the loader has no
		// folder to look in.
		assertEquals("noAd: No ad", load(new InterstitialAd(310, app)));
		System.setProperty("mytarget.ads.dir", dir.getRoot().getPath());
		assertEquals("noAd: No ad", load(new InterstitialAd(311, app)));
		// With the folder known, the bad JSON in 310.json is reported as "Invalid ad" plus detail;
		// only that prefix is checked.
		assertTrue(load(new InterstitialAd(310, app)).startsWith("noAd: Invalid ad"));
	}
}
