/*
 * Wraps one view added to the game activity so other threads can move, show, hide and remove it.
 * Each change is posted to the UI thread and done under syncLock after checking that the view
 * still exists. destroy detaches the view and clears it, after which every other call does
 * nothing.
 */
package com.selnedor.game.ads;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selnedor.game.shared.GameActivityBase;

public class NativeAdViewBridge implements NativeAdViewBridgeInterface {
    private static final String TAG = NativeAdViewBridge.class.getName();

    @NonNull
    protected GameActivityBase gameActivity;

    @Nullable
    protected View adView;
    protected Object syncLock = new Object();

    public NativeAdViewBridge(@NonNull GameActivityBase gameActivity, @NonNull final View adView) {
        this.adView = adView;
        this.gameActivity = gameActivity;
    }

    /**
     * Hook run on the UI thread inside destroy, after the view is detached and before the
     * reference is cleared; subclasses can add teardown here.
     */
    @Override
    public void beforeDestroy() {
        // Do nothing.
    }

    /**
     * Checked again inside the runnable because an earlier destroy may have cleared the view
     * before this one runs; removal failures are ignored so adView is still cleared.
     */
    @Override
    public void destroy() {
        if (adView == null) {
            return;
        }

        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (syncLock) {
                    if (adView == null) {
                        return;
                    }

                    adView.setVisibility(View.GONE);

                    if (adView.getParent() instanceof ViewGroup) {
                        try {
                            ((ViewGroup) adView.getParent()).removeView(adView);

                        } catch (Throwable ignored) {
                        }
                    }

                    try {
                        beforeDestroy();

                    } catch (Throwable ignored) {
                    }

                    adView = null;
                }
            }
        });
    }

    @Nullable
    @Override
    public View getView() {
        synchronized (syncLock) {
            return adView;
        }
    }

    /**
     * x and y become left and top margins and width and height the size, e.g. (10, 20, 300, 250)
     * places a 300×250 view 10 px from the left and 20 px from the top of its parent.
     */
    @Override
    public void setPosition(final int x, final int y, final int width, final int height) {
        if (adView == null) {
            return;
        }

        if (gameActivity == null) {
            return;
        }

        gameActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height, Gravity.NO_GRAVITY);
                layoutParams.topMargin = y;
                layoutParams.leftMargin = x;

                synchronized (syncLock) {
                    if (adView == null) {
                        return;
                    }

                    adView.setLayoutParams(layoutParams);
                }
            }
        });
    }

    /**
     * visibility is one of View's constants such as View.VISIBLE or View.GONE and is applied
     * unchanged.
     */
    @Override
    public void setVisibility(final int visibility) {
        if (adView == null) {
            return;
        }

        if (gameActivity == null) {
            return;
        }

        gameActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                synchronized (syncLock) {
                    if (adView == null) {
                        return;
                    }

                    adView.setVisibility(visibility);
                }
            }
        });
    }
}
