package com.my.target;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.target.common.models.ImageData;

/**
 * Stand-in for myTarget's image promo view: the image filling the view, the icon at the top left,
 * the age label at the bottom left and a close button (showing the media, else a plain icon) at
 * the top right.
 */
public final class PromoView extends FrameLayout {
	private final ImageView imageView;
	private final ImageView iconView;
	private final TextView ageView;
	private final IconButton closeButton;

	public PromoView(Context context) {
		super(context);
		imageView = new ImageView(context);
		iconView = new ImageView(context);
		ageView = new TextView(context);
		closeButton = new IconButton(context);
		closeButton.setContentDescription("Close");
		addView(imageView, new LayoutParams(-1, -1));
		addView(iconView, new LayoutParams(-2, -2, Gravity.TOP | Gravity.LEFT));
		addView(ageView, new LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.LEFT));
		addView(closeButton, new LayoutParams(-2, -2, Gravity.TOP | Gravity.RIGHT));
	}

	public void setImages(ImageData icon, ImageData image, ImageData media) {
		iconView.setImageBitmap(icon == null ? null : icon.getBitmap());
		imageView.setImageBitmap(image == null ? null : image.getBitmap());
		closeButton.setBitmap(media != null && media.getBitmap() != null ? media.getBitmap()
				: ImageUtils.toBitmap(IconStore.getInstance(getContext()).getIcon(28)), false);
	}

	public void setAgeRestrictions(String ageRestrictions) {
		ageView.setText(ageRestrictions);
		ageView.setVisibility(ageRestrictions == null ? View.GONE : View.VISIBLE);
	}

	public ImageView getImageView() {
		return imageView;
	}

	public View getCloseButton() {
		return closeButton;
	}
}
