/*
 * Creates a slot from a PromoGroup by copying its shared AdObject fields one by one. Fields
 * outside this list are not carried over, nor is anything specific to the group, such as its slots
 * or its banner source.
 */
package com.my.target.interstitial.model;

import androidx.annotation.NonNull;

import com.my.target.AdObject;

public final class PromoSlot extends AdObject {

    private PromoSlot() {
    }

    @NonNull
    public static PromoSlot copyFrom(@NonNull PromoGroup source) {
        final PromoSlot slot = new PromoSlot();

        slot.id = source.id;
        slot.type = source.type;
        slot.trackingLink = source.trackingLink;
        slot.url = source.url;
        slot.deeplink = source.deeplink;
        slot.bundleId = source.bundleId;
        slot.urlScheme = source.urlScheme;
        slot.navigationType = source.navigationType;
        slot.adConfig = source.adConfig;
        slot.title = source.title;
        slot.description = source.description;
        slot.ctaText = source.ctaText;
        slot.domain = source.domain;
        slot.category = source.category;

        return slot;
    }
}
