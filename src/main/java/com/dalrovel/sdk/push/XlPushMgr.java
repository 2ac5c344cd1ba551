/*
 * Schedules local notifications through AlarmManager and posts them from AlarmReceiver when each
 * alarm fires. setPush works out the first trigger time and hands it to schedule, which builds a
 * broadcast PendingIntent keyed by the message id, sets the alarm and adds the id to a string set
 * in preferences; cancelPush and cancelAllPush undo both. The preferences file is the shared
 * state: the receiver reads the on/off switch there on every alarm, so switching push off drops
 * notifications without cancelling alarms. init, and the receiver before each post, create the
 * channel every notification names.
 */
package com.dalrovel.sdk.push;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.dalrovel.sdk.XlUtil;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * Local notifications: AlarmManager alarms that AlarmReceiver turns into notifications. The
 * scheduled ids and the on/off switch are kept in preferences, so they outlive the process.
 * qos "0" lets an alarm wait until the device wakes (RTC); any other value wakes it (RTC_WAKEUP).
 */
public class XlPushMgr {
	private final static String TAG = "XlPushMgr";
	private final static String PREFS_NAME = "xl_push_prefs";
	private final static String KEY_SWITCH = "push_switch";
	private final static String KEY_IDS = "push_ids";
	private final static String CHANNEL_ID = "xl_local_push";

	public static class AlarmReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			// The id is the message id that schedule put in the extras; it also serves as the
			// notification id, so a later alarm with the same id replaces the notification already
			// shown.
			int id = intent.getIntExtra("id", 0);
			// Checked when the alarm is delivered: alarms set while push was on still fire, but
			// they are dropped here while the switch is off.
			if (!getPushSwitch(context)) {
				Log.i(TAG, "push is off, drop " + id);
				return;
			}
			String title = intent.getStringExtra("title");
			String msg = intent.getStringExtra("msg");
			// Android 8 and later need the channel before notify; creating an existing channel
			// again changes nothing, and this covers alarms that fire before init has run in the
			// current process.
			createChannel(context);

			NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
			builder.setSmallIcon(XlUtil.GetResourseIdByName(context, "drawable", "ic_push_small"));
			builder.setTicker(title);
			builder.setContentTitle(title);
			builder.setContentText(msg);
			builder.setAutoCancel(true);
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			// With no launch intent the notification is shown without a tap action; request code
			// id gives each notification its own PendingIntent, and FLAG_IMMUTABLE is required
			// from Android 12.
			if (launch != null)
				builder.setContentIntent(PendingIntent.getActivity(context, id, launch, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));

			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.notify(id, builder.build());
			Log.i(TAG, "notify " + id + ": " + title);
		}
	}

	public static void init(Activity _kActivity) {
		createChannel(_kActivity);
	}

	/** At the next _kHour:_kMin, then every day when _bIsRepeat. */
	public static void setPush(Context _kContext, int _nMsgID, String _kTitle, String _kMsg, String _kHour, String _kMin, String _kQos, boolean _bIsRepeat) {
		// Example: called at 21:30 with hour "21" and minute "00", today's 21:00 is not in the
		// future, so one day is added and the alarm is set for 21:00 tomorrow; with "22" it stays
		// today. A value that is not a number after trimming throws NumberFormatException.
		Calendar at = Calendar.getInstance();
		at.set(Calendar.HOUR_OF_DAY, Integer.parseInt(_kHour.trim()));
		at.set(Calendar.MINUTE, Integer.parseInt(_kMin.trim()));
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		if (at.getTimeInMillis() <= System.currentTimeMillis())
			at.add(Calendar.DAY_OF_MONTH, 1);
		// Only the exact string "0" picks RTC; null, "" or any other value picks RTC_WAKEUP.
		int type = "0".equals(_kQos) ? AlarmManager.RTC : AlarmManager.RTC_WAKEUP;
		schedule(_kContext, _nMsgID, _kTitle, _kMsg, type, at.getTimeInMillis(), _bIsRepeat ? AlarmManager.INTERVAL_DAY : 0);
	}

	/** After _nMillisecond, then every _nMillisecond when _bIsRepeat. */
	public static void setPush(Context _kContext, int _nMsgID, String _kTitle, String _kMsg, long _nMillisecond, boolean _bIsRepeat) {
		// Always RTC_WAKEUP, and the delay doubles as the interval: 60000 with repeat fires after
		// one minute and then every minute. A delay of 0 or less gives an interval that schedule
		// treats as one-shot.
		schedule(_kContext, _nMsgID, _kTitle, _kMsg, AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + _nMillisecond, _bIsRepeat ? _nMillisecond : 0);
	}

	public static void cancelPush(Context _kContext, int _nMsgID) {
		// A PendingIntent matches by component and request code, not by extras, so this bare
		// intent finds the one schedule made for the same id; FLAG_NO_CREATE gives null instead of
		// creating one when none exists.
		PendingIntent pi = PendingIntent.getBroadcast(_kContext, _nMsgID, new Intent(_kContext, AlarmReceiver.class),
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_NO_CREATE);
		if (pi != null) {
			((AlarmManager) _kContext.getSystemService(Context.ALARM_SERVICE)).cancel(pi);
			// Cancelling the PendingIntent too makes later FLAG_NO_CREATE lookups for this id
			// return null.
			pi.cancel();
		}
		// The id leaves the stored set even when no alarm was found.
		Set<String> ids = getIds(_kContext);
		ids.remove(String.valueOf(_nMsgID));
		getPrefs(_kContext).edit().putStringSet(KEY_IDS, ids).apply();
		Log.i(TAG, "cancel " + _nMsgID);
	}

	public static void cancelAllPush(Context _kContext) {
		// getIds returns a copy, so cancelPush rewriting the stored set inside the loop does not
		// disturb this iteration.
		for (String id : getIds(_kContext))
			cancelPush(_kContext, Integer.parseInt(id));
	}

	public static void OnPushSwitch(Context _kContext, boolean _bEnable) {
		// Only the flag changes; scheduled alarms and stored ids stay as they are.
		getPrefs(_kContext).edit().putBoolean(KEY_SWITCH, _bEnable).apply();
	}

	/** On until the player switches it off. */
	public static boolean getPushSwitch(Context _kContext)
	{
		return getPrefs(_kContext).getBoolean(KEY_SWITCH, true);
	}

	/**
	 * Reusing an id replaces the earlier alarm: FLAG_UPDATE_CURRENT returns the existing
	 * PendingIntent with the new extras, and AlarmManager replaces an alarm set with an equal
	 * PendingIntent. The set holds each id once however often it is scheduled.
	 */
	private static void schedule(Context _kContext, int _nMsgID, String _kTitle, String _kMsg, int _nType, long _nAt, long _nInterval) {
		Intent intent = new Intent(_kContext, AlarmReceiver.class);
		intent.putExtra("id", _nMsgID);
		intent.putExtra("title", _kTitle);
		intent.putExtra("msg", _kMsg);
		PendingIntent pi = PendingIntent.getBroadcast(_kContext, _nMsgID, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) _kContext.getSystemService(Context.ALARM_SERVICE);
		if (_nInterval > 0)
			am.setRepeating(_nType, _nAt, _nInterval, pi);
		else
			am.set(_nType, _nAt, pi);

		Set<String> ids = getIds(_kContext);
		ids.add(String.valueOf(_nMsgID));
		getPrefs(_kContext).edit().putStringSet(KEY_IDS, ids).apply();
		Log.i(TAG, "set " + _nMsgID + " at " + _nAt + " every " + _nInterval);
	}

	private static void createChannel(Context _kContext) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager nm = (NotificationManager) _kContext.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Local Push", NotificationManager.IMPORTANCE_DEFAULT));
		}
	}

	private static SharedPreferences getPrefs(Context _kContext) {
		return _kContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static Set<String> getIds(Context _kContext) {
		// The set returned by getStringSet must not be modified, so it is copied into a new set
		// that callers can edit and write back.
		return new HashSet<>(getPrefs(_kContext).getStringSet(KEY_IDS, new HashSet<String>()));
	}
}
