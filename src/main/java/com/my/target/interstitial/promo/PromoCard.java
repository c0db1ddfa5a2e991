/*
 * Shows a promo made of images, either as a full-screen interstitial or inside an embedded
 * container. Both show paths run the base engine's setup first and then build one PromoView that
 * fills the container. The view gets the icon, image and media of the PromoImages model, along
 * with its age restrictions. Tapping the image opens the promo through ClickHandler, tells the ad
 * listener and finishes the ad, while the close button only finishes it.
 */
package com.my.target.interstitial.promo;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.my.target.ClickHandler;
import com.my.target.InlineAdData;
import com.my.target.PromoView;
import com.my.target.StatsTracker;
import com.my.target.ads.InterstitialAd;
import com.my.target.common.MyTargetActivity;
import com.my.target.interstitial.model.PromoImages;

public final class PromoCard extends InterstitialEngine {

    @NonNull
    private final PromoImages promo;

    private PromoCard(@NonNull InterstitialAd ad, @NonNull PromoImages promo) {
        super(ad);
        this.promo = promo;
    }

    @NonNull
    static PromoCard create(@NonNull InterstitialAd ad, @NonNull PromoImages promo) {
        return new PromoCard(ad, promo);
    }

    @Override
    public final void show(MyTargetActivity activity, Intent intent, @NonNull FrameLayout container) {
        super.show(activity, intent, container);
        buildView(container);
    }

    @Override
    public final void showEmbedded(@NonNull InlineAdData data, @NonNull FrameLayout container) {
        super.showEmbedded(data, container);
        buildView(container);
    }

    private void buildView(@NonNull ViewGroup parent) {
        final PromoView view = new PromoView(parent.getContext());

        view.setImages(promo.getIcon(), promo.getImage(), promo.getMedia());
        view.setAgeRestrictions(promo.getAgeRestrictions());

        // The view fills the container.
        parent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The click goes to ClickHandler and to the listener before finishAd runs. A null listener
        // is skipped, but the ad still finishes.
        view.getImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickHandler.getInstance()
                        .handleClick(promo, v.getContext());
                final InterstitialAd.AdListener listener = ad.getListener();
                if (listener != null) {
                    listener.onClick(ad);
                }
                finishAd();
            }
        });

        view.getCloseButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAd();
            }
        });

        // The playbackStarted stats are sent as soon as the view is added, once for each show
        // call.
        StatsTracker.sendStats(promo.getStats()
                        .getStatsByEvent("playbackStarted"),
                parent.getContext());
    }
}
