package com.my.target.common.models;

import android.graphics.Bitmap;

import com.my.target.g;

/**
 * Stands in for myTarget's image data under the SDK's own name: the same object the game sees as
 * com.my.target.g.
 */
public final class ImageData extends g {
	public ImageData(String url, int width, int height) {
		super(url, width, height);
	}

	public int getWidth() {
		return d();
	}

	public int getHeight() {
		return b();
	}

	public Bitmap getBitmap() {
		return h();
	}
}
