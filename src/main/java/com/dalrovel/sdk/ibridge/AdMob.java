package com.dalrovel.sdk.ibridge;

import android.app.Activity;
import android.util.Log;

/** AdMob bridge: rewarded, banner, interstitial and native ads for one activity. */
public class AdMob {
	private final static String TAG = "AdMob";

	public interface IAdMobEvent {
		void onEvent(String eventName, String... values);
	}

	private static Activity m_MainAC = null;
	private static IAdMobEvent m_AdMobEvent = null;

	public static void Init(Activity _kActivity, IAdMobEvent _kEvent)
	{
		Log.i(TAG, "Init");
		m_MainAC = _kActivity;
		m_AdMobEvent = _kEvent;
	}

	public static void showRewardedVideoAd(String _kADUnitID) {}

	public static void showBannerAd(String _kADUnitID) {}

	public static void showInterstitialAd(String _kADUnitID) {}

	public static void showNativeAd(String _kADUnitID) {}

	public static void onPause() {}

	public static void onResume() {}

	public static void onDestroy() {}
}
