package com.selnedor.game;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.selnedor.game.shared.GameActivityBaseCore;

/**
 * Shows the local notification that fireNotification scheduled, from the alarm intent's extras.
 * Its id is the hash of the notification type, as cancelScheduledNotifications expects.
 */
public class AlarmReceiver extends BroadcastReceiver {
	private static final String CHANNEL_ID = "local_notifications";

	@Override
	public void onReceive(Context context, Intent intent) {
		String title      = intent.getStringExtra("notification_title");
		String text       = intent.getStringExtra("notification_text");
		String type       = intent.getStringExtra("notification_type");
		String sound_path = intent.getStringExtra("notification_sound_path");
		// A null or empty path keeps the default sound on both the channel and the notification.
		Uri sound = (sound_path == null || sound_path.isEmpty()) ? null : Uri.parse(sound_path);

		// A tap opens the app as its launcher icon does.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The same type always gives the same id, so a new alarm of one type replaces the one
		// still shown.
		post(context, type.hashCode(), title, text, sound, launch);
	}

	/** Posts a notification on the game's channel, with its small icon; a tap starts launch. */
	static void post(Context context, int id, String title, String text, Uri sound, Intent launch) {
		NotificationManagerCompat manager = NotificationManagerCompat.from(context);
		// Channels exist from Android O on; below that the call does nothing.
		NotificationChannelCompat.Builder channel = new NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_DEFAULT).setName(title);
		// Android keeps the first settings of a channel: creating it again only renames it and
		// never changes its sound.
		if(sound != null)
			channel.setSound(sound, null);
		manager.createNotificationChannel(channel.build());

		// With request code 0 and FLAG_UPDATE_CURRENT, a later notification with an equal launch
		// intent refreshes the extras. FLAG_IMMUTABLE is required from Android 12.
		PendingIntent content = PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		// An alarm or a push may start a fresh process in which no activity has set the icon id yet.
		int icon = GameActivityBaseCore.R_NOTIFICATION_ICON != 0 ? GameActivityBaseCore.R_NOTIFICATION_ICON : context.getApplicationInfo().icon;
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
			.setSmallIcon(icon)
			.setContentTitle(title)
			.setContentText(text)
			.setContentIntent(content)
			.setAutoCancel(true);
		// Below Android O the notification carries the sound, not the channel.
		if(sound != null)
			builder.setSound(sound);
		manager.notify(id, builder.build());
	}
}
