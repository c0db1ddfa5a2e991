package com.my.target.common.models;

import android.graphics.Bitmap;

/** Stands in for myTarget's image data: the image file, its size and, once loaded, its bitmap. */
public final class ImageData {
	private final String url;
	private int width;
	private int height;
	private volatile Bitmap bitmap;

	public ImageData(String url, int width, int height) {
		this.url = url;
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public Bitmap getBitmap() {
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
