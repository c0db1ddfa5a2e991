/*
 * Defines an ad click event whose event name is always "onAdClick" and which carries the click URL
 * given at construction.
 */
package com.my.target;

public class AdClickEvent extends BaseEvent {

    private final String clickUrl;

    public AdClickEvent(String adContainerId, String adId, String clickUrl) {
        super("onAdClick");
        this.clickUrl = clickUrl;
    }

    public String getClickUrl() {
        // Returns the URL exactly as passed in, which may be null.
        return clickUrl;
    }
}
