/*
 * Checks the local notifications scheduled through JXLSDKMgr.LocalPushAdd on the system
 * AlarmManager. The tests fire those alarms by hand through Robolectric's shadow and inspect the
 * notifications that get posted. They also cover the push switch, which stops posting, and the FCM
 * token path: after login, both OnEnablePush and a token refresh in XlMessagingService deliver the
 * token to the push server for that account. Notifications are looked up by the same id passed to
 * LocalPushAdd.
 */
package com.dalrovel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.dalrovel.sdk.ibridge.Firebase;
import com.dalrovel.sdk.ibridge.JXLSDKMgr;
import com.dalrovel.sdk.push.XlMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import portal.PortalServer;
import portal.PushApi;

/** Local alarms turned into notifications, the push switch and the FCM token. */
public class PushJobsTest extends GameTestBase {
	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
	}

	private ShadowNotificationManager shown() {
		return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** Fires the next alarm as the system would when its time comes. */
	private void fireNext() {
		// Fails if nothing is scheduled, so each test that fires an alarm proves the alarm was
		// set.
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		idle();
	}

	private static void assertShows(Notification n, String title, String text) {
		assertEquals(title, n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(text, n.extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void alarmAfterSecondsPostsNotification() throws Exception {
		launch();
		// The five-argument form takes a delay in seconds as text.
		JXLSDKMgr.LocalPushAdd(1, "Raid", "Starts soon", "60", false);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		// A 60-second delay puts the trigger about 60000 ms ahead; the 2000 ms margin covers the
		// time spent between scheduling and this check.
		assertEquals(60000, alarm.triggerAtTime - System.currentTimeMillis(), 2000);
		// Interval 0 means the alarm fires once.
		assertEquals(0, alarm.interval);
		fireNext();
		assertShows(shown().getNotification(1), "Raid", "Starts soon");
	}

	@Test
	public void alarmAtHourMinuteRepeatsDaily() throws Exception {
		launch();
		Calendar at = Calendar.getInstance();
		// Even at 00:30 this holds: one hour back is 23:30 yesterday, and both the alarm and the
		// expected time land on 23:30 today.
		at.add(Calendar.HOUR_OF_DAY, -1); // already past today: the next one is tomorrow
		// The seven-argument form takes the hour and the minute of the day as text.
		JXLSDKMgr.LocalPushAdd(2, "Daily", "Bonus", "" + at.get(Calendar.HOUR_OF_DAY), "" + at.get(Calendar.MINUTE), "1", true);
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		// Expected trigger: the same hour and minute with seconds cleared, one day on; for example
		// 14:20:37 now gives 13:20, so 13:20:00 tomorrow.
		at.add(Calendar.DAY_OF_MONTH, 1);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(at.getTimeInMillis(), alarm.triggerAtTime);
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
		fireNext();
		assertShows(shown().getNotification(2), "Daily", "Bonus");
	}

	@Test
	public void clearRemovesOneAlarm() throws Exception {
		launch();
		JXLSDKMgr.LocalPushAdd(1, "Raid", "Starts soon", "60", false);
		JXLSDKMgr.LocalPushAdd(3, "Boss", "Is up", "120", true);
		// Clearing id 1 leaves only id 3's alarm, so firing it posts notification 3 and nothing
		// for 1.
		JXLSDKMgr.LocalPushClear(1);
		assertEquals(1, alarms().getScheduledAlarms().size());
		fireNext();
		assertNull(shown().getNotification(1));
		assertShows(shown().getNotification(3), "Boss", "Is up");
	}

	@Test
	public void clearAllWorksAfterRestart() throws Exception {
		launch();
		JXLSDKMgr.LocalPushAdd(1, "Raid", "Starts soon", "60", false);
		JXLSDKMgr.LocalPushAdd(2, "Daily", "Bonus", "20", "30", "0", true);
		// The restart drops the running instance, yet ClearAll must still cancel both alarms set
		// before it.
		relaunch();
		JXLSDKMgr.LocalPushClearAll();
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}

	@Test
	public void switchedOffAlarmPostsNothing() throws Exception {
		launch();
		// With push off the alarm is still scheduled and fired; only the notification is held
		// back.
		JXLSDKMgr.OnDisablePush();
		assertFalse(JXLSDKMgr.IsPushEnable());
		JXLSDKMgr.LocalPushAdd(1, "Raid", "Starts soon", "60", false);
		fireNext();
		assertEquals(0, shown().size());
	}

	@Test
	public void enablePushSendsTokenForAccount() throws Exception {
		launch();
		JXLSDKMgr.OnAutoLogin(1);
		// Waits for both the login and the push_token call made after it, so the checks below see
		// the token sent once push is enabled.
		await(() -> !XlAccountAPI.GetUserID().isEmpty() && !PortalServer.calls("push_token").isEmpty());
		String aid = XlAccountAPI.GetUserID();
		JXLSDKMgr.OnEnablePush();
		assertTrue(JXLSDKMgr.IsPushEnable());
		String token = Firebase.getTokenFromPrefs();
		assertFalse(token.isEmpty());
		// The server must record, for this account, the same token the SDK keeps in its
		// preferences.
		await(() -> token.equals(PushApi.token(aid)));
		// Firebase hands the app's messaging service a new token
		Robolectric.buildService(XlMessagingService.class).create().get().onNewToken("refreshed-token");
		assertEquals("refreshed-token", Firebase.getTokenFromPrefs());
		await(() -> "refreshed-token".equals(PushApi.token(aid)));
	}

	@Test
	public void remoteMessageToTheMessagingServiceIsShown() throws Exception {
		launch();
		Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(activity.getPackageName());
		// The manifest must route the FCM messaging action to XlMessagingService, or Firebase
		// messages would never reach it.
		ResolveInfo declared = activity.getPackageManager().resolveService(event, 0);
		assertEquals(XlMessagingService.class.getName(), declared.serviceInfo.name);
		XlMessagingService service = Robolectric.buildService(XlMessagingService.class).create().get();
		service.onMessageReceived(new RemoteMessage("Sale", "Gems 50% off"));
		service.onMessageReceived(new RemoteMessage("Raid", "Tonight"));
		Set<String> texts = new HashSet<>();
		// Collects title and text pairs as a set, so the order in which notifications were posted
		// does not matter.
		for (Notification n : shown().getAllNotifications())
			texts.add(n.extras.getString(Notification.EXTRA_TITLE) + ": " + n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(Set.of("Sale: Gems 50% off", "Raid: Tonight"), texts);
	}
}
