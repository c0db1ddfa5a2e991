/*
 * Shows a web-view banner with a close button laid over it, reacts to JS events from the
 * BannerWebView, and reports closing, clicks and playback to a PromoView.Listener. setup loads the
 * EventSink's payload at its base URL and keeps the close button hidden until the promo's duration
 * has passed. resume recomputes that delay from the stored deadline. onEvent sends the start
 * command once on the ready event, reports JS errors, and notifies close on completion, no-ad and
 * errors. pause and resume send JS commands only while playback has started, as tracked in
 * PlaybackState. setListener must come before setup for early failures in setup to reach the
 * listener.
 */
package com.my.target.promo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.my.target.Logger;
import com.my.target.common.models.ImageData;
import com.my.target.JsCommand;
import com.my.target.StatsTracker;
import com.my.target.IconStore;
import com.my.target.JsStartCommand;
import com.my.target.AdClickEvent;
import com.my.target.ImageUtils;
import com.my.target.JsErrorEvent;
import com.my.target.interstitial.model.PromoText;
import com.my.target.promo.model.section.EventSink;
import com.my.target.Event;
import com.my.target.BannerWebView;
import com.my.target.StatEvent;
import com.my.target.IconButton;
import com.my.target.ErrorReport;

import org.json.JSONException;
import org.json.JSONObject;

public final class PromoBanner implements BannerWebView.Listener, PromoView {
    private final BannerWebView webView;
    private final IconButton closeButton;
    private final RelativeLayout container;
    /**
     * Created in setup. scheduleClose only runs after setup has assigned it.
     */
    private BecomeCloseableTask closeTask;
    private final PlaybackState state = new PlaybackState();

    /**
     * Wall-clock millisecond deadline at which the close button appears. It stays -1 until a
     * positive duration is scheduled.
     */
    private long closeAt = -1L;
    /**
     * Taken from the promo in setup and attached to every JS error report.
     */
    private String sourceUrl;

    private PromoView.Listener listener;

    /**
     * ready is set by the ready event and never cleared except by reset. started means the start
     * command went out, and paused means the pause command went out.
     */
    private static final class PlaybackState {
        private boolean ready;
        private boolean paused;
        private boolean started;

        final boolean isPaused() { return this.paused; }
        final boolean isReady() { return this.ready; }
        final boolean isStarted() { return this.started; }

        final void setReady() { this.ready = true; }
        final void setStarted(boolean started) { this.started = started; }
        final void setPaused(boolean paused) { this.paused = paused; }
        final void reset() {
            this.ready = false;
            this.paused = false;
            this.started = false;
        }

        private PlaybackState() {
            super();
        }
    }

    /**
     * Posted on the web view's handler, so it runs on the UI thread when the delay expires.
     */
    private final class BecomeCloseableTask implements Runnable {
        private BecomeCloseableTask() {
            super();
        }

