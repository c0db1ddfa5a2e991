/*
 * Holds the playback and media settings shared by the promo models, on top of the AdObject fields.
 * Each new instance starts with the PROMO ad config, autoplay and sound on, a zero duration and no
 * media. The setters store values without checks, so any float, even a negative one, is kept as
 * given.
 */
package com.my.target.interstitial.model;

import androidx.annotation.Nullable;

import com.my.target.AdConfig;
import com.my.target.AdObject;
import com.my.target.common.models.ImageData;

public abstract class PromoBase extends AdObject {

    private boolean autoPlay = true;
    private boolean soundEnabled = true;
    private float duration;

    @Nullable
    private ImageData media;

    @SuppressWarnings("WeakerAccess")
    protected PromoBase() {
        this.adConfig = AdConfig.PROMO;
    }

    public float getDuration() {
        return duration;
    }

    @Nullable
    public ImageData getMedia() {
        return media;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public void setMedia(@Nullable ImageData media) {
        this.media = media;
    }

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }
}
