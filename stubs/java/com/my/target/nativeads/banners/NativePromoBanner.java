package com.my.target.nativeads.banners;

import com.my.target.AdObject;
import com.my.target.common.models.ImageData;

/**
 * Stands in for myTarget's native banner, read from the loaded ad; the navigation type is "store"
 * or "web".
 */
public final class NativePromoBanner {
	private final AdObject ad;

	public NativePromoBanner(AdObject ad) {
		this.ad = ad;
	}

	public String getDomain() {
		return ad.domain;
	}

	public String getAgeRestrictions() {
		return ad.getAgeRestrictions();
	}

	public String getCtaText() {
		return ad.ctaText;
	}

	public String getDescription() {
		return ad.description;
	}

	public ImageData getIcon() {
		return ad.getIcon();
	}

	public ImageData getImage() {
		return ad.getImageData();
	}

	public String getNavigationType() {
		return ad.navigationType;
	}

	public float getRating() {
		return ad.getRating();
	}

	public String getCategory() {
		return ad.category;
	}

	public String getTitle() {
		return ad.title;
	}
}
