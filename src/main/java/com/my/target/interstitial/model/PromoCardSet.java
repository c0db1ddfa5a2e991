/*
 * Models a promo made of several cards, with a preview image, a main image, a position and an
 * optional banner source, plus colors for the background, text and buttons. Instances come only
 * from create(), and callers fill them through the setters and addCard. VideoPromo reads the
 * banner source and the inherited sound flag to decide whether a click closes the ad.
 */
package com.my.target.interstitial.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.my.target.BannerHolder;
import com.my.target.common.models.BannerData;
import com.my.target.common.models.ImageData;

import java.util.ArrayList;
import java.util.List;

public final class PromoCardSet extends PromoBase {

    /**
     * Colors are packed ints. These defaults hold until a setter replaces them, and the setters
     * accept any int.
     */
    private int backgroundColor = 0xFFFF6666;
    private int textColor = 0xFFFFFFFF;

    private int buttonColor = 0xFF00ABF2;
    private int buttonPressedColor = 0xFF0076A9;

    private int position;

    /**
     * Cards keep the order of the addCard calls and may repeat. Nothing here removes them.
     */
    @NonNull
    private final List<PromoMediaCopy> cards = new ArrayList<>();

    @Nullable
    private ImageData image;
    @Nullable
    private ImageData previewImage;

    @Nullable
    private BannerHolder<BannerData> bannerSource;

    private PromoCardSet() {
    }

    @NonNull
    public static PromoCardSet create() {
        return new PromoCardSet();
    }

    public void setImage(@Nullable ImageData image) {
        this.image = image;
    }

    public void setPreviewImage(@Nullable ImageData previewImage) {
        this.previewImage = previewImage;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setBannerSource(@Nullable BannerHolder<BannerData> bannerSource) {
        this.bannerSource = bannerSource;
    }

    public void addCard(@NonNull PromoMediaCopy promoCard) {
        this.cards.add(promoCard);
    }

    public int getButtonColor() {
        return buttonColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getButtonPressedColor() {
        return buttonPressedColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Returns the live list, not a copy, so the caller's changes alter this set's cards.
     * PromoGroup.getSlots and PromoImages.getImages return copies instead.
     */
    public List<PromoMediaCopy> getCards() {
        return cards;
    }

    @Nullable
    public ImageData getImage() {
        return image;
    }

    @Nullable
    public ImageData getPreviewImage() {
        return previewImage;
    }

    public int getPosition() {
        return position;
    }

    @Nullable
    public BannerHolder<BannerData> getBannerSource() {
        return bannerSource;
    }

    public void setButtonColor(int buttonColor) {
        this.buttonColor = buttonColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setButtonPressedColor(int buttonPressedColor) {
        this.buttonPressedColor = buttonPressedColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}
