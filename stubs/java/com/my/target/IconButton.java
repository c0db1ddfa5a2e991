package com.my.target;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageButton;

/** Stand-in for myTarget's icon button: an ImageButton showing a bitmap. */
public class IconButton extends ImageButton {
	public IconButton(Context context) {
		super(context);
	}

	/** scaled fits the bitmap into the button; otherwise it keeps its own size, centred. */
	public void setBitmap(Bitmap bitmap, boolean scaled) {
		setScaleType(scaled ? ScaleType.FIT_CENTER : ScaleType.CENTER);
		setImageBitmap(bitmap);
	}
}