        @Override
        public final void run() {
            Logger.log("banner became just closeable");
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    private PromoBanner(Context context) {
        super();

        this.webView = new BannerWebView(context);
        this.closeButton = new IconButton(context);
        this.container = new RelativeLayout(context);

        Bitmap closeImage;

        closeButton.setContentDescription("Close");

        // The button keeps its own size in the top-right corner.
        RelativeLayout.LayoutParams btnLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        btnLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        // Kept hidden until setup or the close task decides that closing is allowed.
        closeButton.setVisibility(View.GONE);
        closeButton.setLayoutParams(btnLp);

        // The web view fills the container.
        FrameLayout.LayoutParams wvp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        wvp.gravity = Gravity.CENTER_HORIZONTAL;
        this.webView.setLayoutParams(wvp);
        // The web view is added before the button, so the button is drawn on top of it.
        this.container.addView(this.webView);

        if (this.closeButton.getParent() == null) {
            this.container.addView(this.closeButton);
        }

        // Default close image. If the conversion yields null, the button keeps no bitmap until
        // setup supplies one.
        if ((closeImage = ImageUtils.toBitmap(IconStore.getInstance(context).getIcon(28))) != null) {
            this.closeButton.setBitmap(closeImage, false);
        }
    }

    // Keeps the close button hidden for the given period
    private void scheduleClose(long period) {
        // Dropping any pending task first leaves at most one queued, even when resume calls this
        // again. For example, a period of 5000 sets closeAt to now plus 5000.
        this.webView.removeCallbacks(this.closeTask);
        this.closeAt = System.currentTimeMillis() + period;
        this.webView.postDelayed(this.closeTask, period);
    }

    public static PromoBanner create(Context context) {
        return new PromoBanner(context);
    }

    private void notifyClosed() {
        if (listener != null) {
            listener.onClose();
        }
    }

    @Override
    public final void onFailure(String reason) {
        // A load failure is handled like a close.
        this.notifyClosed();
    }

    @Override
    public final View getView() {
        return this.container;
    }

    @Override
    public final void onClick(String url) {
        // Reads the field once, so the null check and the call see the same listener.
        PromoView.Listener currentListener = listener;
        if (currentListener != null) {
            currentListener.onUrlClick(url, this.container.getContext());
        }
    }

    @Override
    public final void onEvent(Event src) {
        // Dispatches on the event name. Names not listed do nothing.
        switch (src.getEvent()) {

            case "onAdClick": {
                // The cast relies on this event name always arriving as an AdClickEvent.
                AdClickEvent event = (AdClickEvent) src;
                PromoView.Listener currentListener = listener;
                if (currentListener != null) {
                    currentListener.onUrlClick(event.getClickUrl(), container.getContext());
                }
                return;
            }

            case "onAdStart": {
                PromoView.Listener currentListener = listener;
                if (currentListener != null) {
                    currentListener.onPlaybackStarted(container.getContext());
                }
                return;
            }

            case "onAdError":
            case "onError": {
                JsErrorEvent event = (JsErrorEvent) src;

                // A message "x" gives the description "JS error: x", while the report title stays
                // "JS error".
                String dsc = "JS error";

                if (event.getMessage() != null) {
                    dsc = dsc + ": " + event.getMessage();
                }

                String url = this.webView.getUrl();
                ErrorReport errorReport = ErrorReport.create("JS error");

                errorReport.setMessage(dsc);
                errorReport.setUrl(url);
                errorReport.setSourceUrl(this.sourceUrl);
                errorReport.send(this.webView.getContext());

                // Both names are reported, but only onError goes on to notify close.
                if (src.getEvent().equals("onError")) {
                    if (this.state.isReady()) {
                        this.notifyClosed();
                    } else {
                        this.notifyClosed();
                    }
                }

                return;
            }

            case "onComplete": {
                // Clearing these makes later pause and resume calls log "not started" instead of
                // sending commands.
                this.state.setStarted(false);
                this.state.setPaused(false);

                this.notifyClosed();

                return;
            }

            // These events are accepted and ignored.
            case "onExpand":
            case "onCollapse":
            case "onAdResume":
            case "onAdComplete":
            case "onAdPause":
            case "onAdStop":
            case "onSizeChange":
            case "onRequestNewAds":
            case "onCloseClick":
                break;

            case "onNoAd": {
                // Before ready, every flag is reset; after ready, only started is cleared. Either
                // way the listener is told to close.
                if (this.state.isReady()) {
                    this.state.setStarted(false);
                    this.notifyClosed();
                } else {
                    this.state.reset();
                    this.notifyClosed();
                }

                break;
            }

            case "onReady": {
                // The start command goes out only once. A repeated ready event after a successful
                // start just logs.
                this.state.setReady();

                if (this.state.isReady()) {
                    if (this.state.isStarted()) {
                        Logger.log("already started");
                    } else {
                        // The current screen orientation is passed to the banner script with the
                        // start command.
                        int orientation = container.getContext().getResources().getConfiguration().orientation;

                        try {
                            webView.sendCommand(new JsStartCommand("fullscreen", null, orientation));
                        } catch (JSONException jse) {
                            // started stays false, so a later ready event retries the start.
                            jse.printStackTrace();

                            return;
                        }

                        this.state.setStarted(true);
                    }
                } else {
                    Logger.log("not ready");
                }

                break;
            }

            case "onStat": {
                // Stats from the script are sent through StatsTracker using the container's
                // context.
                StatsTracker.sendStats(((StatEvent) src).getStats(), container.getContext());

                break;
            }
        }
    }

    @Override
    public final void destroy() {
        // The web view is detached from the container before it is destroyed.
        this.container.removeView(this.webView);
        this.webView.destroy();
    }

    @Override
    public final void setListener(PromoView.Listener listener) {
        this.listener = listener;
    }

    @Override
    public final void setup(EventSink eventSink, PromoText promo) {
        this.closeTask = new BecomeCloseableTask();

        JSONObject payload = eventSink.getPayload();
        String baseUrl = eventSink.getBaseUrl();

        // Without a payload or base URL nothing is loaded: the listener is told to close, and the
        // button gets neither a click handler nor a timer.
        if (payload == null) {
            this.notifyClosed();
            return;
        }

        if (baseUrl == null) {
            this.notifyClosed();

            return;
        }

        this.sourceUrl = promo.getSourceUrl();

        // The listener is registered before load, so events raised while loading reach onEvent.
        webView.setBannerWebViewListener(this);
        webView.load(payload, baseUrl);

        ImageData image = promo.getMedia();
        if (image != null) {
            // The promo's media image replaces the default close icon.
            closeButton.setBitmap(image.getBitmap(), false);
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (listener != null) {
                    listener.onCloseClick();
                }
            }
        });

        // The duration is in seconds, so 2.5 becomes a delay of 2500 ms. Zero or negative shows
        // the button at once.
        float duration = promo.getDuration();

        if (duration > 0.0F) {
            Logger.log("banner will be allowed to close in " + duration + " seconds");
            scheduleClose((long) (duration * 1000.0F));
        } else {
            Logger.log("banner is allowed to close");
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void pause() {
        // If sending the command fails, paused stays false, so a later call tries again.
        if (this.state.isStarted()) {
            if (!this.state.isPaused()) {
                try {
                    webView.sendCommand(new JsCommand("pause"));
                } catch (JSONException jse) {
                    jse.printStackTrace();

                    return;
                }

                this.state.setPaused(true);
            } else {
                Logger.log("already paused");
            }
        } else {
            Logger.log("not started");
        }
    }

    @Override
    public final void resume() {
        if (this.state.isStarted()) {
            if (this.state.isPaused()) {
                try {
                    webView.sendCommand(new JsCommand("resume"));
                } catch (JSONException jse) {
                    jse.printStackTrace();

                    return;
                }

                this.state.setPaused(false);
            } else {
                Logger.log("already started");
            }
        } else {
            Logger.log("not started");
        }

        // Restores the close timer. If the deadline has passed, the button is shown; otherwise the
        // remaining time is scheduled. For example, closeAt = T+5000 resumed at T+3000 schedules
        // 2000 ms.
        long currentTime = System.currentTimeMillis();

        if (this.closeAt != -1L) {
            if (currentTime >= this.closeAt) {
                closeButton.setVisibility(View.VISIBLE);

                return;
            }

            scheduleClose(this.closeAt - currentTime);
        }
    }
}
