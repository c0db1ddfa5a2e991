package com.my.target.nativeads.banners;

import com.my.target.AdObject;
import com.my.target.g;

/**
 * Stands in for myTarget's native banner as the game sees it (obfuscated), read from the loaded
 * ad: j() title, d() description, c() call to action, a() domain, b() age restrictions, i()
 * category, g() navigation type ("store" or "web"), h() rating, e() icon, f() image.
 */
public final class NativePromoBanner {
	private final AdObject ad;

	public NativePromoBanner(AdObject ad) {
		this.ad = ad;
	}

	public String a() {
		return ad.domain;
	}

	public String b() {
		return ad.getAgeRestrictions();
	}

	public String c() {
		return ad.ctaText;
	}

	public String d() {
		return ad.description;
	}

	public g e() {
		return ad.getIcon();
	}

	public g f() {
		return ad.getImageData();
	}

	public String g() {
		return ad.navigationType;
	}

	public float h() {
		return ad.getRating();
	}

	public String i() {
		return ad.category;
	}

	public String j() {
		return ad.title;
	}
}
