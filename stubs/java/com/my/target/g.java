package com.my.target;

import android.graphics.Bitmap;

/**
 * Stands in for myTarget's image as the game sees it (obfuscated): d() width, b() height,
 * h() bitmap. The SDK's own name for it is common.models.ImageData, which extends this.
 */
public class g {
	private final String url;
	private int width;
	private int height;
	private volatile Bitmap bitmap;

	protected g(String url, int width, int height) {
		this.url = url;
		this.width = width;
		this.height = height;
	}

	public int d() {
		return width;
	}

	public int b() {
		return height;
	}

	public Bitmap h() {
		return bitmap;
	}

	/** The image file (a path). */
	public String getUrl() {
		return url;
	}

	/** Keeps the decoded image; a missing size is taken from it. */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		if (bitmap != null && (width <= 0 || height <= 0)) {
			width = bitmap.getWidth();
			height = bitmap.getHeight();
		}
	}
}
