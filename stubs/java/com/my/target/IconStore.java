package com.my.target;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

/** Stand-in for myTarget's built-in icons: a placeholder close icon, one solid grey circle. */
public final class IconStore {
	private final float density;

	private IconStore(Context context) {
		density = context.getResources().getDisplayMetrics().density;
	}

	public static IconStore getInstance(Context context) {
		return new IconStore(context);
	}

	/** size in dp. */
	public Drawable getIcon(int size) {
		ShapeDrawable icon = new ShapeDrawable(new OvalShape());
		icon.getPaint().setColor(Color.GRAY);
		icon.setIntrinsicWidth(Math.round(size * density));
		icon.setIntrinsicHeight(Math.round(size * density));
		return icon;
	}
}
