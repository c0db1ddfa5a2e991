package com.my.target;

import android.content.Context;
import android.widget.ImageView;

import com.my.target.common.models.ImageData;

/** Stand-in for myTarget's ad image view: an ImageView that shows an ImageData's loaded bitmap. */
public class AdImageView extends ImageView {
	public AdImageView(Context context) {
		super(context);
	}

	/** null clears the image. */
	public void setImageData(ImageData data) {
		setImageBitmap(data == null ? null : data.getBitmap());
	}
}
