package com.selnedor.game;

import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.Choreographer;

/**
 * Paces the GL surface on the display's frame callbacks: on its own looper thread it asks for one
 * render per vsync, unless rendering is paused.
 */
public class ChoreographerThread extends Thread implements Choreographer.FrameCallback {
	private final GLSurfaceView m_view;
	private volatile boolean m_paused = false;

	public ChoreographerThread(GLSurfaceView view) {
		super("ChoreographerThread");
		m_view = view;
	}

	@Override
	public synchronized void start() {
		// Frames are drawn only when asked for, once per display frame.
		m_view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		super.start();
	}

	@Override
	public void run() {
		// Choreographer.getInstance needs a looper on this thread. The frame callbacks then arrive
		// here.
		Looper.prepare();
		Choreographer.getInstance().postFrameCallback(this);
		Looper.loop();
	}

	@Override
	public void doFrame(long frameTimeNanos) {
		if(!m_paused)
			m_view.requestRender();
		// Posted again even while paused, so resumeRendering needs no new post.
		Choreographer.getInstance().postFrameCallback(this);
	}

	public void pauseRendering() {
		m_paused = true;
	}

	public void resumeRendering() {
		m_paused = false;
		// Draws one frame at once instead of waiting for the next vsync.
		m_view.requestRender();
	}
}
