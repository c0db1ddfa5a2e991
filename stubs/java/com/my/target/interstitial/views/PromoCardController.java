package com.my.target.interstitial.views;

import android.view.TextureView;
import android.view.View;

import com.my.target.BannerHolder;
import com.my.target.VideoPlayer;
import com.my.target.common.models.BannerData;
import com.my.target.interstitial.model.PromoGroup;
import com.my.target.nativeads.views.NativeAdView;

/**
 * Stand-in for myTarget's native video controller. Bound to a NativeAdView, it plays the ad's
 * video muted over the image through VideoPlayer, with the view's progress bar while loading and
 * its play button when paused or ended. A click on the video goes to the slide listener, a click
 * elsewhere on the ad view to the click listener.
 */
public final class PromoCardController implements VideoPlayer.VideoPlayerListener {
	/** Hears of a click on the video. */
	public interface SlideListener extends View.OnClickListener {
	}

	private final BannerData video;
	private VideoPlayer player;
	private NativeAdView adView;
	private TextureView textureView;
	private View.OnClickListener clickListener;
	private SlideListener slideListener;

	public PromoCardController(PromoGroup promo, BannerHolder<BannerData> holder, BannerData video) {
		this.video = video;
	}

	public void setClickListener(View.OnClickListener listener) {
		clickListener = listener;
	}

	public void setSlideListener(SlideListener listener) {
		slideListener = listener;
	}

	public void setAdView(NativeAdView adView) {
		stop();
		this.adView = adView;
		adView.setOnClickListener(clickListener);
		if (player == null) {
			player = VideoPlayer.create(adView.getContext());
			player.setListener(this);
		}
		textureView = new TextureView(adView.getContext());
		textureView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (slideListener != null) slideListener.onClick(v);
			}
		});
		adView.addView(textureView, 1, adView.getImageView().getLayoutParams());
		adView.getPlayButtonView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resumePlayback();
			}
		});
		player.mute();
		player.play(video, textureView);
	}

	public void resumePlayback() {
		if (player == null || adView == null) return;
		if (player.isPaused()) player.resume();
		else if (!player.isStarted()) player.play(video, textureView);
	}

	public void pausePlayback() {
		if (player != null) player.pause();
	}

	/** Stops the video and takes it out of the ad view. */
	public void stop() {
		if (player == null || adView == null) return;
		player.stop();
		adView.removeView(textureView);
		adView = null;
	}

	private void controls(boolean progress, boolean play) {
		if (adView == null) return;
		adView.getProgressBarView().setVisibility(progress ? View.VISIBLE : View.GONE);
		adView.getPlayButtonView().setVisibility(play ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onVideoLoading() {
		controls(true, false);
	}

	@Override
	public void onVideoStarted() {
		controls(false, false);
	}

	@Override
	public void onVideoResumed() {
	}

	@Override
	public void onVideoPaused() {
		controls(false, true);
	}

	@Override
	public void onVideoCompleted() {
		controls(false, true);
	}

	@Override
	public void onVideoStopped() {
	}

	@Override
	public void onVideoError(String error) {
		controls(false, true);
	}

	@Override
	public void onVolumeChanged(float volume) {
	}

	@Override
	public void onVideoProgress(float position, float duration) {
	}
}
