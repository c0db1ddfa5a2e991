package com.selnedor.game;

import android.opengl.GLSurfaceView;

import com.selnedor.game.shared.GameActivityBaseCore;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GL surface's renderer. Each frame is drawn by the painter, which also initialises the
 * engine's GL on its first frame once the game data is in place (GameActivityBaseCore.drawFrame).
 */
public class GameRenderer implements GLSurfaceView.Renderer {
	private final GameActivityBaseCore m_activity;
	private final IFramePainter m_painter;

	public GameRenderer(GameActivityBaseCore activity, IFramePainter painter) {
		m_activity = activity;
		m_painter = painter;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Nothing to do: nativeInitGL runs on the first frame after the data is ready, and the EGL
		// context is preserved on pause.
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Before the first frame nativeInitGL takes the surface's size itself.
		if(m_activity.isReady())
			m_activity.nativeOnSizeChanged(width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// The result is ignored: a frame during initialisation simply draws nothing more.
		m_painter.drawFrame();
	}
}
