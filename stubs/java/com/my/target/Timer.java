package com.my.target;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/** Stand-in for myTarget's timer: runs each scheduled task every period ms on the main looper until cancelled. */
public final class Timer {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final HashMap<Runnable, Runnable> ticks = new HashMap<>();
	private final long period;

	private Timer(long period) {
		this.period = period;
	}

	public static Timer create(long period) {
		return new Timer(period);
	}

	public void schedule(final Runnable task) {
		cancel(task);
		Runnable tick = new Runnable() {
			@Override
			public void run() {
				task.run();
				handler.postDelayed(this, period);
			}
		};
		ticks.put(task, tick);
		handler.postDelayed(tick, period);
	}

	public void cancel(Runnable task) {
		Runnable tick = ticks.remove(task);
		if (tick != null) handler.removeCallbacks(tick);
	}
}
