package com.selnedor.game;

/** Told by ScreenReceiver when the screen is turned off. */
public interface IScreenOffReaction {
	/**
	 * Runs where ScreenReceiver.onReceive runs, usually the main thread.
	 */
	void onScreenOff();
}
