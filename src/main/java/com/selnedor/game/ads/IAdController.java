package com.selnedor.game.ads;

/**
 * One ad zone of a provider: loads, reports readiness, shows and releases its ad.
 */
public interface IAdController {
    void requestAd();

    boolean isAdReady();

    /**
     * May do nothing while isAdReady is false.
     */
    void show();

    /**
     * In MyTargetRewardedVideoAdController, later requests and shows do nothing afterwards.
     */
    void terminate();
}
