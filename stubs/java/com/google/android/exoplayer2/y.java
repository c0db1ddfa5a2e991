package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.TextureView;

import com.google.android.exoplayer2.source.k;

import java.util.ArrayList;

/**
 * Stand-in for ExoPlayer's SimpleExoPlayer (obfuscated name). It decodes nothing: a prepared source
 * whose file exists is ready at once, its position moves with SystemClock while it plays, and it
 * ends after the source's duration. A missing file is reported as an error. States: 1 idle,
 * 3 ready, 4 ended. Listeners hear of changes on the main looper, as they stand when it gets to them.
 */
public final class y {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ArrayList<r.a_2> listeners = new ArrayList<>();
	private final Runnable end = new Runnable() {
		@Override
		public void run() {
			position = source.durationMs;
			setState(4);
		}
	};
	/** Reports the state as it is when the looper gets to it, once per change. */
	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			if (state == reportedState && playWhenReady == reportedPlay) return;
			reportedState = state;
			reportedPlay = playWhenReady;
			for (r.a_2 l : new ArrayList<>(listeners)) l.s(playWhenReady, state);
		}
	};
	private int reportedState = 1;
	private boolean reportedPlay;
	private k source;
	private int state = 1;
	private boolean playWhenReady;
	private float volume = 1f;
	private long position;
	private long since;

	public void i(r.a_2 listener) {
		listeners.add(listener);
	}

	public void k(r.a_2 listener) {
		listeners.remove(listener);
	}

	public void P(TextureView view) {
	}

	public void K(k source) {
		b(source, true, true);
	}

	public void b(final k source, boolean resetPosition, boolean resetState) {
		this.source = source;
		if (resetPosition) position = 0;
		if (!source.file.isFile()) {
			handler.removeCallbacks(end);
			state = 1;
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (r.a_2 l : new ArrayList<>(listeners)) l.l(new ExoPlaybackException("Source error: " + source.file));
				}
			});
			return;
		}
		setState(3);
	}

	public void m(boolean playWhenReady) {
		position = getCurrentPosition();
		this.playWhenReady = playWhenReady;
		if (state == 3) setState(3);
	}

	public void c(long position) {
		this.position = Math.max(0, Math.min(position, getDuration()));
		if (state == 4) state = 3;
		if (state == 3) setState(3);
	}

	public void Q(float volume) {
		this.volume = volume;
	}

	public float J() {
		return volume;
	}

	public void R() {
		position = getCurrentPosition();
		if (state != 1) setState(1);
	}

	public void a() {
		handler.removeCallbacksAndMessages(null);
		state = reportedState = 1;
		source = null;
	}

	public long getDuration() {
		return source == null ? 0 : source.durationMs;
	}

	public long getCurrentPosition() {
		if (state == 3 && playWhenReady) {
			return Math.min(getDuration(), position + SystemClock.uptimeMillis() - since);
		}
		return position;
	}

	private void setState(int newState) {
		handler.removeCallbacks(end);
		state = newState;
		since = SystemClock.uptimeMillis();
		if (state == 3 && playWhenReady) handler.postDelayed(end, getDuration() - position);
		handler.post(report);
	}
}
