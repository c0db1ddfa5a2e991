package com.my.target.ads;

import android.content.Context;

import com.my.target.AdSource;
import com.my.target.InlineAdData;
import com.my.target.Logger;
import com.my.target.interstitial.model.PromoCardSet;
import com.my.target.interstitial.promo.InterstitialEngine;
import com.my.target.promo.model.section.EventSink;

/**
 * Stands in for myTarget's fullscreen ad: load() asks AdSource for the slot's ad and tells the
 * listener onLoad or onNoAd; show() shows it in MyTargetActivity through the tree's
 * InterstitialEngine, showDialog() embedded in a dialog (InlineAdData).
 */
public final class InterstitialAd {
	public interface AdListener {
		void onLoad(InterstitialAd ad);

		void onNoAd(String reason, InterstitialAd ad);

		void onClick(InterstitialAd ad);

		void onDismiss(InterstitialAd ad);

		void onDisplay(InterstitialAd ad);

		void onVideoCompleted(InterstitialAd ad);
	}

	private final int slotId;
	private final Context context;
	private AdListener listener;
	private EventSink sink;

	public InterstitialAd(int slotId, Context context) {
		this.slotId = slotId;
		this.context = context;
	}

	public void setListener(AdListener listener) {
		this.listener = listener;
	}

	public AdListener getListener() {
		return listener;
	}

	public void load() {
		AdSource.load(slotId, context, false, true, (model, reason) -> {
			sink = (EventSink) model;
			if (listener == null) return;
			if (sink != null) listener.onLoad(this);
			else listener.onNoAd(reason, this);
		});
	}

	public void show() {
		InterstitialEngine engine = engine();
		if (engine != null) engine.show(context);
	}

	public void showDialog() {
		InterstitialEngine engine = engine();
		if (engine != null) new InlineAdData(engine, context).show();
	}

	private InterstitialEngine engine() {
		if (sink == null) {
			Logger.warn("InterstitialAd: no ad loaded");
			return null;
		}
		return InterstitialEngine.create(this, sink.getPromo(), sink);
	}

	public void destroy() {
		listener = null;
		sink = null;
	}

	public boolean isVideoAd() {
		return sink != null && sink.getPromo() instanceof PromoCardSet
				&& ((PromoCardSet) sink.getPromo()).getBannerSource() != null;
	}
}
