package com.my.target;

/**
 * Stands in for myTarget's holder of a media banner (the video of an ad) and its size.
 */
public final class BannerHolder<T> {
	private final T banner;
	private final int width;
	private final int height;

	public BannerHolder(T banner, int width, int height) {
		this.banner = banner;
		this.width = width;
		this.height = height;
	}

	public T getBanner() {
		return banner;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
