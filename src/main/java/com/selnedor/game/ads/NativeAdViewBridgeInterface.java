package com.selnedor.game.ads;

import android.view.View;

import androidx.annotation.Nullable;

/**
 * The game's handle on a native ad's view: position, visibility and teardown.
 */
public interface NativeAdViewBridgeInterface {
    void beforeDestroy();

    void destroy();

    /**
     * May be null, so callers check it before use.
     */
    @Nullable
    View getView();

    void setPosition(int x, int y, int width, int height);

    void setVisibility(int visibility);
}
