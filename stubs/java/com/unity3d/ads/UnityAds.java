// Stand-in for the Unity Ads SDK's entry point, as UnityAdsSDKSupport calls it. No ads are fetched:
// after initialize with a game id every placement is ready, and a shown placement plays at once
// (start, then finish COMPLETED, posted to the main thread). Each call is printed ("UnityAds: ...").
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class UnityAds {

	public enum UnityAdsError { NOT_INITIALIZED }

	public enum FinishState { ERROR, SKIPPED, COMPLETED }

	private static IUnityAdsListener s_listener;
	private static boolean s_initialized;

	private UnityAds() {}

	public static void setDebugMode(boolean debugMode) {
		System.out.println("UnityAds: setDebugMode(" + debugMode + ")");
	}

	public static void initialize(Activity activity, String gameId, IUnityAdsListener listener, boolean testMode) {
		s_listener = listener;
		s_initialized = (gameId != null) && !gameId.isEmpty();
		System.out.println("UnityAds: initialize(" + gameId + ", testMode " + testMode + ")");
	}

	/**
	 * This stub ignores placementId, unlike Unity Ads, which reports a placement ready only once
	 * its ad has loaded.
	 */
	public static boolean isReady(String placementId) {
		return s_initialized;
	}

	public static void show(Activity activity, final String placementId) {
		System.out.println("UnityAds: show(" + placementId + ")");
		final IUnityAdsListener listener = s_listener;
		if (listener == null)
			return;
		final Handler main = new Handler(Looper.getMainLooper());
		if (!s_initialized) {
			main.post(() -> listener.onUnityAdsError(UnityAdsError.NOT_INITIALIZED, placementId));
			return;
		}
		main.post(() -> listener.onUnityAdsStart(placementId));
		main.post(() -> listener.onUnityAdsFinish(placementId, FinishState.COMPLETED));
	}
}
