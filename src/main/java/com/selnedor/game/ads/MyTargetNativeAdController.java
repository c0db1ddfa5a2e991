/*
 * Loads one myTarget native ad for a placement, screens it with the game's filter and publishes it
 * as a NativeAdInfo. requestAd clears the current ad and starts a background load. onLoad then
 * stamps the load time and starts NativeAdLoadedProcessingAsyncTask, which filters and converts
 * the ad off the main thread and stores the result under syncLock on the UI thread. getInfo
 * returns that info after attaching a fresh host view registered with the SDK. isAdReady reports
 * readiness until the ad is 30 minutes old, then reloads. Clicks and failed loads go to
 * MyTargetSDKSupport.
 */
package com.selnedor.game.ads;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.my.target.common.models.ImageData;
import com.my.target.nativeads.NativeAd;
import com.my.target.nativeads.banners.NativePromoBanner;
import com.selnedor.game.shared.GameActivityBase;
import com.selnedor.game.shared.RuntimeConfiguration;
import com.selnedor.game.util.ImageBuffer;

import java.util.ArrayList;

public class MyTargetNativeAdController extends MyTargetAdController {
    public static final double AD_EXPIRATION_TIME_MILLIS_THRESHOLD = (30 * 60 * 1000); // 30 minutes.

    private static final String TAG = MyTargetNativeAdController.class.getName();
    /**
     * Size limits passed to ImageBuffer.convert for every image: 128 and, because
     * PROVIDER_MYTARGET is not the Google constant, 1024.
     */
    private static final int MIN_SIZE_THRESHOLD = NativeAdInfo.getMinNativeBannerImageSize();
    private static final int MAX_SIZE_THRESHOLD = NativeAdInfo.getMaxNativeBannerImageSize(NativeAdInfo.PROVIDER_MYTARGET);

    private NativeAd nativeAd = null;

    /**
     * Published ad, replaced only in onPostExecute and cleared by invalidate; getInfo reads it
     * under syncLock.
     */
    private NativeAdInfo m_native_ad_info = null;
    private boolean m_is_ad_ready = false;
    /**
     * Wall-clock time of the SDK's onLoad, set before filtering, so an ad's age counts from the
     * SDK load rather than from publishing; 0 after cleanup.
     */
    private double m_native_ad_loaded_timestamp = 0;
    private Object syncLock = new Object();
    /**
     * When false, the banner image's width and height are passed to the filter; when true, zeros
     * are passed along with the flag itself.
     */
    private final boolean m_allow_vert_banners;

    public MyTargetNativeAdController(@NonNull MyTargetSDKSupport myTargetSDKSupport,
                                      int ad_type_identifier,
                                      boolean allow_vert_banners) {
        super(myTargetSDKSupport, ad_type_identifier);
        invalidate();
        m_allow_vert_banners = allow_vert_banners;

        // Any failure here is swallowed, which can leave nativeAd null; requestAd and the view
        // code check for that.
        try {
            nativeAd = new NativeAd(m_placement, m_mytarget_sdk_support.accessGameActivity());
            nativeAd.setListener(new NativeAd.NativeAdListener() {

                @Override
                public void onLoad(@Nullable NativeAd ad) {
                    // A null ad drops any published info so isAdReady turns false.
                    if (ad == null) {
                        invalidate();
                        return;
                    }

                    m_native_ad_loaded_timestamp = System.currentTimeMillis();
                    new NativeAdLoadedProcessingAsyncTask(ad).execute();
                }

                @Override
                public void onNoAd(String reason, NativeAd ad) {
                    // Passes the SDK's reason with this placement; MyTargetSDKSupport then reports
                    // only the placement to native code.
                    if (m_mytarget_sdk_support != null) {
                        m_mytarget_sdk_support.onError(reason, m_placement);
                    }
                }

                @Override
                public void onVideoComplete(NativeAd ad) {
                }

                @Override
                public void onClick(NativeAd ad) {
                    if (m_mytarget_sdk_support != null) {
                        m_mytarget_sdk_support.onAdClicked(m_placement);
                    }
                }

                @Override
                public void onShow(NativeAd ad) {
                }

                @Override
                public void onVideoPause(NativeAd ad) {
                }

                @Override
                public void onVideoPlay(NativeAd ad) {
                }
            });

            // Asks the SDK to fetch images itself; fillInfo reads the bitmaps, and a missing
            // bitmap just yields no icon or an empty images list.
            nativeAd.setAutoLoadImages(true);

        } catch (Throwable ignored) {
        }
    }

