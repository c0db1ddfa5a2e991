/*
 * Adds an optional text label to the shared promo settings. Instances come only from create(), and
 * the label starts as null.
 */
package com.my.target.interstitial.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class PromoText extends PromoBase {

    @Nullable
    private String label;

    private PromoText() {
    }

    @NonNull
    public static PromoText create() {
        return new PromoText();
    }

    @Nullable
    public String getLabel() {
        return label;
    }

    public void setLabel(@Nullable String label) {
        this.label = label;
    }
}
