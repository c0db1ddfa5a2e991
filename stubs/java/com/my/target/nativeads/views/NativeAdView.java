package com.my.target.nativeads.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.my.target.AdImageView;

/**
 * Stand-in for myTarget's public native ad view, which an app puts in its ad layout: the ad's image
 * (sized to the image), a progress bar and a play button over it, both hidden until a video uses
 * them.
 */
public class NativeAdView extends FrameLayout {
	private final AdImageView imageView;
	private final ProgressBar progressBar;
	private final Button playButton;

	public NativeAdView(Context context) {
		super(context);
		imageView = new AdImageView(context);
		progressBar = new ProgressBar(context);
		playButton = new Button(context);
		playButton.setText("Play");
		progressBar.setVisibility(View.GONE);
		playButton.setVisibility(View.GONE);
		addView(imageView, new LayoutParams(0, 0, Gravity.CENTER));
		addView(progressBar, new LayoutParams(-2, -2, Gravity.CENTER));
		addView(playButton, new LayoutParams(-2, -2, Gravity.CENTER));
	}

	public ImageView getImageView() {
		return imageView;
	}

	public View getProgressBarView() {
		return progressBar;
	}

	public View getPlayButtonView() {
		return playButton;
	}

	/** In pixels; 0 hides the image. */
	public void setImageSize(int width, int height) {
		imageView.setLayoutParams(new LayoutParams(width, height, Gravity.CENTER));
	}
}
