/*
 * A mutable record, built through create and the setters, that holds a base URL, a JSON payload
 * and an optional promo object. PromoBanner.setup reads the payload and base URL back to load its
 * web view.
 */
package com.my.target.promo.model.section;

import com.my.target.MetricCollection;
import com.my.target.interstitial.model.PromoBase;

import org.json.JSONObject;

public final class EventSink extends MetricCollection  {
    private String baseUrl;
    private JSONObject payload;
    private PromoBase promo;

    private EventSink() {
        super();
    }

    public static EventSink create() {
        return new EventSink();
    }

    @Override
    public final int getType() {
        // The type is 1 once a non-null promo has been set and 0 otherwise, so passing null to
        // setPromo turns it back to 0.
        return this.promo == null? 0 : 1;
    }

    public final void setPromo(PromoBase promoBase) {
        this.promo = promoBase;
    }

    public final String getBaseUrl() {
        return this.baseUrl;
    }

    public final JSONObject getPayload() {
        return this.payload;
    }

    public final PromoBase getPromo() {
        return this.promo;
    }

    public final void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public final void setPayload(JSONObject payload) {
        this.payload = payload;
    }
}
