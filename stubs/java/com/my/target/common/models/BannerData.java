package com.my.target.common.models;

/**
 * Stands in for myTarget's video data: the video file (a path or URL), its size and duration in
 * seconds.
 */
public final class BannerData {
	private final String url;
	private final int width;
	private final int height;
	private final float duration;

	public BannerData(String url, int width, int height, float duration) {
		this.url = url;
		this.width = width;
		this.height = height;
		this.duration = duration;
	}

	public String getUrl() {
		return url;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public float getDuration() {
		return duration;
	}
}
