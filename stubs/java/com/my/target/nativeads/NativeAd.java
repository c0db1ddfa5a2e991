package com.my.target.nativeads;

import android.content.Context;
import android.view.View;

import com.my.target.AdSource;
import com.my.target.ClickHandler;
import com.my.target.StatsTracker;
import com.my.target.interstitial.model.PromoGroup;
import com.my.target.interstitial.views.NativeViewBinder;
import com.my.target.nativeads.banners.NativePromoBanner;
import com.my.target.promo.model.section.PromoGroupCollection;

/**
 * Stands in for myTarget's native ad: setListener, setAutoLoadImages (load images with the ad),
 * load() from AdSource (onLoad or onNoAd on the main thread), getBanner(), registerView(view)
 * through the tree's NativeViewBinder (a click: the listener's onClick, ClickHandler and the ad's
 * "click" stats), unregisterView().
 */
public final class NativeAd {
	public interface NativeAdListener {
		void onLoad(NativeAd ad);

		void onNoAd(String reason, NativeAd ad);

		void onVideoComplete(NativeAd ad);

		void onClick(NativeAd ad);

		void onShow(NativeAd ad);

		void onVideoPause(NativeAd ad);

		void onVideoPlay(NativeAd ad);
	}

	private final int slotId;
	private final Context context;
	private NativeAdListener listener;
	private boolean loadImages;
	private volatile PromoGroup group;
	private NativeViewBinder binder;

	public NativeAd(int slotId, Context context) {
		this.slotId = slotId;
		this.context = context;
	}

	public void setListener(NativeAdListener listener) {
		this.listener = listener;
	}

	public void setAutoLoadImages(boolean loadImages) {
		this.loadImages = loadImages;
	}

	public void load() {
		AdSource.load(slotId, context, true, loadImages, (model, reason) -> {
			group = model == null ? null : ((PromoGroupCollection) model).getFirst();
			if (listener == null) return;
			if (group != null) listener.onLoad(this);
			else listener.onNoAd(reason, this);
		});
	}

	public NativePromoBanner getBanner() {
		PromoGroup ad = group;
		return ad == null ? null : new NativePromoBanner(ad);
	}

	/**
	 * In the myTarget SDK, showing the registered view calls the listener's onShow; in this stub
	 * the binder gets only a click listener, and nothing in the file calls onShow, onVideoPlay,
	 * onVideoPause or onVideoComplete.
	 */
	public void registerView(View view) {
		unregisterView();
		PromoGroup ad = group;
		if (ad == null) return;
		binder = NativeViewBinder.create(ad, new Clicks(ad));
		binder.registerView(view, null);
	}

	public void unregisterView() {
		if (binder != null) binder.unregisterViews();
		binder = null;
	}

	private final class Clicks implements NativeViewBinder.NativeClickListener {
		private final PromoGroup ad;

		Clicks(PromoGroup ad) {
			this.ad = ad;
		}

		@Override
		public void onClick(View v) {
			ClickHandler.getInstance().handleClick(ad, v.getContext());
			StatsTracker.sendStats(ad.getStats().getStatsByEvent("click"), v.getContext());
			if (listener != null) listener.onClick(NativeAd.this);
		}
	}
}
