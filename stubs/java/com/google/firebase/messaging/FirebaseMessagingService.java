/*
 * Stand-in for Firebase Cloud Messaging's service base (com.google.firebase.messaging), which a push
 * host calls: onNewToken when the registration token changes, onMessageReceived for each message.
 * Nothing calls them here but the host that a test plays.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

	public void onNewToken(String token) {
	}

	public void onMessageReceived(RemoteMessage message) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