    /**
     * Builds one text from the banner's description, call-to-action, domain and title, separated
     * by spaces, adding age restrictions and category for store ads. It hands that text to the
     * activity's filter with provider "MT" and a minimum rating of 0. The returned reason is empty
     * when the ad is allowed; NativeAdLoadedProcessingAsyncTask drops ads with a non-empty reason
     * outside debug builds. A null ad yields an empty reason.
     */
    @NonNull
    private String checkIfAdIsAllowed(@Nullable NativeAd ad) {
        if (ad == null) {
            return "";
        }

        String title = "";
        int banner_width = 0;
        int banner_height = 0;
        try {
            final NativePromoBanner promoBanner = ad.getBanner();
            title += promoBanner.getDescription() + " ";
            title += promoBanner.getCtaText() + " ";
            title += promoBanner.getDomain() + " ";
            title += promoBanner.getTitle();

            final String navigation_type = promoBanner.getNavigationType();
            if (navigation_type.equals("store")) {
                title += " " + promoBanner.getAgeRestrictions() + " ";
                title += promoBanner.getCategory();
            }

            final ImageData header_promo_banner_image = promoBanner.getImage();
            if (!m_allow_vert_banners && (header_promo_banner_image != null)) {
                banner_width = header_promo_banner_image.getWidth();
                banner_height = header_promo_banner_image.getHeight();
            }

        } catch (Throwable ignored) {
            // Any exception while reading the banner empties the text that is checked.
            title = "";
            banner_height = 0;
        }

        final GameActivityBase gameActivity = m_mytarget_sdk_support.accessGameActivity();
        final String provider = "MT";
        final float min_advertiser_stars = 0f;
        return gameActivity.nativeCheckIfAdIsAllowed(title, banner_width, banner_height, min_advertiser_stars, m_allow_vert_banners, provider);
    }

    /**
     * Unlike invalidate, also resets the load time, so the expiry check in isAdReady starts over
     * with the next load.
     */
    private void cleanup() {
        invalidate();
        m_native_ad_loaded_timestamp = 0;
    }

    @Nullable
    private ImageBuffer convertToImageBuffer(@Nullable Bitmap bitmap, boolean allow_non_uniform_scaling) {
        if (bitmap == null) {
            return null;
        }

        return ImageBuffer.convert(bitmap, MIN_SIZE_THRESHOLD, MAX_SIZE_THRESHOLD, allow_non_uniform_scaling);
    }

    /**
     * Always returns a list, holding one buffer, or none when the bitmap is missing or convert
     * returns null.
     */
    @Nullable
    private ArrayList<ImageBuffer> convertToImageBufferList(@Nullable Bitmap bitmap, boolean allow_non_uniform_scaling) {
        final ArrayList<ImageBuffer> imageBufferArrayList = new ArrayList<>(1);

        final ImageBuffer imageBuffer = convertToImageBuffer(bitmap, allow_non_uniform_scaling);
        if (imageBuffer != null) {
            imageBufferArrayList.add(imageBuffer);
        }

        return imageBufferArrayList;
    }

