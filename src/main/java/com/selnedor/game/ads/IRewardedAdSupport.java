package com.selnedor.game.ads;

/**
 * An ad support that can show a rewarded ad; tells whether one is on screen.
 */
public interface IRewardedAdSupport {
    /**
     * True from the ad's display until it is dismissed.
     */
    boolean isRewardedAdShowing();
}
