/*
 * Runs a full-screen promo ad either inside a MyTargetActivity or embedded in an InlineAdData
 * dialog, and reports display and dismissal to the ad's listener. create picks a subclass from the
 * promo model's type. show(Context) marks the engine displayed, publishes it in
 * MyTargetActivity.activeEngine and starts the activity, which then calls show(activity, intent,
 * container); showEmbedded is the dialog path. release and dispose clear the displayed flag and
 * send onDismiss, and finishAd closes whichever host is still reachable through the weak
 * references, trying the activity first.
 */
package com.my.target.interstitial.promo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.my.target.InlineAdData;
import com.my.target.Logger;
import com.my.target.ads.InterstitialAd;
import com.my.target.common.MyTargetActivity;
import com.my.target.interstitial.model.PromoBase;
import com.my.target.interstitial.model.PromoCardSet;
import com.my.target.interstitial.model.PromoImages;
import com.my.target.interstitial.model.PromoText;
import com.my.target.promo.model.section.EventSink;

import java.lang.ref.WeakReference;

public abstract class InterstitialEngine implements InlineAdData.DialogListener, MyTargetActivity.ActivityListener {

    protected final InterstitialAd ad;
    private boolean displayed;
    /**
     * Both hosts are held weakly so the engine does not keep a closed activity or dialog alive;
     * the one the other path used stays null.
     */
    private WeakReference<MyTargetActivity> activityRef;
    private WeakReference<InlineAdData> dialogRef;

    InterstitialEngine(InterstitialAd ad) {
        this.ad = ad;
    }

    /**
     * Any other PromoBase subtype yields null, so callers must check the result.
     */
    public static InterstitialEngine create(@NonNull InterstitialAd ad, @NonNull PromoBase base, @NonNull EventSink sink) {
        if (base instanceof PromoCardSet) {
            return VideoPromo.create(ad, (PromoCardSet) base, sink);
        } else if (base instanceof PromoText) {
            return WebInterstitialEngine.create(ad, (PromoText) base, sink);
        } else if (base instanceof PromoImages) {
            return PromoCard.create(ad, (PromoImages) base);
        } else {
            return null;
        }
    }

    @Override
    public void release() {
        // This is the activity host's teardown; clearing displayed lets show(Context) launch the
        // ad again.
        displayed = false;
        activityRef = null;

        InterstitialAd.AdListener listener = this.ad.getListener();
        if (listener != null) {
            listener.onDismiss(this.ad);
        }
    }

    @Override
    public void show(MyTargetActivity activity, Intent intent, FrameLayout container) {
        // Nothing is added to the container here; subclasses call this first and then add their
        // own views.
        activityRef = new WeakReference<>(activity);

        activity.setTheme(android.R.style.Theme_NoTitleBar);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        InterstitialAd.AdListener listener = this.ad.getListener();
        if (listener != null) {
            listener.onDisplay(this.ad);
        }
    }

    @Override
    public void onActivityCreate() {

    }

    public final void finishAd() {
        displayed = false;

        // The activity wins; the dialog is only checked when no activity is reachable, as after
        // showEmbedded.
        MyTargetActivity activity = activityRef == null ? null : activityRef.get();
        if (activity != null) {
            activity.finish();
        } else {
            InlineAdData dialog = this.dialogRef == null ? null : this.dialogRef.get();
            if ((dialog != null) && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    public final void show(Context context) {
        // displayed blocks a second launch until release, dispose or finishAd resets it.
        if (displayed) {
            Logger.warn("Unable to open Interstitial Ad twice, please dismiss currently showing ad first");
            return;
        }
        displayed = true;
        // The activity finds its engine through this static field, so it must be set before
        // startActivity.
        MyTargetActivity.activeEngine = this;

        Intent i = new Intent(context, MyTargetActivity.class);
        // Starting an activity from a non-activity context, such as the application context, needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(i);
    }

    @Override
    public void dispose() {
        // Dialog counterpart of release: resets the flag, drops the dialog and reports onDismiss.
        displayed = false;
        dialogRef = null;

        InterstitialAd.AdListener listener = ad.getListener();
        if (listener != null) {
            listener.onDismiss(ad);
        }
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void start() {

    }

    @Override
    public boolean canClose() {
        // By default the host may close at any time; subclasses can override this.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void showEmbedded(InlineAdData dialog, FrameLayout container) {
        dialogRef = new WeakReference<>(dialog);

        // Only video ads ask the dialog to prepare before onDisplay is reported.
        if (ad.isVideoAd()) {
            dialog.prepare();
        }

        InterstitialAd.AdListener listener = ad.getListener();
        if (listener != null) {
            listener.onDisplay(ad);
        }
    }
}
