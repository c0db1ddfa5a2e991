package com.my.target;

/**
 * Stands in for myTarget's ad configuration: only the promo configuration the models use.
 */
public final class AdConfig {
	public static final AdConfig PROMO = new AdConfig();

	private AdConfig() {
	}
}
