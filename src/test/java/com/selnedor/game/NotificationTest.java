/*
 * Follows notifications end to end. fireNotification schedules one RTC_WAKEUP alarm per type, and
 * firing that alarm shows a notification whose id is the type's hashCode. The cancel calls remove
 * both shown notifications and alarms. cancelAllScheduledNotifications takes its types from the
 * ENGINE_nativeGetRegisteredNotificationTypes answer, which clearAnswers removes after each test.
 */
package com.selnedor.game;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
	@After
	public void clearAnswers() {
		System.clearProperty("ENGINE_nativeGetRegisteredNotificationTypes");
	}

	@Test
	public void firedNotificationShowsOnTheAlarmAndCancelRemovesIt() {
		LauncherActivity a = Launch.start().get();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE));
		NotificationManager manager = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowNotificationManager shown = shadowOf(manager);
		// Read before scheduling so the trigger time can be checked within two seconds: a delay of
		// 3600 seconds gives now + 3600000 ms.
		long now = System.currentTimeMillis();
		a.fireNotification("Come back!", "daily", 3600);
		a.fireNotification("New levels", "weekly", 60);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm daily = null;
		// Alarms are matched by their saved intent's action, which is com.shs. followed by the
		// type, rather than by list order.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
			if ("com.shs.daily".equals(shadowOf(alarm.operation).getSavedIntent().getAction()))
				daily = alarm;
		assertEquals(AlarmManager.RTC_WAKEUP, daily.getType());
		assertEquals(now + 3600000, daily.getTriggerAtMs(), 2000);

		// Idling after fireAlarm lets the delivery be handled before the notification is looked up
		// by id.
		alarms.fireAlarm(daily);
		shadowOf(Looper.getMainLooper()).idle();
		Notification n = shown.getNotification("daily".hashCode());
		assertEquals("Come back!", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(a.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(R.drawable.ic_notification, n.getSmallIcon().getResId());
		assertEquals(LauncherActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		assertNotNull(manager.getNotificationChannel(n.getChannelId()));

		// Cancelling daily removes its shown notification and its alarm, which leaves only the
		// weekly alarm.
		a.cancelScheduledNotifications("daily");
		assertEquals(0, shown.size());
		assertEquals(1, alarms.getScheduledAlarms().size());
		// cancelAll reads the types from this comma-separated answer, so the remaining weekly
		// alarm is cancelled too.
		System.setProperty("ENGINE_nativeGetRegisteredNotificationTypes", "daily,weekly");
		a.cancelAllScheduledNotifications();
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		// areNotificationsEnabled follows the NotificationManager's enabled setting.
		assertTrue(a.areNotificationsEnabled());
		shown.setNotificationsEnabled(false);
		assertFalse(a.areNotificationsEnabled());
	}
}
