package com.my.target.interstitial.model;

import androidx.annotation.NonNull;

import com.my.target.AdObject;

/**
 * Ad object built only by copying fields from a PromoGroup.
 */
public final class PromoSlot extends AdObject {

    private PromoSlot() {
    }

    @NonNull
    public static PromoSlot copyFrom(@NonNull PromoGroup source) {
        final PromoSlot promoPage = new PromoSlot();

        promoPage.id = source.id;
        promoPage.type = source.type;
        promoPage.trackingLink = source.trackingLink;
        promoPage.url = source.url;
        promoPage.deeplink = source.deeplink;
        promoPage.bundleId = source.bundleId;
        promoPage.urlScheme = source.urlScheme;
        promoPage.navigationType = source.navigationType;
        promoPage.adConfig = source.adConfig;
        promoPage.title = source.title;
        promoPage.description = source.description;
        promoPage.ctaText = source.ctaText;
        promoPage.domain = source.domain;
        promoPage.category = source.category;

        return promoPage;
    }
}
