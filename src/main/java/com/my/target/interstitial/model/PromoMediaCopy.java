/*
 * Builds a card-level ad object by copying the shared AdObject fields of a promo, so a card in
 * PromoCardSet can be clicked and tracked as its own ad.
 */
package com.my.target.interstitial.model;

import androidx.annotation.NonNull;

import com.my.target.AdConfig;
import com.my.target.AdObject;

public final class PromoMediaCopy extends AdObject {

    private PromoMediaCopy() {
        // Set to PROMO here, but copyFrom overwrites it with the source's config.
        this.adConfig = AdConfig.PROMO;
    }

    @NonNull
    public static PromoMediaCopy copyFrom(@NonNull PromoBase source) {
        final PromoMediaCopy promo = new PromoMediaCopy();

        promo.id = source.id;
        promo.type = source.type;
        promo.trackingLink = source.trackingLink;
        promo.url = source.url;
        promo.deeplink = source.deeplink;
        promo.bundleId = source.bundleId;
        promo.urlScheme = source.urlScheme;
        promo.navigationType = source.navigationType;
        promo.adConfig = source.adConfig;
        promo.title = source.title;
        promo.description = source.description;
        promo.ctaText = source.ctaText;
        promo.domain = source.domain;
        promo.category = source.category;

        return promo;
    }

}
