/*
 * Shows a video promo, as an interstitial or an embedded ad, by wrapping a PromoPlayer built from
 * a PromoCardSet. Either show path runs the base engine setup; buildView then creates the player,
 * adds its view to fill the container and sends playbackStarted and impression stats. The engine's
 * lifecycle calls are forwarded to the player after the base class runs. The player reports back
 * through EngineListener, which turns clicks, closes and video completion into ClickHandler calls,
 * stats, listener callbacks and finishAd.
 */
package com.my.target.interstitial.promo;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.my.target.ClickHandler;
import com.my.target.InlineAdData;
import com.my.target.StatsTracker;
import com.my.target.ads.InterstitialAd;
import com.my.target.common.MyTargetActivity;
import com.my.target.interstitial.model.PromoCardSet;
import com.my.target.interstitial.model.PromoMediaCopy;
import com.my.target.promo.model.section.EventSink;
import com.my.target.PromoPlayer;

import java.lang.ref.WeakReference;

public final class VideoPromo extends InterstitialEngine {

    @NonNull
    private final PromoCardSet promo;
    @NonNull
    private final EventSink tracker;

    /**
     * Held weakly and null until buildView runs. Each forwarding method checks both the reference
     * and its target, so a missing or collected player turns the call into a no-op.
     */
    @Nullable
    private WeakReference<PromoPlayer> playerRef;

    private VideoPromo(@NonNull InterstitialAd ad, @NonNull PromoCardSet promo, @NonNull EventSink tracker) {
        super(ad);
        this.promo = promo;
        this.tracker = tracker;
    }

    @NonNull
    public static VideoPromo create(@NonNull InterstitialAd ad, @NonNull PromoCardSet promo, @NonNull EventSink tracker) {
        return new VideoPromo(ad, promo, tracker);
    }

    @Override
    public final boolean canClose() {
        // With no player, closing is always allowed; otherwise the player decides.
        if (playerRef != null) {
            PromoPlayer player = playerRef.get();
            if (player != null)
                return player.canClose();
        }
        return true;
    }

    @Override
    public final void dispose() {
        super.dispose();

        if (playerRef != null) {
            PromoPlayer player = playerRef.get();
            if (player != null)
                player.destroy();
        }
        // Cleared so that later lifecycle calls skip the destroyed player. release does the same.
        playerRef = null;
    }

    @Override
    public final void onVisibilityChanged(boolean isVisible) {
        super.onVisibilityChanged(isVisible);

        if (playerRef != null) {
            PromoPlayer player = playerRef.get();
            if (player != null) {
                // Becoming visible resumes the player and becoming hidden pauses it. This path
                // uses player.pause(), while the pause() lifecycle call uses player.onPause().
                if (isVisible) player.resume();
                else player.pause();
            }
        }
    }

    @Override
    public final void pause() {
        super.pause();
        if (playerRef != null) {
            PromoPlayer player = playerRef.get();
            if (player != null)
                player.onPause();
        }
    }

    @Override
    public final void release() {
        super.release();

        if (playerRef != null) {
            PromoPlayer player = playerRef.get();
            if (player != null)
                player.destroy();
        }
        playerRef = null;
    }

    /**
     * Like start() and onVisibilityChanged(true), this calls player.resume().
     */
    @Override
    public final void resume() {
        super.resume();
        if (playerRef != null) {
            PromoPlayer player = playerRef.get();
            if (player != null)
                player.resume();
        }
    }

    @Override
    public final void start() {
        super.start();
        if (playerRef != null) {
            PromoPlayer player = playerRef.get();
            if (player != null)
                player.resume();
        }
    }

    @Override
    public final void show(MyTargetActivity activity, Intent intent, @NonNull FrameLayout container) {
        super.show(activity, intent, container);
        buildView(container, false);
    }

    @Override
    public final void showEmbedded(@NonNull InlineAdData data, @NonNull FrameLayout container) {
        super.showEmbedded(data, container);
        buildView(container, true);
    }

    /**
     * Each call makes a new player and replaces playerRef, so only the latest player receives
     * lifecycle calls. The embedded flag is true only when called from showEmbedded.
     */
    private void buildView(@NonNull ViewGroup parent, boolean embedded) {
        PromoPlayer player = PromoPlayer.create(promo, parent.getContext());
        playerRef = new WeakReference<>(player);

        player.setEmbedded(embedded);
        player.setListener(new EngineListener());

        View view = player.getView();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        parent.addView(view, lp);

        StatsTracker.sendStats(promo.getStats().getStatsByEvent("playbackStarted"), parent.getContext());
        // The impression items come from the event sink, separately from the promo's own stats.
        StatsTracker.sendStats(tracker.getItemsByType("impression"), parent.getContext());
    }

    private final class EngineListener implements PromoPlayer.PlayerListener {
        @Override
        public void onClose() {
            finishAd();
        }

        @Override
        public void onClick(@NonNull PromoMediaCopy media) {
            // If the player is gone, the click is dropped entirely: no ClickHandler call, no stats
            // and no listener callback.
            final PromoPlayer player = playerRef != null ? playerRef.get() : null;
            if (player == null) return;

            Context context = player.getView().getContext();
            final ClickHandler handler = ClickHandler.getInstance();
            handler.handleClick(media, context);
            // The click stats are taken from the card set, not from the clicked media.
            StatsTracker.sendStats(promo.getStats().getStatsByEvent("click"), context);

            final InterstitialAd.AdListener listener = ad.getListener();
            if (listener != null) listener.onClick(ad);

            // The ad closes on click only when there is no banner source and sound is on. With the
            // defaults (no source, sound on) the ad finishes, but setting a banner source keeps it
            // open after the click.
            boolean closeOnClick = (promo.getBannerSource() == null) && promo.isSoundEnabled();
            if (closeOnClick) finishAd();
        }

        @Override
        public void onVideoCompleted() {
            // Only notifies the listener, if there is one; the ad is not finished here.
            final InterstitialAd.AdListener listener = ad.getListener();
            if (listener != null)
                listener.onVideoCompleted(ad);
        }

        @Override
        public void onBannerClick(@NonNull PromoCardSet banner) {
            final PromoPlayer player = playerRef != null ? playerRef.get() : null;
            if (player == null) return;

            Context context = player.getView().getContext();
            ClickHandler handler = ClickHandler.getInstance();
            handler.handleClick(banner, context);

            // Applies the same rule as onClick to the clicked banner. Unlike onClick, this path
            // sends no click stats.
            boolean closeOnClick = (banner.getBannerSource() == null) && banner.isSoundEnabled();

            final InterstitialAd.AdListener listener = ad.getListener();
            if (listener != null) listener.onClick(ad);

            if (closeOnClick) finishAd();
        }
    }
}
