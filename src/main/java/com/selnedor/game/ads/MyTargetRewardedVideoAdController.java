/*
 * Wraps one myTarget fullscreen ad as a rewarded-video zone: the listener set in the constructor
 * flips two flags that isAdReady, show and isRewardedAdShowing read, and passes load, failure and
 * click events to the support, tagged with the placement id. requestAd clears readiness and starts
 * a load, show consumes a ready ad, and terminate clears both flags.
 */
package com.selnedor.game.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.my.target.ads.InterstitialAd;

/**
 * A rewarded video zone on myTarget's fullscreen InterstitialAd. Every call comes in on the UI
 * thread; one ad object serves every request until terminate destroys it.
 */
public class MyTargetRewardedVideoAdController extends MyTargetAdController {

    @Nullable
    private InterstitialAd m_interstitial_ad = null;
    /**
     * Set only by onLoad and cleared by requestAd, show and terminate, so true means one loaded ad
     * not yet shown.
     */
    private boolean m_is_ad_ready = false;
    private boolean m_is_ad_showing = false;

    public MyTargetRewardedVideoAdController(@NonNull MyTargetSDKSupport myTargetSDKSupport, int placement) {
        super(myTargetSDKSupport, placement);

        m_interstitial_ad = new InterstitialAd(m_placement, m_mytarget_sdk_support.accessGameActivity());
        m_interstitial_ad.setListener(new InterstitialAd.AdListener() {
            @Override
            public void onLoad(@NonNull InterstitialAd ad) {
                m_is_ad_ready = true;
                m_mytarget_sdk_support.onAdLoaded(m_placement);
            }

            @Override
            public void onNoAd(@NonNull String reason, @NonNull InterstitialAd ad) {
                // A failed load leaves the ready flag false, because requestAd already cleared it.
                m_mytarget_sdk_support.onError(reason, m_placement);
            }

            @Override
            public void onClick(@NonNull InterstitialAd ad) {
                m_mytarget_sdk_support.onAdClicked(m_placement);
            }

            @Override
            public void onDisplay(@NonNull InterstitialAd ad) {
                m_is_ad_showing = true;
            }

            @Override
            public void onDismiss(@NonNull InterstitialAd ad) {
                m_is_ad_showing = false;
            }

            @Override
            public void onVideoCompleted(@NonNull InterstitialAd ad) {
            }
        });
    }

    public boolean isRewardedAdShowing() {
        return m_is_ad_showing;
    }

    @Override
    public void requestAd() {
        if (m_interstitial_ad == null) {
            return;
        }

        // Cleared before loading so isAdReady answers false until this load's onLoad arrives.
        m_is_ad_ready = false;
        m_interstitial_ad.load();
    }

    @Override
    public boolean isAdReady() {
        return m_is_ad_ready;
    }

    @Override
    public void show() {
        if ((m_interstitial_ad == null) || !m_is_ad_ready) {
            return;
        }

        // A shown ad is used up; the game requests the next one.
        m_is_ad_ready = false;
        m_interstitial_ad.show();
    }

    @Override
    public void terminate() {
        if (m_interstitial_ad != null) {
            // Nulling the field makes later requestAd and show calls return early instead of
            // touching a destroyed ad.
            m_interstitial_ad.destroy();
            m_interstitial_ad = null;
        }

        m_is_ad_ready = false;
        m_is_ad_showing = false;
    }
}
