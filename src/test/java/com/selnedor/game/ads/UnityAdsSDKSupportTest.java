/*
 * Checks the Unity Ads support object that a launched activity holds by calling its public methods
 * and reading the results from the shared EngineLog text. Each test starts the activity with
 * Launch.start(), gets the support by reflection, and then idles the Robolectric main looper so
 * posted work runs before the asserts. Engine answers about consent come from system properties
 * named after the native calls. These are cleared after every test.
 */
package com.selnedor.game.ads;

import android.app.Activity;

import com.selnedor.game.EngineLog;
import com.selnedor.game.Launch;
import com.unity3d.ads.UnityAds;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UnityAdsSDKSupportTest {

	@After
	public void clearAnswers() {
		// System properties live for the whole JVM, so without this a later test's launch would
		// read this test's consent answers.
		System.clearProperty("ENGINE_nativeIsGDPRRegion");
		System.clearProperty("ENGINE_nativeIsCCPARegion");
		System.clearProperty("ENGINE_nativeIsAdPersonalizationEnabled");
	}

	/** The support as the engine reaches it: the activity's field. */
	private static UnityAdsSDKSupport support(Activity activity) {
		// The field is read by name, so renaming it in the activity breaks every test in this
		// class.
		return ReflectionHelpers.getField(activity, "m_unity_ads_sdk_support");
	}

	@Test
	public void interstitialIsAvailableAndShown() {
		UnityAdsSDKSupport ads = support(Launch.start().get());
		assertTrue(ads.isInterstitialVideoAdAvailable());
		ads.showInterstitialVideoAd();
		// Idling runs the show that was posted to the main looper, so it happens before the log is
		// read.
		shadowOf(getMainLooper()).idle();
		assertTrue(EngineLog.text().contains("UnityAds: show(video)"));
	}

	@Test
	public void rewardedVideoCompletesOneSecondAfterItFinishes() {
		UnityAdsSDKSupport ads = support(Launch.start().get());
		assertTrue(ads.isRewardedVideoAdAvailable());
		ads.showRewardedVideoAd();
		// The showing flag must already be set when the show call returns, before any looper work
		// runs.
		assertTrue(ads.isRewardedAdShowing());
		long shown = System.nanoTime();
		shadowOf(getMainLooper()).idle();
		// After idling, the ad is over, but completion must not be reported yet.
		assertFalse(ads.isRewardedAdShowing());
		assertFalse(EngineLog.text().contains("nativeUnityAdsDidCompleteRewardedVideo"));
		assertTrue(EngineLog.await("engine: nativeUnityAdsDidCompleteRewardedVideo()"));
		// At least 1,000,000,000 ns (one second) must pass between the show and the completion
		// line.
		assertTrue(System.nanoTime() - shown >= 1_000_000_000L);
		assertFalse(EngineLog.text().contains("nativeUnityAdsFailedRewardedVideo"));
	}

	@Test
	public void errorFailsTheRewardedVideo() {
		Activity activity = Launch.start().get();
		UnityAdsSDKSupport ads = support(activity);
		// Unity Ads without a game id is not initialised: a show is answered with an error.
		UnityAds.initialize(activity, "", ReflectionHelpers.getField(ads, "adsListener"), false);
		// The reinitialisation leaves no rewarded ad available, so the following show is answered
		// with an error.
		assertFalse(ads.isRewardedVideoAdAvailable());
		ads.showRewardedVideoAd();
		shadowOf(getMainLooper()).idle();
		assertFalse(ads.isRewardedAdShowing());
		// Moves the main looper clock 100 ms ahead so delayed work can run before waiting for the
		// failure line.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(EngineLog.await("engine: nativeUnityAdsFailedRewardedVideo()"));
	}

	@Test
	public void consentIsPushedAsTheEngineAnswers() {
		System.setProperty("ENGINE_nativeIsGDPRRegion", "1");
		System.setProperty("ENGINE_nativeIsCCPARegion", "1");
		System.setProperty("ENGINE_nativeIsAdPersonalizationEnabled", "1");
		UnityAdsSDKSupport ads = support(Launch.start().get());
		// GDPR region and personalization are both "1", so only gdpr.consent=true is expected, and
		// no privacy.consent key, even though the CCPA region is also "1".
		assertTrue(EngineLog.text().contains("UnityAds: metadata {gdpr.consent=true}"));
		assertFalse(EngineLog.text().contains("privacy.consent"));

		System.setProperty("ENGINE_nativeIsGDPRRegion", "0");
		System.setProperty("ENGINE_nativeIsAdPersonalizationEnabled", "0");
		// GDPR region and personalization are now "0" and CCPA stays "1", so reconfigureOptions
		// must push privacy.consent=false.
		ads.reconfigureOptions();
		assertTrue(EngineLog.text().contains("UnityAds: metadata {privacy.consent=false}"));
	}
}
