package com.selnedor.game;

import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: builds the launcher activity as Android starts it (create, start, resume, post-resume). */
public final class Launch {
	private Launch() {}

	public static ActivityController<LauncherActivity> start() {
		// This is the same order Android uses to bring an activity to the front.
		ActivityController<LauncherActivity> controller = create().start().resume().postResume().visible();
		// Work posted during start runs before the controller is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/** Gives the data storage room (Robolectric has none) and creates the launcher. */
	private static ActivityController<LauncherActivity> create() {
		// ShadowStatFs counts blocks of 4096 bytes, so 100000 blocks give 409,600,000 bytes of
		// room.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
		// The log is cleared before create, so it holds only this launch's lines, such as
		// nativeInit from onStart.
		EngineLog.clear();
		return Robolectric.buildActivity(LauncherActivity.class).create();
	}

	/**
	 * The host's part (README's start): gives the GL view a surface frame of the size asked for
	 * (Robolectric has none), starts the launcher as start() does, then plays the GL thread:
	 * surface created and changed, frames until the splash is hidden or five seconds passed.
	 */
	public static ActivityController<LauncherActivity> startAndDraw() throws InterruptedException {
		ActivityController<LauncherActivity> controller = create();
		LauncherActivity activity = controller.get();
		GLSurfaceView view = (GLSurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		final Rect frame = new Rect();
		// This must be set before start. setFixedSize records the size the activity asks for, and
		// getSurfaceFrame returns it.
		ReflectionHelpers.setField(Shadow.extract(view), "fakeSurfaceHolder", new ShadowSurfaceView.FakeSurfaceHolder() {
			@Override public void setFixedSize(int width, int height) { frame.set(0, 0, width, height); }
			@Override public Rect getSurfaceFrame() { return frame; }
		});
		controller.start().resume().postResume().visible();
		shadowOf(Looper.getMainLooper()).idle();
		GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
		// The renderer is called directly on the test thread with no GL objects.
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, frame.width(), frame.height());
		long end = System.currentTimeMillis() + 5000;
		// This gives up after five seconds and returns anyway; callers check the splash
		// themselves.
		while (activity.isSplashScreenVisible() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			renderer.onDrawFrame(null);
			Thread.sleep(10);
		}
		return controller;
	}
}
