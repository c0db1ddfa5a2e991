/*
 * Groups slots that are built from AdObjects under one optional banner source. Slots are appended
 * in call order through addSlot. getSlots returns a new ArrayList on each call, so editing the
 * returned list never changes the group.
 */
package com.my.target.interstitial.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.my.target.AdObject;
import com.my.target.BannerHolder;
import com.my.target.common.models.BannerData;

import java.util.ArrayList;
import java.util.List;

public final class PromoGroup extends AdObject {

    @NonNull
    private final List<PromoSlot> slots = new ArrayList<>();

    /**
     * Stays null unless it is set, and setting it to null is accepted.
     */
    @Nullable
    private BannerHolder<BannerData> bannerSource;

    private PromoGroup() {
    }

    @NonNull
    public static PromoGroup create() {
        return new PromoGroup();
    }

    public void addSlot(@NonNull PromoSlot slot) {
        this.slots.add(slot);
    }

    @NonNull
    public List<PromoSlot> getSlots() {
        return new ArrayList<>(this.slots);
    }

    @Nullable
    public BannerHolder<BannerData> getBannerSource() {
        return bannerSource;
    }

    public void setBannerSource(@Nullable BannerHolder<BannerData> bannerSource) {
        this.bannerSource = bannerSource;
    }
}
