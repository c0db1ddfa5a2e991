/*
 * Creates one ad controller per configured myTarget zone, keyed by zone name, and routes the
 * game's requests, queries and shows to them. Consent is applied before any controller exists, and
 * every controller is asked for its first ad during construction. Requests and shows are posted to
 * the UI thread. Load, click and error callbacks from the controllers are handed to the activity's
 * runOnGlSurface and end in the native jni methods. terminate shuts every controller down and
 * empties the map, after which each lookup finds no zone.
 */
package com.selnedor.game.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.my.target.common.MyTargetPrivacy;
import com.selnedor.game.shared.GameActivityBase;

import java.util.HashMap;

@SuppressWarnings({"unused", "WeakerAccess"})
public class MyTargetSDKSupport implements IRewardedAdSupport {

    public static final String RESOURCE_TYPE = "string";
    public static final String R_APP_ID = "app_mytarget_id";
    public static final String R_NATIVE_INTERSTITIAL_ZONE_ID = "MYTARGET_NATIVE_INTERSTITIAL_AD";
    public static final String R_NATIVE_GAMEPLAY_BANNER_ZONE_ID = "MYTARGET_NATIVE_BANNER_AD_GAMEPLAY";
    public static final String R_NATIVE_MENU_BANNER_ZONE_ID = "MYTARGET_NATIVE_BANNER_AD_MENU";
    public static final String R_NATIVE_CUSTOM_AD_ZONE_ID = "MYTARGET_NATIVE_CUSTOM_AD";
    public static final String R_REWARDED_VIDEO_AD_ZONE_ID = "MYTARGET_REWARDED_VIDEO_AD";
    private static final String TAG = MyTargetSDKSupport.class.getName();
    @NonNull
    private final GameActivityBase m_game_activity;
    // Keyed by the R_*_ZONE_ID names; an absent key means the zone was configured with placement 0
    // or the support was terminated.
    @NonNull
    private final HashMap<String, IAdController> ZONE_IDs;

    public MyTargetSDKSupport(@NonNull GameActivityBase game_activity,
                              int interstitial_ad_placement_id,
                              int gameplay_banner_placement_id,
                              int menu_banner_placement_id,
                              int custom_ad_placement_id,
                              int rewarded_video_placement_id) {

        m_game_activity = game_activity;

        // Runs before the controllers are built, so consent is set before any NativeAd is created
        // or loaded.
        reconfigureOptions();

        // A placement id of 0 disables the corresponding zone.
        ZONE_IDs = new HashMap<>();

        if (interstitial_ad_placement_id != 0) {
            // Every native zone passes false for vertical banners, so its banner image size always
            // reaches the game's filter.
            ZONE_IDs.put(R_NATIVE_INTERSTITIAL_ZONE_ID, new MyTargetNativeAdController(this, interstitial_ad_placement_id, false));
        }

        if (gameplay_banner_placement_id != 0) {
            ZONE_IDs.put(R_NATIVE_GAMEPLAY_BANNER_ZONE_ID, new MyTargetNativeAdController(this, gameplay_banner_placement_id, false));
        }

        if (menu_banner_placement_id != 0) {
            ZONE_IDs.put(R_NATIVE_MENU_BANNER_ZONE_ID, new MyTargetNativeAdController(this, menu_banner_placement_id, false));
        }

        if (custom_ad_placement_id != 0) {
            ZONE_IDs.put(R_NATIVE_CUSTOM_AD_ZONE_ID, new MyTargetNativeAdController(this, custom_ad_placement_id, false));
        }

        if (rewarded_video_placement_id != 0) {
            ZONE_IDs.put(R_REWARDED_VIDEO_AD_ZONE_ID, new MyTargetRewardedVideoAdController(this, rewarded_video_placement_id));
        }

        for (@NonNull final IAdController adController : ZONE_IDs.values()) {
            // The try sits inside the loop, so one failing request does not stop the others.
            try {
                adController.requestAd();
            } catch (Throwable ignored) {
            }
        }
    }

    // False for an unknown zone and for any exception from the controller.
    private boolean isAdAvailable(@NonNull final String type) {
        if (!isValidZone(type)) {
            return false;
        }

        try {
            return ZONE_IDs.get(type).isAdReady();

        } catch (Throwable ignored) {
        }

        return false;
    }

    // Also false for a missing zone, since instanceof on null is false.
    private boolean isNativeAdZone(@NonNull final String zone_id) {
        return (ZONE_IDs.get(zone_id) instanceof MyTargetNativeAdController);
    }

