/*
 * Covers the launcher's myTarget support against ad files written before each test. It checks
 * filtering by the engine, loading, placing and removing the native view, reloading stale ads, the
 * rewarded video's fullscreen activity, and the consent flag sent with requests. Engine answers
 * are set with ENGINE_ properties and cleared after each test along with the ads folder. The
 * support object is read from the activity's m_mytarget_sdk_support field, and request lines are
 * read back from the myTarget log tag.
 */
package com.selnedor.game.ads;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.my.target.common.MyTargetActivity;
import com.selnedor.game.EngineLog;
import com.selnedor.game.Launch;
import com.selnedor.game.LauncherActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.util.Map;

import javax.imageio.ImageIO;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyTargetSDKSupportTest {
	/**
	 * The gameplay banner zone, the only native zone that has an ad among the files written below.
	 */
	private static final String GAMEPLAY = MyTargetSDKSupport.R_NATIVE_GAMEPLAY_BANNER_ZONE_ID;

	@Rule
	public TemporaryFolder ads = new TemporaryFolder();

	/** Ads for the gameplay banner (102, a store ad) and the rewarded video (105); none for 101, 103, 104. */
	@Before
	public void writeAds() throws Exception {
		// Both ads point at these images; the 256x128 size is passed on to the engine's filter
		// call.
		ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", ads.newFile("icon.png"));
		ImageIO.write(new BufferedImage(256, 128, BufferedImage.TYPE_INT_RGB), "png", ads.newFile("image.png"));
		Files.write(ads.newFile("102.json").toPath(), ("{\"title\": \"Title\", \"description\": \"Body\", \"ctaText\": \"Play\","
				+ " \"domain\": \"ads.example\", \"navigationType\": \"store\", \"rating\": 4.5, \"ageRestrictions\": \"12+\","
				+ " \"category\": \"Games\", \"icon\": {\"file\": \"icon.png\"}, \"image\": {\"file\": \"image.png\"}}").getBytes());
		// The rewarded ad needs only a title and an image.
		Files.write(ads.newFile("105.json").toPath(), "{\"title\": \"Reward\", \"image\": {\"file\": \"image.png\"}}".getBytes());
		System.setProperty("mytarget.ads.dir", ads.getRoot().getPath());
	}

	@After
	public void clearSettings() {
		System.clearProperty("mytarget.ads.dir");
		System.clearProperty("ENGINE_nativeCheckIfAdIsAllowed");
		System.clearProperty("ENGINE_nativeIsAdPersonalizationEnabled");
	}

	private static MyTargetSDKSupport support(Activity activity) {
		// The field is private, so renaming it breaks every test in this class.
		return ReflectionHelpers.getField(activity, "m_mytarget_sdk_support");
	}

	@Test
	public void nativeAdIsFilteredLoadedPlacedAndTerminatedWithTheActivity() throws Exception {
		ActivityController<LauncherActivity> launch = Launch.start();
		MyTargetSDKSupport mt = support(launch.get());
		assertTrue(EngineLog.await("engine: jniOnAdLoaded(102)"));
		assertTrue(EngineLog.await("engine: jniOnAdError(101)"));
		// The filtered text joins description, cta, domain, title, age and category with spaces,
		// in that order, and is followed by the image size 256 by 128.
		assertTrue(EngineLog.text().contains("engine: nativeCheckIfAdIsAllowed(\"Body Play ads.example Title 12+ Games\", 256, 128, "));
		assertTrue(mt.isNativeAdAvailable(GAMEPLAY));
		assertFalse(mt.isNativeAdAvailable(MyTargetSDKSupport.R_NATIVE_MENU_BANNER_ZONE_ID));

		NativeAdInfo info = mt.getNativeAdInfo(GAMEPLAY);
		// subtitle joins age and category with a comma, and stars keeps the rating 4.5.
		assertEquals("Title|Body|Play|ads.example|12+, Games|4.5", info.title + "|" + info.body + "|" + info.call_to_action
				+ "|" + info.social_context + "|" + info.subtitle + "|" + info.stars);
		assertNotNull(info.icon);
		assertEquals(1, info.images.size());

		View view = info.ad_view_bridge.getView();
		// The position is given as left, top, width and height. It becomes the FrameLayout margins
		// and size once the main looper runs.
		info.ad_view_bridge.setPosition(10, 20, 300, 50);
		info.ad_view_bridge.setVisibility(View.INVISIBLE);
		shadowOf(getMainLooper()).idle();
		FrameLayout.LayoutParams position = (FrameLayout.LayoutParams) view.getLayoutParams();
		assertEquals("10 20 300 50", position.leftMargin + " " + position.topMargin + " " + position.width + " " + position.height);
		assertEquals(View.INVISIBLE, view.getVisibility());
		// Each getNativeAdInfo call builds a new host view and detaches the previous one, so the
		// view must be fetched again.
		mt.getNativeAdInfo(GAMEPLAY); // a new host view replaces the last one
		assertNull(view.getParent());
		view = info.ad_view_bridge.getView();

		// Destroying the launcher terminates the support: the view is removed, the ad is gone and
		// no rewarded ad is showing.
		launch.pause().stop().destroy();
		shadowOf(getMainLooper()).idle();
		assertNull(view.getParent());
		assertFalse(mt.isNativeAdAvailable(GAMEPLAY));
		assertFalse(mt.isRewardedAdShowing());
	}

	@Test
	public void refusedAdIsDropped() throws Exception {
		// The answer adult refuses the ad, while the default empty answer lets it load.
		System.setProperty("ENGINE_nativeCheckIfAdIsAllowed", "adult");
		MyTargetSDKSupport mt = support(Launch.start().get());
		assertTrue(EngineLog.await("engine: nativeCheckIfAdIsAllowed("));
		// Half a second of idling gives any load report time to appear before the test checks that
		// it is absent.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
		assertFalse(EngineLog.text().contains("jniOnAdLoaded(102)"));
		assertFalse(mt.isNativeAdAvailable(GAMEPLAY));
	}

	@Test
	public void adOlderThanThirtyMinutesIsRequestedAgain() throws Exception {
		MyTargetSDKSupport mt = support(Launch.start().get());
		assertTrue(EngineLog.await("engine: jniOnAdLoaded(102)"));
		assertTrue(mt.isNativeAdAvailable(GAMEPLAY));
		Map<String, IAdController> zones = ReflectionHelpers.getField(mt, "ZONE_IDs");
		// Loaded at the epoch: far older than 30 minutes on any clock.
		ReflectionHelpers.setField(zones.get(GAMEPLAY), "m_native_ad_loaded_timestamp", 0.0);
		EngineLog.clear();
		// The stale ad makes isNativeAdAvailable answer false and request the ad again, which
		// loads 102 afresh from its file.
		assertFalse(mt.isNativeAdAvailable(GAMEPLAY));
		assertTrue(EngineLog.await("engine: jniOnAdLoaded(102)"));
		assertTrue(mt.isNativeAdAvailable(GAMEPLAY));
	}

	@Test
	public void rewardedVideoShowsFullscreenUntilDismissed() throws Exception {
		Activity game = Launch.start().get();
		MyTargetSDKSupport mt = support(game);
		assertTrue(EngineLog.await("engine: jniOnAdLoaded(105)"));
		assertTrue(mt.isRewardedVideoAdAvailable());

		// Showing the ad starts MyTargetActivity, and building that activity from the intent plays
		// the fullscreen show.
		mt.showRewardedVideoAd();
		Intent fullscreen = shadowOf(game).getNextStartedActivity();
		assertEquals(MyTargetActivity.class.getName(), fullscreen.getComponent().getClassName());
		ActivityController<MyTargetActivity> shown = Robolectric.buildActivity(MyTargetActivity.class, fullscreen).setup();
		// While the ad is shown it counts as showing and no longer as available. Destroying the
		// activity ends the show.
		assertTrue(mt.isRewardedAdShowing());
		assertFalse(mt.isRewardedVideoAdAvailable());
		shown.pause().stop().destroy();
		assertFalse(mt.isRewardedAdShowing());

		EngineLog.clear();
		// A new request loads slot 105 again from the same file.
		mt.requestRewardedVideoAd();
		assertTrue(EngineLog.await("engine: jniOnAdLoaded(105)"));
	}

	@Test
	public void consentGoesToMyTarget() throws Exception {
		// The personalization answer 1 appears as consent true in the request log line.
		System.setProperty("ENGINE_nativeIsAdPersonalizationEnabled", "1");
		MyTargetSDKSupport mt = support(Launch.start().get());
		assertTrue(EngineLog.await("engine: jniOnAdLoaded(102)"));
		assertTrue(requests().contains("request: slot 102, consent true"));

		System.setProperty("ENGINE_nativeIsAdPersonalizationEnabled", "0");
		// reconfigureOptions reads the answer again, so the next request carries consent false.
		mt.reconfigureOptions();
		EngineLog.clear();
		mt.requestNativeAd(GAMEPLAY);
		assertTrue(EngineLog.await("engine: jniOnAdLoaded(102)"));
		assertTrue(requests().contains("request: slot 102, consent false"));
	}

	private static String requests() {
		// Joins the messages logged under the myTarget tag, one per line.
		StringBuilder text = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("myTarget")) {
			text.append(item.msg).append('\n');
		}
		return text.toString();
	}
}
