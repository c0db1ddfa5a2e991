package com.my.target.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;

/**
 * Stand-in for myTarget's fullscreen ad activity. It takes the engine left in activeEngine, gives
 * it a full-screen container and forwards its lifecycle: create, start, resume, pause, back (only
 * when the engine can close), menu items, and release when destroyed.
 */
public class MyTargetActivity extends Activity {
	public static ActivityListener activeEngine;
	private ActivityListener engine;

	public interface ActivityListener {
		void onActivityCreate();

		void show(MyTargetActivity activity, Intent intent, FrameLayout container);

		void start();

		void resume();

		void pause();

		boolean canClose();

		boolean onOptionsItemSelected(MenuItem item);

		void release();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		engine = activeEngine;
		activeEngine = null;
		if (engine == null) {
			finish();
			return;
		}
		FrameLayout container = new FrameLayout(this);
		engine.onActivityCreate();
		engine.show(this, getIntent(), container);
		setContentView(container);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (engine != null) engine.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (engine != null) engine.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (engine != null) engine.pause();
	}

	@Override
	public void onBackPressed() {
		if (engine == null || engine.canClose()) super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return (engine != null && engine.onOptionsItemSelected(item)) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (engine != null) engine.release();
	}
}
