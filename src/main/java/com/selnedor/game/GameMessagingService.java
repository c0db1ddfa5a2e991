package com.selnedor.game;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.selnedor.game.shared.GameActivityBaseCore;

import java.util.Map;

/**
 * The game's push messaging service. It keeps a new token and tells the running game
 * (GameEngineActivity's receivers) of tokens and messages; when the game is not in front a message
 * posts a notification whose tap starts the launcher with the action that GameEngineActivity hands
 * to the engine's FCM handler.
 */
public class GameMessagingService extends FirebaseMessagingService {

	@Override
	public void onNewToken(String token) {
		// Kept for the next start: onSplashHidden sends the stored token to the engine.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putString("fcm_registration_token", token).apply();

		// These action and extra names must match what the game's receiver reads.
		Intent intent = new Intent("fcm_registration_complete");
		intent.putExtra("fcm_registration_result", true);
		intent.putExtra("fcm_registration_token", token);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	@Override
	public void onMessageReceived(RemoteMessage message) {
		// A message without data has nothing for the engine's FCM handler.
		if(message.getData().isEmpty())
			return;
		Intent intent = new Intent("fcm_notification_intent_filter");
		// Each data pair becomes a string extra with the same key.
		putData(intent, message.getData());
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

		// Same test as the game's receiver: while in front the broadcast reaches the engine.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The stored flag wins. The static field serves only as the default when no flag was
		// stored.
		if(!prefs.getBoolean("gec_app_in_front", GameActivityBaseCore.appInFront)) {
			Intent launch = new Intent(this, LauncherActivity.class);
			launch.setAction("shs_action_handle_fcm");
			// NEW_TASK is needed to start an activity from a service. SINGLE_TOP hands the intent
			// to an instance already on top.
			launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			putData(launch, message.getData());
			// Android 10 and later keep a background service from starting an activity: a tap does.
			AlarmReceiver.post(this, launch.getAction().hashCode(), getApplicationInfo().loadLabel(getPackageManager()).toString(), null, null, launch);
		}
	}

	private static void putData(Intent intent, Map<String, String> data) {
		for(Map.Entry<String, String> entry : data.entrySet())
			intent.putExtra(entry.getKey(), entry.getValue());
	}
}
