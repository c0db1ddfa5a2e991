package com.selnedor.game;

/** Draws one frame on the GL thread; false while the game is still initialising. */
public interface IFramePainter {
	/**
	 * Runs on the GL thread. GameRenderer ignores the result.
	 */
	boolean drawFrame();
}
