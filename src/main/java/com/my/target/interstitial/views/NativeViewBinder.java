/*
 * Binds a PromoGroup to a caller's view tree and keeps enough weak references to undo the binding.
 * registerView records the root and an optional list of clickable views, then walks the tree: a
 * CardSliderView gets the card listener, a NativeAdView gets either a card list built inside it or
 * the image plus a PromoCardController for video, and other views get the click listener unless a
 * clickable list was given. state records which mode was bound, and getVisibleCardNumbers uses it
 * to find the cards. unregisterViews stops playback, saves slider state for the next binding,
 * resets the ad view to a grey placeholder and clears listeners; getViewability reports whether
 * the root is at least 60% on screen.
 */
package com.my.target.interstitial.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.my.target.AdImageView;
import com.my.target.BannerHolder;
import com.my.target.CardListView;
import com.my.target.CardSlider;
import com.my.target.ImageHelper;
import com.my.target.common.models.BannerData;
import com.my.target.common.models.ImageData;
import com.my.target.interstitial.model.PromoGroup;
import com.my.target.nativeads.views.CardSliderView;
import com.my.target.nativeads.views.NativeAdView;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;

public final class NativeViewBinder {
    private final NativeClickListener listener;
    private WeakReference<View> viewRef;
    private final PromoGroup promoAd;
    /**
     * Both are fixed at construction and decide which branch bindAdView takes.
     */
    private final boolean hasCards;
    private final boolean hasVideo;
    /**
     * Created on the first video binding and kept through unregisterViews, so later bindings reuse
     * it.
     */
    private PromoCardController controller;
    private WeakReference<CardSlider> cardListRef;
    private WeakReference<NativeAdView> adViewRef;
    /**
     * Non-null only when registerView got a clickable list; then default click wiring is skipped
     * and unregisterViews clears just these views.
     */
    private HashSet<WeakReference<View>> clickableViews;
    /**
     * Set when the clickable list contains a NativeAdView, which then gets its listener in
     * bindAdView rather than directly.
     */
    private boolean clickableOverride;
    /**
     * Written by unregisterViews from the slider and restored into the next bound CardSliderView.
     */
    private Parcelable savedState;
    private int state = STATE_DEFAULT;

    /**
     * STATE_CARDS means a CardSliderView was found in the tree; STATE_CARDS_INT means a
     * CardListView was placed inside a NativeAdView.
     */
    private static final int STATE_DEFAULT = 0;
    private static final int STATE_VIDEO = 1;
    private static final int STATE_CARDS = 2;
    private static final int STATE_CARDS_INT = 3;

    private NativeViewBinder(PromoGroup promoAd, NativeClickListener listener) {
        this.listener = listener;
        this.promoAd = promoAd;
        this.hasCards = promoAd.getSlots().size() > 0;
        BannerHolder<BannerData> holder = promoAd.getBannerSource();
        hasVideo = holder != null && holder.getBanner() != null;
    }

    public static NativeViewBinder create(PromoGroup group, NativeClickListener listener) {
        return new NativeViewBinder(group, listener);
    }

    /**
     * Only direct children are searched, so a card list nested deeper is not found and
     * setupCardSlider adds a new one.
     */
    private static CardListView findCardList(NativeAdView adView) {
        for (int i = 0; i < adView.getChildCount(); i++) {
            View v = adView.getChildAt(i);
            if (v instanceof CardListView) {
                return (CardListView) v;
            }
        }
        return null;
    }

    private static void setImage(NativeAdView adView, ImageData imageData) {
        // The cast requires the ad view's image view to be an AdImageView.
        AdImageView imageView = (AdImageView) adView.getImageView();

        if (imageData != null) {
            Bitmap bmp = imageData.getBitmap();
            if (bmp != null) {
                imageView.setImageBitmap(bmp);
            } else {
                // Any image left from an earlier binding is cleared before ImageHelper loads this
                // one.
                imageView.setImageBitmap(null);
                ImageHelper.loadImage(imageData, imageView);
            }
        } else {
            imageView.setImageBitmap(null);
        }
    }

