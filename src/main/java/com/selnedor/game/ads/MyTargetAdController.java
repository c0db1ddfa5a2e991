package com.selnedor.game.ads;

import androidx.annotation.NonNull;

/**
 * A myTarget zone: the support it reports to and its placement (slot) id, which is also the zone
 * identifier handed to native code.
 */
public abstract class MyTargetAdController implements IAdController {
    @NonNull
    protected final MyTargetSDKSupport m_mytarget_sdk_support;
    /**
     * 0 when the zone's string resource is missing or empty (GameActivityBase.getPlacementId).
     */
    protected final int m_placement;

    public MyTargetAdController(@NonNull MyTargetSDKSupport myTargetSDKSupport, int placement) {
        m_mytarget_sdk_support = myTargetSDKSupport;
        m_placement = placement;
    }
}
