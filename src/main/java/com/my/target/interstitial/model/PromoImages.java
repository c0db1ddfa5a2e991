/*
 * Extends the promo settings with a main image, an icon and two ordered image lists. Both lists
 * only grow through the add methods and are returned as new copies, so callers can't change them.
 * The single images are replaced by the setters and may be null. PromoCard reads the icon and the
 * image when it builds its view.
 */
package com.my.target.interstitial.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.my.target.common.models.ImageData;

import java.util.ArrayList;
import java.util.List;

public final class PromoImages extends PromoBase {

    @Nullable
    private ImageData image;
    @Nullable
    private ImageData icon;

    @NonNull
    private final List<ImageData> images = new ArrayList<>();

    @NonNull
    private final List<ImageData> extraImages = new ArrayList<>();

    private PromoImages() {
    }

    @NonNull
    public static PromoImages create() {
        return new PromoImages();
    }

    /**
     * Appends without checking for duplicates.
     */
    public void addExtraImage(@NonNull ImageData image) {
        extraImages.add(image);
    }

    public void addImage(@NonNull ImageData image) {
        images.add(image);
    }

    @SuppressWarnings("WeakerAccess")
    @NonNull
    public List<ImageData> getExtraImages() {
        return new ArrayList<>(extraImages);
    }

    @Nullable
    public ImageData getIcon() {
        return icon;
    }

    @Nullable
    public ImageData getImage() {
        return image;
    }

    @NonNull
    public List<ImageData> getImages() {
        return new ArrayList<>(images);
    }

    public void setIcon(@Nullable ImageData icon) {
        this.icon = icon;
    }

    public void setImage(@Nullable ImageData image) {
        this.image = image;
    }
}
