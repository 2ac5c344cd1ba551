package com.dalrovel.sdk.ibridge;

import org.json.JSONObject;

/** Facebook App Events bridge: maps the game's events to Facebook app events. */
public class JFBAppEvent {
	private final static String TAG = "JFBAppEvent";

	public static void FBEvent(String _kEventID, JSONObject _kData) {}
	public static void FBEventPurchased(float _fPrice, String _kProductID, String _kCurrency) {}
	public static void FBEventInitiatedCheckOut(float _fPrice, String _kProductID, String _kCurrency) {}
	public static void FBEventPaymentInfo() {}
	public static void FBEventContentView() {}
	public static void FBEventSpentCredits(int _nGem, String _kGemEventID, String _kItemID) {}
	public static void FBEventTouchStart() {}
	public static void FBEventAccountMakeTry(String _kType) {}
	public static void FBEventAccountMakeOk(String _kType) {}
	public static void FBEventCharacterMakeTry() {}
	public static void FBEventCharacterMakeOk(String _kRaceType) {}
	public static void FBEventBeginTutorial(String _kName) {}
	public static void FBEventCompletedTutorial(String _kName) {}
	public static void FBEventAchievedLevel(String _kLevel) {}
	public static void FBEventPatchStart() {}
	public static void FBEventPatchEnd() {}
}
