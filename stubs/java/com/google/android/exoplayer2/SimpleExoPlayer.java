package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.TextureView;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.ArrayList;

/**
 * Stand-in for ExoPlayer's SimpleExoPlayer. It decodes nothing: a prepared source whose file exists
 * is ready at once, its position moves with SystemClock while it plays, and it ends after the
 * source's duration. A missing file is reported as an error. Listeners hear of changes on the main
 * looper, as they stand when it gets to them.
 */
public final class SimpleExoPlayer {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ArrayList<Player.EventListener> listeners = new ArrayList<>();
	private final Runnable end = new Runnable() {
		@Override
		public void run() {
			position = source.durationMs;
			setState(Player.STATE_ENDED);
		}
	};
	/** Reports the state as it is when the looper gets to it, once per change. */
	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			if (state == reportedState && playWhenReady == reportedPlay) return;
			reportedState = state;
			reportedPlay = playWhenReady;
			for (Player.EventListener l : new ArrayList<>(listeners)) l.onPlayerStateChanged(playWhenReady, state);
		}
	};
	private int reportedState = Player.STATE_IDLE;
	private boolean reportedPlay;
	private MediaSource source;
	private int state = Player.STATE_IDLE;
	private boolean playWhenReady;
	private float volume = 1f;
	private long position;
	private long since;

	public void addListener(Player.EventListener listener) {
		listeners.add(listener);
	}

	public void removeListener(Player.EventListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Draws nothing on the view, unlike ExoPlayer, which renders video frames to it.
	 */
	public void setVideoTextureView(TextureView view) {
	}

	public void prepare(MediaSource source) {
		prepare(source, true, true);
	}

	public void prepare(final MediaSource source, boolean resetPosition, boolean resetState) {
		this.source = source;
		if (resetPosition) position = 0;
		if (!source.file.isFile()) {
			handler.removeCallbacks(end);
			state = Player.STATE_IDLE;
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (Player.EventListener l : new ArrayList<>(listeners)) l.onPlayerError(new ExoPlaybackException("Source error: " + source.file));
				}
			});
			return;
		}
		// Goes straight to READY; ExoPlayer passes through STATE_BUFFERING (2) first, which this
		// stub never reports.
		setState(Player.STATE_READY);
	}

	public void setPlayWhenReady(boolean playWhenReady) {
		position = getCurrentPosition();
		this.playWhenReady = playWhenReady;
		if (state == Player.STATE_READY) setState(Player.STATE_READY);
	}

	public void seekTo(long position) {
		this.position = Math.max(0, Math.min(position, getDuration()));
		if (state == Player.STATE_ENDED) state = Player.STATE_READY;
		if (state == Player.STATE_READY) setState(Player.STATE_READY);
	}

	public void setVolume(float volume) {
		this.volume = volume;
	}

	public float getVolume() {
		return volume;
	}

	public void stop() {
		position = getCurrentPosition();
		if (state != Player.STATE_IDLE) setState(Player.STATE_IDLE);
	}

	public void release() {
		handler.removeCallbacksAndMessages(null);
		state = reportedState = Player.STATE_IDLE;
		source = null;
	}

	public long getDuration() {
		return source == null ? 0 : source.durationMs;
	}

	public long getCurrentPosition() {
		if (state == Player.STATE_READY && playWhenReady) {
			return Math.min(getDuration(), position + SystemClock.uptimeMillis() - since);
		}
		return position;
	}

	private void setState(int newState) {
		handler.removeCallbacks(end);
		state = newState;
		since = SystemClock.uptimeMillis();
		if (state == Player.STATE_READY && playWhenReady) handler.postDelayed(end, getDuration() - position);
		handler.post(report);
	}
}
