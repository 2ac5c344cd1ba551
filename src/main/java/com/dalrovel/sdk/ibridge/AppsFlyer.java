package com.dalrovel.sdk.ibridge;

import android.app.Activity;
import android.util.Log;

import org.json.JSONObject;

/** AppsFlyer bridge: maps the game's events to AppsFlyer events. */
public class AppsFlyer {
	private final static String TAG = "AppsFlyer";
	private static Activity m_MainAC = null;

	public static void Init(Activity _kActivity, String _kDevKey)
	{
		Log.i(TAG, "Init");
		m_MainAC = _kActivity;
	}

	public static void AppsFlyerEvent(String _kEventID, JSONObject _kData) {}
	public static void AppsFlyerEventPayment(float _fPrice, String _kProductID, String _kCurrency) {}
	public static void AppsFlyerEventInitiatedCheckOut(float _fPrice, String _kProductID, String _kCurrency) {}
	public static void AppsFlyerEventPaymentInfo() {}
	public static void AppsFlyerEventContentView() {}
	public static void AppsFlyerEventSpentCredits(int _nGem, String _kGemEventID, String _kItemID) {}
	public static void AppsFlyerEventTouchStart() {}
	public static void AppsFlyerEventAccountMakeTry(String _kType) {}
	public static void AppsFlyerEventAccountMakeOk(String _kType) {}
	public static void AppsFlyerEventCharacterMakeTry() {}
	public static void AppsFlyerEventCharacterMakeOk(String _kRaceType) {}
	public static void xlAppsFlyerEventBeginTutorial(String _kName) {}
	public static void xlAppsFlyerEventCompletedTutorial(String _kName) {}
	public static void AppsFlyerEventAchievedLevel(String _kLevel) {}
	public static void AppsFlyerEventPatchStart() {}
	public static void AppsFlyerEventPatchEnd() {}
}