    private void bindAdView(NativeAdView adView) {
        adViewRef = new WeakReference<>(adView);
        ImageData imageData = promoAd.getImageData();

        int imageWidth = 0, imageHeight = 0;
        if (imageData != null) {
            imageWidth = imageData.getWidth();
            imageHeight = imageData.getHeight();
            // The image decides the size; the video holder's size is used only when the image is
            // missing or has a zero side.
            adView.setImageSize(imageWidth, imageHeight);
        }

        if (hasCards) {
            // If a CardSliderView was already bound during this pass, no internal card list is
            // built.
            if (state != STATE_CARDS) {
                state = STATE_CARDS_INT;
                setupCardSlider(promoAd, adView);
            }
        } else {
            setImage(adView, imageData);

            if (hasVideo) {
                BannerHolder<BannerData> holder = promoAd.getBannerSource();

                BannerData video = null;
                if (holder != null) {
                    video = holder.getBanner();
                    if ((imageWidth == 0) || (imageHeight == 0)) {
                        adView.setImageSize(holder.getWidth(), holder.getHeight());
                    }
                }

                // The controller is created once; later bindings only reattach its listeners and
                // the ad view.
                if (controller == null && video != null) {
                    state = STATE_VIDEO;
                    controller = new PromoCardController(promoAd, holder, video);
                }

                if (controller != null) {
                    bindSlide(adView, listener);
                }

            } else {
                // With a clickable list, the ad view gets the listener only if it was itself in
                // that list.
                if (clickableViews == null || clickableOverride) {
                    adView.setOnClickListener(listener);
                }
            }
        }
    }

    private void bindView(View view) {
        if (view instanceof ViewGroup) {
            bindViewGroup((ViewGroup) view);
        } else {
            // Leaf views get the listener only when no clickable list was given.
            if (clickableViews == null) {
                view.setOnClickListener(listener);
            }
        }
    }

    private void bindViewGroup(ViewGroup group) {
        if (group instanceof CardSliderView) {
            bindCardList((CardSliderView) group);
        } else if (group instanceof NativeAdView) {
            bindAdView((NativeAdView) group);
        } else {
            // Plain groups take the listener themselves and then recurse, so a NativeAdView or
            // CardSliderView at any depth is bound.
            if (clickableViews == null) {
                group.setOnClickListener(listener);
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                View v = group.getChildAt(i);
                if (v != null) {
                    bindView(v);
                }
            }
        }
    }

    private void bindController(NativeAdView adView, PromoCardController controller) {
        controller.setClickListener(listener);
        controller.setAdView(adView);
    }

    /**
     * The parameter shadows the field; bindAdView passes the field, so the same
     * NativeClickListener serves as slide listener.
     */
    private void bindSlide(NativeAdView adView, PromoCardController.SlideListener listener) {
        PromoCardController controller = this.controller;
        if (controller != null) {
            controller.setSlideListener(listener);
            bindController(adView, controller);
        }
    }

    private void setupCardSlider(PromoGroup promoAd, NativeAdView adView) {
        Context context = adView.getContext();
        CardListView cardList = findCardList(adView);
        if (cardList == null) {
            cardList = new CardListView(context);

            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            adView.addView(cardList, layoutParams);
        }

        // Cards follow the same click rule as the ad view.
        cardList.setClickable((clickableViews == null) || clickableOverride);
        cardList.setupCards(promoAd.getSlots());
        cardList.setPromoCardSliderListener(listener);
        // Transparent so the card list shows; unregisterViews later sets the grey placeholder
        // back.
        adView.setBackgroundColor(Color.TRANSPARENT);
        cardList.setVisibility(View.VISIBLE);
    }

    private void bindCardList(CardSlider slider) {
        state = STATE_CARDS;
        slider.setPromoCardSliderListener(listener);
        if (savedState != null) {
            slider.restoreState(savedState);
        }
        cardListRef = new WeakReference<>(slider);
    }

    /**
     * Resumes playback when active, pauses it otherwise
     */
    public final void setPlaybackActive(boolean active) {
        PromoCardController controller = this.controller;
        if (controller != null) {
            if (active) {
                controller.resumePlayback();
            } else {
                controller.pausePlayback();
            }
        }
    }

