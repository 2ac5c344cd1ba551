package com.dalrovel.sdk.push;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Local notifications: AlarmManager alarms that AlarmReceiver turns into notifications. */
public class XlPushMgr {
	private final static String TAG = "XlPushMgr";

	public static class AlarmReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {}
	}

	public static void init(Activity _kActivity) {}

	public static void setPush(Context _kContext, int _nMsgID, String _kTitle, String _kMsg, String _kHour, String _kMin, String _kQos, boolean _bIsRepeat) {}

	public static void setPush(Context _kContext, int _nMsgID, String _kTitle, String _kMsg, long _nMillisecond, boolean _bIsRepeat) {}

	public static void cancelPush(Context _kContext, int _nMsgID) {}

	public static void cancelAllPush(Context _kContext) {}

	public static void OnPushSwitch(Context _kContext, boolean _bEnable) {}

	public static boolean getPushSwitch(Context _kContext)
	{
		return false;
	}
}
