package com.selnedor.game;

import android.content.Intent;
import android.os.Bundle;

import com.selnedor.game.ge.GameEngineActivity;

/**
 * The activity that Android starts. It gives the shell its resources, the music folder and the
 * intent that starts the game after an instant app is installed.
 */
public class LauncherActivity extends GameEngineActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set first: the base reads them in onCreate, R_APP_FLURRY_ID before anything else.
		R_APP_NAME          = R.string.app_name;
		R_APP_FLURRY_ID     = R.string.app_flurry_id;
		R_APP_DATA_PATH     = R.string.app_data_path;
		R_APP_SOUNDS_PATH   = R.string.app_sounds_path;
		R_ICON              = R.drawable.ic_notification;
		// While this is still 0 in a fresh process, AlarmReceiver falls back to the app icon.
		R_NOTIFICATION_ICON = R.drawable.ic_notification;

		super.onCreate(savedInstanceState);
	}

	@Override
	protected Intent getPostInstallIntent() {
		// An explicit class, so the game's own activity starts after install.
		return new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(this, LauncherActivity.class);
	}

	@Override
	protected void preloadAllMusic() {
		loadBackgroundMusic("music");
	}
}
