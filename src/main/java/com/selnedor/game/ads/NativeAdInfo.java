/*
 * Holds one native ad's texts, rating, images and view bridges in public fields that the ad
 * controllers fill and the game reads, plus the image size limits shared by the providers.
 */
package com.selnedor.game.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selnedor.game.util.ImageBuffer;

import java.util.ArrayList;

public class NativeAdInfo {
    public static final String PROVIDER_FACEBOOK = "f";
    public static final String PROVIDER_GOOGLE = "g";
    public static final String PROVIDER_MYTARGET = "m";
    /**
     * Rating; the myTarget controller sets it only for store ads, otherwise it stays 0.
     */
    public float stars = 0f;
    public float video_aspect_x_to_y = 0f;
    public String body, price, title, subtitle, provider;
    public String call_to_action;
    public String social_context;
    public String filtered_out_reason;
    public NativeAdViewBridgeInterface ad_view_bridge, media_view_bridge;

    @Nullable
    public ImageBuffer icon;
    @Nullable
    public ArrayList<ImageBuffer> images;

    public NativeAdInfo() {
        body = null;
        price = null;
        title = null;
        subtitle = null;
        provider = null;
        call_to_action = null;
        social_context = null;
        filtered_out_reason = null;
        ad_view_bridge = null;
        media_view_bridge = null;
        icon = null;
        images = null;
    }

    /**
     * 512 for Google and 1024 for every other provider; the comparison uses ==, so only the
     * PROVIDER_GOOGLE constant itself selects 512.
     */
    public static int getMaxNativeBannerImageSize(@NonNull final String provider) {
        final int max_native_banner_image_size;
        if (provider == PROVIDER_GOOGLE) {
            max_native_banner_image_size = 512;

        } else {
            max_native_banner_image_size = 1024;
        }

        return max_native_banner_image_size;
    }

    public static int getMinNativeBannerImageSize() {
        return 128;
    }

    /**
     * Releases the icon and every image buffer through ImageBuffer.clear before dropping them. The
     * view bridges are only dropped, not destroyed, so their views stay attached unless destroy
     * was called on them.
     */
    public void clear() {
        stars = 0f;
        video_aspect_x_to_y = 0f;
        body = null;
        price = null;
        title = null;
        subtitle = null;
        provider = null;
        call_to_action = null;
        social_context = null;
        filtered_out_reason = null;
        ad_view_bridge = null;
        media_view_bridge = null;

        if (icon != null) {
            icon.clear();
            icon = null;
        }

        if (images != null) {
            for (@Nullable final ImageBuffer imageBuffer : images) {
                if (imageBuffer != null) {
                    imageBuffer.clear();
                }
            }

            images = null;
        }
    }
}