    /**
     * Replaces this info's host view. On the UI thread it unregisters the SDK from any earlier
     * view and destroys the info's old bridge. It then adds a 1×1 LinearLayout at the left of the
     * activity content, wraps it in a new NativeAdViewBridge stored on the info, and registers it
     * with the SDK.
     */
    private void createAdView(@Nullable final NativeAdInfo native_ad_info) {
        if (native_ad_info == null) {
            return;
        }

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (nativeAd != null) {
                        nativeAd.unregisterView();
                    }

                    // The view from an earlier call for this info is removed with its bridge.
                    if (native_ad_info.ad_view_bridge != null) {
                        native_ad_info.ad_view_bridge.destroy();
                    }

                    final LinearLayout viewGroupAdView = new LinearLayout(m_mytarget_sdk_support.accessGameActivity());
                    {
                        native_ad_info.ad_view_bridge = new NativeAdViewBridge(m_mytarget_sdk_support.accessGameActivity(), viewGroupAdView);

                        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(1, 1, Gravity.LEFT);
                        viewGroupAdView.setLayoutParams(layoutParams);
                        viewGroupAdView.setBackgroundColor(0x0FF000);
                        viewGroupAdView.removeAllViews();
                        m_mytarget_sdk_support.accessGameActivity().addContentView(viewGroupAdView, layoutParams);
                    }

                    nativeAd.registerView(viewGroupAdView);

                } catch (Throwable ignored) {
                }

