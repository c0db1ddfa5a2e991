package com.my.target;

import android.content.Context;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.my.target.common.models.BannerData;
import com.my.target.interstitial.model.PromoCardSet;
import com.my.target.interstitial.model.PromoMediaCopy;

/**
 * Stand-in for myTarget's video promo view. It plays the promo's video (its banner source) through
 * VideoPlayer, from the start when the promo autoplays, muted when sound is off or when embedded.
 * It shows the seconds left, a mute toggle, the call to action and a close button, which appears
 * after the promo's close delay in video time, at the end or on an error. A click on the video is a
 * click on the first card (else on the promo), the call to action a click on the promo.
 */
public final class PromoPlayer implements VideoPlayer.VideoPlayerListener {
	public interface PlayerListener {
		void onClose();

		void onClick(PromoMediaCopy card);

		void onVideoCompleted();

		void onBannerClick(PromoCardSet banner);
	}

	private final PromoCardSet promo;
	private final FrameLayout view;
	private final TextView timeView;
	private final Button muteButton;
	private final IconButton closeButton;
	private final VideoPlayer player;
	private PlayerListener listener;

	private PromoPlayer(final PromoCardSet promo, Context context) {
		this.promo = promo;
		view = new FrameLayout(context);
		TextureView textureView = new TextureView(context);
		timeView = new TextView(context);
		muteButton = new Button(context);
		Button ctaButton = new Button(context);
		closeButton = new IconButton(context);
		closeButton.setContentDescription("Close");
		closeButton.setBitmap(ImageUtils.toBitmap(IconStore.getInstance(context).getIcon(28)), false);
		closeButton.setVisibility(promo.getDuration() > 0 ? View.GONE : View.VISIBLE);
		ctaButton.setText(promo.ctaText);
		view.addView(textureView, new FrameLayout.LayoutParams(-1, -1));
		view.addView(timeView, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.LEFT));
		view.addView(closeButton, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.RIGHT));
		view.addView(muteButton, new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.LEFT));
		view.addView(ctaButton, new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.RIGHT));
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) listener.onClose();
			}
		});
		textureView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) listener.onClick(promo.getCards().isEmpty() ? PromoMediaCopy.copyFrom(promo) : promo.getCards().get(0));
			}
		});
		ctaButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) listener.onBannerClick(promo);
			}
		});
		muteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (player.isMuted()) player.unmute();
				else player.mute();
			}
		});
		player = VideoPlayer.create(context);
		player.setListener(this);
		if (promo.isSoundEnabled()) player.unmute();
		else player.mute();
		BannerHolder<BannerData> video = promo.getBannerSource();
		if (video == null) {
			closeButton.setVisibility(View.VISIBLE);
		} else if (promo.isAutoPlay()) {
			player.play(video.getBanner(), textureView);
		}
	}

	public static PromoPlayer create(PromoCardSet promo, Context context) {
		return new PromoPlayer(promo, context);
	}

	public void setEmbedded(boolean embedded) {
		if (embedded) player.mute();
	}

	public void setListener(PlayerListener listener) {
		this.listener = listener;
	}

	public View getView() {
		return view;
	}

	public boolean canClose() {
		return closeButton.getVisibility() == View.VISIBLE;
	}

	public void pause() {
		player.pause();
	}

	public void onPause() {
		player.pause();
	}

	public void resume() {
		if (player.isPaused()) player.resume();
	}

	public void destroy() {
		player.destroy();
	}

	@Override
	public void onVideoLoading() {
	}

	@Override
	public void onVideoStarted() {
	}

	@Override
	public void onVideoResumed() {
	}

	@Override
	public void onVideoPaused() {
	}

	@Override
	public void onVideoStopped() {
	}

	@Override
	public void onVideoCompleted() {
		closeButton.setVisibility(View.VISIBLE);
		if (listener != null) listener.onVideoCompleted();
	}

	@Override
	public void onVideoError(String error) {
		Logger.log("video error: " + error);
		closeButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onVolumeChanged(float volume) {
		muteButton.setText(volume == 0 ? "Unmute" : "Mute");
	}

	@Override
	public void onVideoProgress(float position, float duration) {
		timeView.setText(String.valueOf((int) Math.ceil(duration - position)));
		if (position >= promo.getDuration()) closeButton.setVisibility(View.VISIBLE);
	}
}
