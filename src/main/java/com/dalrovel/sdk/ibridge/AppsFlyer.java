/*
 * Bridges game events to AppsFlyer in-app events through static methods. Init saves the activity,
 * then initializes and starts the AppsFlyer SDK with the dev key. Each event method passes the
 * event name and alternating key, value arguments to the pair overload of LogEvent. That overload
 * builds a map and hands it to the map overload, which sends it only once Init has run. The game's
 * own events come in as a JSONObject and are turned into the same kind of map.
 */
package com.dalrovel.sdk.ibridge;

import android.app.Activity;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * AppsFlyer bridge: maps the game's events to AppsFlyer in-app events (af_ names and values).
 * Init starts the SDK; before it (no appflyer_devkey) events are not sent.
 */
public class AppsFlyer {
	private final static String TAG = "AppsFlyer";
	/**
	 * Set only by Init. While it is null, LogEvent drops every event, so events fired before Init
	 * are lost rather than queued.
	 */
	private static Activity m_MainAC = null;

	public static void Init(Activity _kActivity, String _kDevKey)
	{
		Log.i(TAG, "Init");
		m_MainAC = _kActivity;
		// init must run before start. No conversion listener is registered, because null is
		// passed.
		AppsFlyerLib.getInstance().init(_kDevKey, null, m_MainAC.getApplicationContext());
		AppsFlyerLib.getInstance().start(m_MainAC);
	}

	/** Logs the event with its values, given as name, value pairs. */
	private static void LogEvent(String _kEventName, Object... _kPairs)
	{
		Map<String, Object> values = new HashMap<String, Object>();
		// Walks the arguments two at a time, so an odd trailing argument is ignored: ("a", 1, "b")
		// gives {a=1}. A key that is not a String throws ClassCastException at the cast.
		for (int i = 0; i + 1 < _kPairs.length; i += 2)
			values.put((String)_kPairs[i], _kPairs[i + 1]);
		LogEvent(_kEventName, values);
	}

	private static void LogEvent(String _kEventName, Map<String, Object> _kValues)
	{
		// The single gate for every event method, because they all end up here.
		if (m_MainAC == null) {
			Log.i(TAG, "Not started, event dropped: " + _kEventName);
			return;
		}
		AppsFlyerLib.getInstance().logEvent(m_MainAC, _kEventName, _kValues);
	}

	/** The game's own event: every value of the JSON object under its key. */
	public static void AppsFlyerEvent(String _kEventID, JSONObject _kData)
	{
		Map<String, Object> values = new HashMap<String, Object>();
		Iterator<String> keys = _kData.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// opt keeps each value's JSON type (number, boolean, nested object, or
			// JSONObject.NULL) instead of turning it into text. HashMap does not keep the JSON key
			// order.
			values.put(key, _kData.opt(key));
		}
		LogEvent(_kEventID, values);
	}

	public static void AppsFlyerEventPayment(float _fPrice, String _kProductID, String _kCurrency)
	{
		// The price goes in as a boxed Float and the quantity as Integer 1. A purchase reports the
		// price under af_revenue, while checkout below uses af_price.
		LogEvent("af_purchase", "af_revenue", _fPrice, "af_content_id", _kProductID, "af_currency", _kCurrency, "af_quantity", 1);
	}

	public static void AppsFlyerEventInitiatedCheckOut(float _fPrice, String _kProductID, String _kCurrency)
	{
		LogEvent("af_initiated_checkout", "af_price", _fPrice, "af_content_id", _kProductID, "af_currency", _kCurrency, "af_quantity", 1);
	}

	public static void AppsFlyerEventPaymentInfo() { LogEvent("af_add_payment_info", "af_success", true); }
	/**
	 * With no pairs, the event is sent with an empty map.
	 */
	public static void AppsFlyerEventContentView() { LogEvent("af_content_view"); }

	public static void AppsFlyerEventSpentCredits(int _nGem, String _kGemEventID, String _kItemID)
	{
		// The gem count is reported as the price, boxed as an Integer.
		LogEvent("af_spent_credits", "af_price", _nGem, "af_content_type", _kGemEventID, "af_content_id", _kItemID);
	}

	public static void AppsFlyerEventTouchStart() { LogEvent("tap_to_start"); }
	public static void AppsFlyerEventAccountMakeTry(String _kType) { LogEvent("account_make_try", "af_registration_method", _kType); }
	public static void AppsFlyerEventAccountMakeOk(String _kType) { LogEvent("af_complete_registration", "af_registration_method", _kType); }
	public static void AppsFlyerEventCharacterMakeTry() { LogEvent("character_make_try"); }
	public static void AppsFlyerEventCharacterMakeOk(String _kRaceType) { LogEvent("character_make_ok", "race", _kRaceType); }
	public static void xlAppsFlyerEventBeginTutorial(String _kName) { LogEvent("tutorial_begin", "af_tutorial_id", _kName); }
	public static void xlAppsFlyerEventCompletedTutorial(String _kName) { LogEvent("af_tutorial_completion", "af_tutorial_id", _kName, "af_success", true); }
	public static void AppsFlyerEventAchievedLevel(String _kLevel) { LogEvent("af_level_achieved", "af_level", _kLevel); }
	public static void AppsFlyerEventPatchStart() { LogEvent("patch_start"); }
	public static void AppsFlyerEventPatchEnd() { LogEvent("patch_end"); }
}