                // The notify sits outside the try so the waiting thread is woken even when
                // building the view fails; this refers to the runnable, the object waited on.
                synchronized (this) {
                    notify();
                }
            }
        };

        // Wait briefly for the UI thread to attach the view.
        synchronized (runnable) {
            // The monitor is held while posting, so the UI thread cannot reach notify until wait
            // has released it; the caller resumes on notify or after 500 ms, whichever comes
            // first.
            m_mytarget_sdk_support.accessGameActivity().runOnUiThread(runnable);

            try {
                runnable.wait(500);
            } catch (InterruptedException ignored) {
            }
        }
    }

    /**
     * Copies the banner's texts and images into a new NativeAdInfo tagged with the myTarget
     * provider and the filter reason. The icon is converted with non-uniform scaling disallowed
     * and banner images with it allowed. For store ads the rating becomes stars and the subtitle
     * joins age restrictions and category, e.g. "12+" and "Puzzle" give "12+, Puzzle". Any
     * exception returns null, which leaves the ad unpublished.
     */
    @Nullable
    private NativeAdInfo fillInfo(@Nullable NativeAd ad, @NonNull String filtered_out_reason) {
        if (ad == null) {
            return null;
        }

        try {
            final NativePromoBanner nativePromoBanner = ad.getBanner();

            final NativeAdInfo native_ad_info = new NativeAdInfo();
            native_ad_info.provider = NativeAdInfo.PROVIDER_MYTARGET;
            native_ad_info.filtered_out_reason = filtered_out_reason;

            native_ad_info.title = nativePromoBanner.getTitle();
            native_ad_info.body = nativePromoBanner.getDescription();
            native_ad_info.call_to_action = nativePromoBanner.getCtaText();
            native_ad_info.social_context = nativePromoBanner.getDomain();

            // Icon.
            final ImageData icon_image = nativePromoBanner.getIcon();
            native_ad_info.icon = convertToImageBuffer(icon_image != null ? icon_image.getBitmap() : null, false);

            // Banner Images.
            final boolean allow_non_uniform_scaling = true;
            final ImageData header_promo_banner_image = nativePromoBanner.getImage();
            native_ad_info.images = convertToImageBufferList(header_promo_banner_image != null ? header_promo_banner_image.getBitmap() : null, allow_non_uniform_scaling);

            final String navigation_type = nativePromoBanner.getNavigationType();
            if (navigation_type.equals("store")) {
                native_ad_info.stars = nativePromoBanner.getRating();
                native_ad_info.subtitle = nativePromoBanner.getAgeRestrictions();

                String category_and_subcategory = nativePromoBanner.getCategory();
                if (category_and_subcategory != null) {
                    native_ad_info.subtitle += ", " + category_and_subcategory;
                }
            }

            return native_ad_info;

        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Leaves the load time alone; cleanup resets that too.
     */
    private void invalidate() {
        m_is_ad_ready = false;
        m_native_ad_info = null;
    }

    @Nullable
    public final NativeAdInfo getInfo() {
        // Each call builds and attaches a new host view for the current info, replacing the bridge
        // stored on it. The info is read once, so the view goes to the info that is returned.
        final NativeAdInfo native_ad_info;
        synchronized (syncLock) {
            native_ad_info = m_native_ad_info;
        }

        // Blocks the calling thread for up to 500 ms while the UI thread attaches the view.
        createAdView(native_ad_info);
        return native_ad_info;
    }

    /**
     * Ready only while an ad is published and no older than AD_EXPIRATION_TIME_MILLIS_THRESHOLD.
     * An older ad starts a reload and reports false; e.g. an ad loaded 31 minutes ago is 1,860,000
     * ms old, above 1,800,000, so it is reloaded.
     */
    @Override
    public boolean isAdReady() {
        try {
            if (!m_is_ad_ready) {
                return false;
            }

            final double now = System.currentTimeMillis();
            if ((now - m_native_ad_loaded_timestamp) > AD_EXPIRATION_TIME_MILLIS_THRESHOLD) {
                requestAd();
                return false;
            }

            return true;

        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Clears the current ad first, so isAdReady stays false until the new load is published; the
     * load runs on an AsyncTask background thread and its result arrives through the listener's
     * onLoad.
     */
    @Override
    public void requestAd() {
        cleanup();

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                if (MyTargetNativeAdController.this.nativeAd != null) {
                    try {
                        MyTargetNativeAdController.this.nativeAd.load();

                    } catch (Throwable ignored) {
                    }
                }
                return null;
            }

        }.execute();
    }

    @Override
    public void show() {
        // Native ads are displayed through getInfo().
    }

    @Override
    public void terminate() {
        // The view teardown is posted to the UI thread, but cleanup below runs at once, so the
        // posted code uses the info taken before it.
        final NativeAdInfo native_ad_info = m_native_ad_info;
        try {
            if (m_mytarget_sdk_support != null) {
                m_mytarget_sdk_support.accessGameActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (nativeAd != null) {
                            nativeAd.unregisterView();
                        }

                        if ((native_ad_info != null) && (native_ad_info.ad_view_bridge != null)) {
                            native_ad_info.ad_view_bridge.destroy();
                        }
                    }

                });
            }

        } catch (Throwable ignored) {
        }

        // Drops the published info and load time at once, so isAdReady is false right after
        // terminate.
        cleanup();
    }

    /**
     * Runs checkIfAdIsAllowed and fillInfo on a background thread, then publishes on the UI thread
     * under syncLock. Debug builds keep ads the filter rejects, with the reason recorded in
     * filtered_out_reason.
     */
    private class NativeAdLoadedProcessingAsyncTask extends AsyncTask<Void, Void, NativeAdInfo> {

        @NonNull
        private final NativeAd ad;


        public NativeAdLoadedProcessingAsyncTask(@NonNull NativeAd ad) {
            this.ad = ad;
        }

        @Override
        protected NativeAdInfo doInBackground(Void... params) {
            if (m_mytarget_sdk_support == null) {
                return null;
            }

            if (ad == null) {
                return null;
            }

            final String filtered_out_reason = checkIfAdIsAllowed(ad);
            if (!(filtered_out_reason.isEmpty()) && !(RuntimeConfiguration.IS_DEBUG)) {
                // Ad is explicitly prohibited to display.
                return null;
            }

            return fillInfo(ad, filtered_out_reason);
        }

        @Override
        protected void onPostExecute(@Nullable final NativeAdInfo native_ad_info) {
            synchronized (syncLock) {
                // A null result leaves no ad ready, and onAdLoaded is sent only for a published
                // ad.
                invalidate();
                m_native_ad_info = native_ad_info;
                m_is_ad_ready = (m_native_ad_info != null);

                if (m_is_ad_ready) {
                    m_mytarget_sdk_support.onAdLoaded(m_placement);
                }
            }
        }
    }
}