    private void clearClickListeners(@NonNull View view) {
        if (view instanceof ViewGroup) {
            // recycler views and ad views keep their listeners
            if (!(view instanceof RecyclerView) && !(view instanceof NativeAdView)) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    View v = group.getChildAt(i);
                    if (v != null) {
                        clearClickListeners(v);
                    }
                }
                // A group's own listener is cleared after its children's.
                group.setOnClickListener(null);
            }
        } else {
            view.setOnClickListener(null);
        }
    }

    public final void unregisterViews() {
        // Playback stops, but the controller is kept for the next binding.
        stopPlayback();

        WeakReference<CardSlider> cardListRef = this.cardListRef;
        if (cardListRef != null) {
            CardSlider cardList = cardListRef.get();
            if (cardList != null) {
                cardList.setPromoCardSliderListener(null);
                // The state is read after the listener is detached and before the slider is
                // released.
                savedState = cardList.getState();
                cardList.release();
            }
            this.cardListRef = null;
        }

        WeakReference<NativeAdView> adViewRef = this.adViewRef;
        if (adViewRef != null) {
            NativeAdView adView = adViewRef.get();
            if (adView != null) {
                ImageData imageData = promoAd.getImageData();
                AdImageView imageView = (AdImageView) adView.getImageView();
                if (imageData != null) {
                    ImageHelper.cancelLoading(imageData, imageView);
                }

                // Returns the ad view to an empty placeholder: hidden progress and play button, no
                // image, zero size, no listener, grey background.
                adView.getProgressBarView().setVisibility(View.GONE);
                adView.getPlayButtonView().setVisibility(View.GONE);
                imageView.setImageData(null);
                adView.setImageSize(0, 0);
                adView.setOnClickListener(null);

                adView.setBackgroundColor(0xFFEEEEEE);

                CardListView cardList = findCardList(adView);
                if (cardList != null) {
                    cardList.release();
                    cardList.setVisibility(View.GONE);
                }
            }
            this.adViewRef = null;
        }

        HashSet<WeakReference<View>> clickableViews = this.clickableViews;
        // With a clickable list only those views are cleared; otherwise the whole registered tree
        // is walked.
        if (clickableViews != null) {
            for (WeakReference<View> vRef : clickableViews) {
                if (vRef != null) {
                    View v = vRef.get();
                    if (v != null) {
                        v.setOnClickListener(null);
                    }
                }
            }
            this.clickableViews = null;
        } else {
            WeakReference<View> viewRef = this.viewRef;
            if (viewRef != null) {
                View v = viewRef.get();
                if (v != null) {
                    clearClickListeners(v);
                }
            }
        }

        WeakReference<View> viewRef = this.viewRef;
        if (viewRef != null) {
            viewRef.clear();
            this.viewRef = null;
        }

        // The next registerView starts over; the video state stays with the kept controller.
        if (state != STATE_VIDEO) {
            state = STATE_DEFAULT;
        }
        clickableOverride = false;
    }

    public final void registerView(View view, List<View> clickableViews) {
        // A null list means default wiring; an empty list still counts as given, so no view in the
        // tree gets the listener.
        if (clickableViews != null) {
            HashSet<WeakReference<View>> references = new HashSet<>();
            this.clickableViews = references;
            for (View clickableView : clickableViews) {
                references.add(new WeakReference<>(clickableView));
                // A NativeAdView is not wired here; clickableOverride makes bindAdView and
                // setupCardSlider enable it later.
                if (clickableView instanceof NativeAdView) {
                    clickableOverride = true;
                } else {
                    clickableView.setOnClickListener(listener);
                }
            }
        }
        viewRef = new WeakReference<>(view);
        bindView(view);
    }

    public final int getState() {
        return state;
    }

    /**
     * Returns 1 if at least 60% of the registered view is visible, 0 if not, or -1 if no view is registered
     */
    public final int getViewability() {
        WeakReference<View> viewRef = this.viewRef;
        View adView = null;
        if (viewRef != null) {
            adView = viewRef.get();
        }
        if (adView == null)
            return -1;

        if (adView.getVisibility() != View.VISIBLE || adView.getParent() == null) {
            return 0;
        }
        // A view under half opacity counts as not visible whatever its area.
        if (adView.getAlpha() < 0.5f)
            return 0;

        Rect rect = new Rect();
        if (adView.getGlobalVisibleRect(rect)) {
            // Example: a 400x300 view with 400x200 on screen gives 80000 against 0.6 × 120000 =
            // 72000, so 1; with 400x150 visible, 60000 falls short and the result is 0.
            double vArea = rect.width() * rect.height();
            double tArea = adView.getWidth() * adView.getHeight();
            if (vArea >= tArea * 0.6f)
                return 1;
        }

        return 0;
    }

    /**
     * Stops playback of the current controller
     */
    public final void stopPlayback() {
        PromoCardController controller = this.controller;
        if (controller != null) {
            controller.stop();
        }
    }

    public final Context getContext() {
        WeakReference<View> viewRef = this.viewRef;
        if (viewRef == null)
            return null;

        View v = viewRef.get();
        if (v == null)
            return null;

        return v.getContext();
    }

    public final int[] getVisibleCardNumbers() {
        // Cards come from the CardSliderView in STATE_CARDS or the internal CardListView in
        // STATE_CARDS_INT; any other state or a collected view gives null.
        if (state == STATE_CARDS) {
            WeakReference<CardSlider> cardListRef = this.cardListRef;
            if (cardListRef != null) {
                CardSlider cardList = cardListRef.get();
                if (cardList != null) {
                    return cardList.getVisibleCardNumbers();
                }
            }
        } else if (state == STATE_CARDS_INT) {
            WeakReference<NativeAdView> adViewRef = this.adViewRef;
            if (adViewRef != null) {
                NativeAdView adView = adViewRef.get();
                if (adView != null) {
                    CardListView cardList = findCardList(adView);
                    if (cardList != null) {
                        return cardList.getVisibleCardNumbers();
                    }
                }
            }
        }
        return null;
    }

    /**
     * One object serves as view click, slide and card slider listener, which is why the same
     * instance is handed to every binding.
     */
    public interface NativeClickListener extends View.OnClickListener,
            PromoCardController.SlideListener,
            CardSlider.Listener {
    }
}
