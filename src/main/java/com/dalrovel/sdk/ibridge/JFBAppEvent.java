/*
 * Sends game events to Facebook App Events through a single logger, created the first time it is
 * needed. Most methods build a Bundle of string parameters from alternating name, value arguments
 * and log the event through LogEvent. Purchases, checkout and spent credits call the logger
 * directly so they can attach a value. The game's own events arrive as a JSONObject and keep their
 * number types.
 */
package com.dalrovel.sdk.ibridge;

import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Iterator;

import org.json.JSONObject;

/** Facebook App Events bridge: maps the game's events to Facebook app events (fb_mobile_ names and fb_ parameters). */
public class JFBAppEvent {
	private final static String TAG = "JFBAppEvent";
	private static AppEventsLogger m_Logger = null;

	private static AppEventsLogger Logger()
	{
		// Created lazily from FacebookSdk's application context, so the Facebook SDK must be
		// initialized before the first event. It is then reused by every call.
		if (m_Logger == null)
			m_Logger = AppEventsLogger.newLogger(FacebookSdk.getApplicationContext());
		return m_Logger;
	}

	/** The parameters, given as name, value pairs. */
	private static Bundle Params(String... _kPairs)
	{
		Bundle params = new Bundle();
		// Pairs are read two at a time; an odd trailing argument is dropped. Every value is put as
		// a string.
		for (int i = 0; i + 1 < _kPairs.length; i += 2)
			params.putString(_kPairs[i], _kPairs[i + 1]);
		return params;
	}

	private static void LogEvent(String _kEventName, Bundle _kParams)
	{
		Log.i(TAG, "FBEvent: " + _kEventName);
		Logger().logEvent(_kEventName, _kParams);
	}

	/** The game's own event: numbers stay numbers, other values go as text. */
	public static void FBEvent(String _kEventID, JSONObject _kData)
	{
		Bundle params = new Bundle();
		Iterator<String> keys = _kData.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object value = _kData.opt(key);
			// Integer and Long keep their width, and other Numbers such as Double become double.
			// Anything else, including booleans, nested objects and JSONObject.NULL, is sent as
			// its String.valueOf text, for example "true" or "null".
			if (value instanceof Integer)
				params.putInt(key, (Integer)value);
			else if (value instanceof Long)
				params.putLong(key, (Long)value);
			else if (value instanceof Number)
				params.putDouble(key, ((Number)value).doubleValue());
			else
				params.putString(key, String.valueOf(value));
		}
		LogEvent(_kEventID, params);
	}

	public static void FBEventPurchased(float _fPrice, String _kProductID, String _kCurrency)
	{
		Log.i(TAG, "FBEventPurchased: " + _kProductID);
		// Going through Float.toString keeps the price the game sent: 0.99f gives BigDecimal 0.99,
		// not the float's binary expansion 0.9900000095367431640625. Currency.getInstance throws
		// IllegalArgumentException for a code that is not an ISO 4217 currency.
		Logger().logPurchase(new BigDecimal(Float.toString(_fPrice)), Currency.getInstance(_kCurrency),
				Params("fb_content_id", _kProductID, "fb_content_type", "IAP", "fb_num_items", "1"));
	}

	public static void FBEventInitiatedCheckOut(float _fPrice, String _kProductID, String _kCurrency)
	{
		Log.i(TAG, "FBEventInitiatedCheckOut: " + _kProductID);
		// The same Float.toString step gives the double 0.99 rather than 0.9900000095367432 for
		// 0.99f. The currency goes as the fb_currency parameter, not as a Currency object.
		Logger().logEvent("fb_mobile_initiated_checkout", Double.parseDouble(Float.toString(_fPrice)),
				Params("fb_content_id", _kProductID, "fb_content_type", "IAP", "fb_currency", _kCurrency, "fb_num_items", "1"));
	}

	public static void FBEventPaymentInfo() { LogEvent("fb_mobile_add_payment_info", Params("fb_success", "1")); }
	public static void FBEventContentView() { LogEvent("fb_mobile_content_view", Params("fb_content_type", "IAP")); }

	public static void FBEventSpentCredits(int _nGem, String _kGemEventID, String _kItemID)
	{
		Log.i(TAG, "FBEventSpentCredits: " + _nGem);
		// The gem count is the event's value, and the gem event id and item id go as parameters.
		Logger().logEvent("fb_mobile_spent_credits", _nGem, Params("fb_content_type", _kGemEventID, "fb_content_id", _kItemID));
	}

	/**
	 * Events with no parameters pass a null Bundle.
	 */
	public static void FBEventTouchStart() { LogEvent("tap_to_start", null); }
	public static void FBEventAccountMakeTry(String _kType) { LogEvent("account_make_try", Params("fb_registration_method", _kType)); }
	public static void FBEventAccountMakeOk(String _kType) { LogEvent("fb_mobile_complete_registration", Params("fb_registration_method", _kType)); }
	public static void FBEventCharacterMakeTry() { LogEvent("character_make_try", null); }
	public static void FBEventCharacterMakeOk(String _kRaceType) { LogEvent("character_make_ok", Params("race", _kRaceType)); }
	public static void FBEventBeginTutorial(String _kName) { LogEvent("tutorial_begin", Params("fb_content_id", _kName)); }
	public static void FBEventCompletedTutorial(String _kName) { LogEvent("fb_mobile_tutorial_completion", Params("fb_content_id", _kName, "fb_success", "1")); }
	public static void FBEventAchievedLevel(String _kLevel) { LogEvent("fb_mobile_level_achieved", Params("fb_level", _kLevel)); }
	public static void FBEventPatchStart() { LogEvent("patch_start", null); }
	public static void FBEventPatchEnd() { LogEvent("patch_end", null); }
}