    private boolean isValidZone(@NonNull final String zone_id) {
        if (!ZONE_IDs.containsKey(zone_id)) {
            return false;
        }

        return true;
    }

    // Posts the request to the UI thread; the controller's requestAd then clears its ad and starts
    // the load in an AsyncTask.
    private void requestAd(@NonNull final String type) {
        if (!isValidZone(type)) {
            return;
        }

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    ZONE_IDs.get(type).requestAd();

                } catch (Throwable ignored) {
                }
            }
        };

        m_game_activity.runOnUiThread(runnable);
    }

    @NonNull
    public GameActivityBase accessGameActivity() {
        return m_game_activity;
    }

    @Nullable
    public NativeAdInfo getNativeAdInfo(@NonNull final String zone_id) {
        if (!isValidZone(zone_id) || !isNativeAdZone(zone_id)) {
            return null;
        }

        try {
            // getInfo may block this thread for up to 500 ms while the host view is attached.
            return ((MyTargetNativeAdController) ZONE_IDs.get(zone_id)).getInfo();

        } catch (Throwable ignored) {
        }

        return null;
    }

    public boolean isNativeAdAvailable(@NonNull String zone_id) {
        return isNativeAdZone(zone_id) && isAdAvailable(zone_id);
    }

    @Override
    public boolean isRewardedAdShowing() {
        // Without a rewarded zone (placement id 0, or after terminate) no rewarded ad is showing.
        final MyTargetRewardedVideoAdController myTargetRewardedVideoAdController = (MyTargetRewardedVideoAdController) ZONE_IDs.get(R_REWARDED_VIDEO_AD_ZONE_ID);
        return myTargetRewardedVideoAdController != null && myTargetRewardedVideoAdController.isRewardedAdShowing();
    }

    public boolean isRewardedVideoAdAvailable() {
        return isAdAvailable(R_REWARDED_VIDEO_AD_ZONE_ID);
    }

    public native void jniOnAdClicked(int ad_type_identifier);

    public native void jniOnAdError(int ad_type_identifier);

    public native void jniOnAdLoaded(int ad_type_identifier);

    // Forwards the controller's placement number to native code through runOnGlSurface rather than
    // on the thread that reported the click.
    public void onAdClicked(final int ad_type_identifier) {
        try {
            m_game_activity.runOnGlSurface(new Runnable() {

                @Override
                public void run() {
                    jniOnAdClicked(ad_type_identifier);
                }

            });

        } catch (Throwable ignored) {
        }
    }

    public void onAdLoaded(final int ad_type_identifier) {
        try {
            m_game_activity.runOnGlSurface(new Runnable() {

                @Override
                public void run() {
                    jniOnAdLoaded(ad_type_identifier);
                }

            });

        } catch (Throwable ignored) {
        }
    }

    // The error message is not passed on; native code receives only the placement number.
    public void onError(@NonNull final String errorMessage, final int ad_type_identifier) {
        try {
            m_game_activity.runOnGlSurface(new Runnable() {
                @Override
                public void run() {
                    jniOnAdError(ad_type_identifier);
                }

            });

        } catch (Throwable ignored) {
        }
    }

    // Maps the activity's personalization setting straight to MyTargetPrivacy.setUserConsent.
    public void reconfigureOptions() {
        final boolean is_ad_personalization_enabled = m_game_activity.isAdPersonalizationEnabled();
        MyTargetPrivacy.setUserConsent(is_ad_personalization_enabled);
    }

    public void requestNativeAd(@NonNull String zone_id) {
        if (isNativeAdZone(zone_id)) {
            requestAd(zone_id);
        }
    }

    public void requestRewardedVideoAd() {
        requestAd(R_REWARDED_VIDEO_AD_ZONE_ID);
    }

    // Without a rewarded zone the lookup returns null and the resulting exception is caught, so
    // nothing is shown.
    public void showRewardedVideoAd() {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    ZONE_IDs.get(R_REWARDED_VIDEO_AD_ZONE_ID).show();

                } catch (Throwable ignored) {
                }
            }
        };

        m_game_activity.runOnUiThread(runnable);
    }

    // Clearing the map afterwards makes a second call return at once and turns every later lookup
    // into the no-zone case.
    public void terminate() {
        if (ZONE_IDs.isEmpty()) {
            return;
        }

        try {
            for (@NonNull final IAdController adController : ZONE_IDs.values()) {
                adController.terminate();
            }

        } catch (Throwable ignored) {
        }

        ZONE_IDs.clear();
    }
}
