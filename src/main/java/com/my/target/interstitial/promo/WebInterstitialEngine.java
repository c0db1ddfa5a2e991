/*
 * Shows an HTML promo in either host: it builds a web view into the given container, an MraidView
 * when the source type is "mraid" and a PromoBanner otherwise, and wires it to a WebAdListener.
 * Host lifecycle calls (pause, resume, visibility, release, dispose) run the parent's logic first
 * and are then forwarded to that view through a weak reference, with the view destroyed on
 * teardown. WebAdListener turns web events back into engine and ad actions: close events call
 * finishAd, URL clicks go to ClickHandler and the ad's onClick, and stat events send the matching
 * Stat list through StatsTracker, with progress stats sent at most once.
 */
package com.my.target.interstitial.promo;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.my.target.ClickHandler;
import com.my.target.InlineAdData;
import com.my.target.ProgressStat;
import com.my.target.Stat;
import com.my.target.StatsTracker;
import com.my.target.ads.InterstitialAd;
import com.my.target.common.MyTargetActivity;
import com.my.target.interstitial.html.HtmlView;
import com.my.target.interstitial.html.MraidView;
import com.my.target.interstitial.model.PromoText;
import com.my.target.promo.model.section.EventSink;
import com.my.target.promo.view.PromoBanner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class WebInterstitialEngine extends InterstitialEngine {
    private final PromoText section;
    private final EventSink stats;

    /**
     * Null before the view is built and after release or dispose; held weakly because the
     * container owns the view.
     */
    private WeakReference<HtmlView> htmlViewRef;

    private WebInterstitialEngine(@NonNull InterstitialAd ad, @NonNull PromoText section, @NonNull EventSink stats) {
        super(ad);
        this.section = section;
        this.stats = stats;
    }

    static WebInterstitialEngine create(@NonNull InterstitialAd ad, @NonNull PromoText html, @NonNull EventSink stats) {
        return new WebInterstitialEngine(ad, html, stats);
    }

    private void createWebView(ViewGroup container) {
        HtmlView htmlView;

        // Any other source type, null included, gets a PromoBanner, since equals is called on the
        // literal.
        if ("mraid".equals(section.getSourceType())) {
            htmlView = MraidView.create(container.getContext());
        } else {
            htmlView = PromoBanner.create(container.getContext());
        }

        // Listener and setup are applied before the view is added to the container.
        htmlView.setListener(new WebAdListener(this, ad, section));

        htmlView.setup(stats, section);
        htmlViewRef = new WeakReference<>(htmlView);

        // The web view fills the whole container.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        container.addView(htmlView.getView(), layoutParams);
    }

    @Override
    public final void release() {
        // The parent reports onDismiss first; then the web view is destroyed and its reference
        // dropped so later lifecycle calls do nothing.
        super.release();
        WeakReference<HtmlView> htmlViewRef = this.htmlViewRef;
        if (htmlViewRef != null) {
            HtmlView htmlView = htmlViewRef.get();
            if (htmlView != null) {
                htmlView.destroy();
            }
        }
        this.htmlViewRef = null;
    }

    @Override
    public final void show(MyTargetActivity activity, Intent intent, FrameLayout container) {
        // The parent sets the theme, fullscreen flags and reports onDisplay before the web view is
        // added.
        super.show(activity, intent, container);
        createWebView(container);
    }

    @Override
    public final void pause() {
        super.pause();
        WeakReference<HtmlView> htmlViewRef = this.htmlViewRef;
        if (htmlViewRef != null) {
            HtmlView htmlView = htmlViewRef.get();
            if (htmlView != null) {
                htmlView.pause();
            }
        }
    }

    @Override
    public final void resume() {
        super.resume();
        WeakReference<HtmlView> htmlViewRef = this.htmlViewRef;
        if (htmlViewRef != null) {
            HtmlView htmlView = htmlViewRef.get();
            if (htmlView != null) {
                htmlView.resume();
            }
        }
    }

    @Override
    public final void onVisibilityChanged(boolean isVisible) {
        super.onVisibilityChanged(isVisible);
        WeakReference<HtmlView> htmlViewRef = this.htmlViewRef;
        if (htmlViewRef != null) {
            HtmlView htmlView = htmlViewRef.get();
            if (htmlView != null) {
                // Visibility changes map onto the same pause and resume calls the host lifecycle
                // uses.
                if (isVisible) {
                    htmlView.resume();
                } else {
                    htmlView.pause();
                }
            }
        }
    }

    @Override
    public final void dispose() {
        super.dispose();
        WeakReference<HtmlView> htmlViewRef = this.htmlViewRef;
        if (htmlViewRef != null) {
            HtmlView htmlView = htmlViewRef.get();
            if (htmlView != null) {
                htmlView.destroy();
            }
        }
        // Cleared so later pause, resume or visibility calls become no-ops.
        this.htmlViewRef = null;
    }

    @Override
    public final void showEmbedded(InlineAdData dialog, FrameLayout container) {
        super.showEmbedded(dialog, container);
        createWebView(container);
    }

    /**
     * Holds the engine strongly, while the engine reaches its view only weakly.
     */
    public static final class WebAdListener implements HtmlView.Listener {
        private final WebInterstitialEngine engine;
        private final InterstitialAd ad;
        private final PromoText section;

        WebAdListener(WebInterstitialEngine engine, InterstitialAd ad, PromoText section) {
            this.engine = engine;
            this.ad = ad;
            this.section = section;
        }

        @Override
        public final void onCloseClick() {
            // Both close paths end the ad through finishAd, which closes the activity or, failing
            // that, the dialog.
            engine.finishAd();
        }

        @Override
        public final void onUrlClick(String url, Context context) {
            ClickHandler handler = ClickHandler.getInstance();
            // The click is handed to ClickHandler with the promo before the ad listener hears
            // onClick.
            handler.processClick(this.section, url, context);

            InterstitialAd.AdListener listener = ad.getListener();
            if (listener != null) {
                listener.onClick(ad);
            }
        }

        @Override
        public final void onClose() {
            this.engine.finishAd();
        }

        @Override
        public final void onStatEvent(String event, Context context) {
            // Whatever list is stored for this event name is sent as is.
            List<Stat> statList = section.getStats().getStatsByEvent(event);
            StatsTracker.sendStats(statList, context);
        }

        @Override
        public final void onPlaybackStarted(Context context) {
            List<Stat> statList = section.getStats().getStatsByEvent("playbackStarted");
            StatsTracker.sendStats(statList, context);
        }

        /**
         * Every progress stat whose point lies in [0, timeLeft - duration) is sent, then dropped
         * from the promo's set, so each goes out once.
         */
        @Override
        public final void onProgress(float duration, float timeLeft, Context context) {
            // This is the promo's own set, trimmed below, so a stat sent now is missing on every
            // later call.
            Set<ProgressStat> progressStatSet = section.getStats().getProgressStats();
            if (progressStatSet.isEmpty()) {
                return;
            }

            ArrayList<Stat> activeStats = new ArrayList<>();
            for (ProgressStat progressStat : progressStatSet) {
                // a negative point falls back to a percentage of the second value
                float point = progressStat.getPoint() < 0 && progressStat.getPercent() >= 0 ? (timeLeft / 100f) * progressStat.getPercent() : progressStat.getPoint();
                // Example: duration 10 and timeLeft 30 give a limit of 20; a stat with negative
                // point and percent 25 gets point 7.5 and is sent, a stat with point 25 is held
                // back, and a stat with both point and percent negative keeps its negative point
                // and is never sent.
                if ((point >= 0) && (point < timeLeft - duration)) {
                    activeStats.add(progressStat);
                }
            }
            // Matches are gathered first and removed afterwards so the set is not changed while
            // being iterated.
            progressStatSet.removeAll(activeStats);
            StatsTracker.sendStats(activeStats, context);
        }
    }
}
