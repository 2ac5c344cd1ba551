/*
 * Static bridge to AdMob, so Init must run before any other call, since every call uses the stored
 * activity and event sink. Each rewarded, interstitial or native request starts with onAdsCall,
 * which makes a UUID and shows the overlay. It then loads asynchronously and, in the handled
 * outcomes (load failure, dismiss, show failure or close button), reaches onAdsFinish with the
 * same UUID, which hides the overlay and logs the end. The banner and the native ad live in static
 * fields so onPause, onResume and onDestroy can reach them.
 */
package com.dalrovel.sdk.ibridge;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrovel.sdk.XlHttpLog;
import com.dalrovel.sdk.XlUtil;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.UUID;

/**
 * AdMob bridge: rewarded, banner, interstitial and native ads for one activity. Its events are the
 * ones AudienceNetworkSDK sends; every full-screen request is logged (110) with its end (111).
 */
public class AdMob {
	private final static String TAG = "AdMob";

	/**
	 * The event name comes with its values, e.g. (FBAD_EVENT_REWARD_STATE, "close") or
	 * (FBAD_EVENT_REWARD_GET, unit id).
	 */
	public interface IAdMobEvent {
		void onEvent(String eventName, String... values);
	}

	/**
	 * All state is static, so the class serves one activity at a time; a later Init replaces the
	 * activity and the event sink.
	 */
	private static Activity m_MainAC = null;
	private static IAdMobEvent m_AdMobEvent = null;
	/**
	 * Set before the banner finishes loading, so a second showBannerAd call during the load
	 * returns early.
	 */
	private static AdView m_BannerAd = null;
	/**
	 * The native ad that is currently attached. It is destroyed when replaced, when its close
	 * button is tapped, or in onDestroy.
	 */
	private static NativeAd m_NativeAd = null;

	public static void Init(Activity _kActivity, IAdMobEvent _kEvent)
	{
		Log.i(TAG, "Init");
		m_MainAC = _kActivity;
		m_AdMobEvent = _kEvent;
		MobileAds.initialize(m_MainAC);
	}

	private static void onNotifyEvent(String eventName, String... values) {
		// Before Init there is no sink, and events are dropped.
		if (m_AdMobEvent != null)
			m_AdMobEvent.onEvent(eventName, values);
	}

	/** Logs the request (110) and shows the loading overlay; returns the id its end is logged with. */
	private static String onAdsCall(String _kADUnitID) {
		// The random UUID links this call log entry to its finish entry.
		String kUUID = UUID.randomUUID().toString();
		XlHttpLog.EventLog_Ads_Call(_kADUnitID, kUUID);
		XlUtil.ShowLoadingProgress(m_MainAC, "loading");
		return kUUID;
	}

	/** Logs the end (111) and reports the state ("close" or "error") under the ad kind's event. */
	private static void onAdsFinish(String eventName, String _kADUnitID, String kUUID, String kState) {
		XlUtil.HideLoadingProgress(m_MainAC);
		XlHttpLog.EventLog_Ads_Finish(_kADUnitID, kUUID, kState);
		onNotifyEvent(eventName, kState);
	}

	/**
	 * Shared by rewarded and interstitial ads; eventName selects which state event is sent. Show
	 * sends "start", dismiss sends "close" and a show failure sends "error", and the last two also
	 * hide the overlay and log the end.
	 */
	private static FullScreenContentCallback contentCallback(final String eventName, final String _kADUnitID, final String kUUID) {
		return new FullScreenContentCallback() {
			@Override
			public void onAdShowedFullScreenContent() {
				onNotifyEvent(eventName, "start");
			}

			@Override
			public void onAdDismissedFullScreenContent() {
				onAdsFinish(eventName, _kADUnitID, kUUID, "close");
			}

			@Override
			public void onAdFailedToShowFullScreenContent(AdError adError) {
				Log.e(TAG, "failed to show: " + adError.getMessage());
				onAdsFinish(eventName, _kADUnitID, kUUID, "error");
			}
		};
	}

	public static void showRewardedVideoAd(final String _kADUnitID) {
		final String kUUID = onAdsCall(_kADUnitID);
		// Loading is asynchronous; the overlay stays until one of the two callbacks below runs.
		RewardedAd.load(m_MainAC, _kADUnitID, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
			@Override
			public void onAdLoaded(RewardedAd rewardedAd) {
				// The overlay is hidden before the ad covers the screen. onAdsFinish hides it
				// again later, which does no harm.
				XlUtil.HideLoadingProgress(m_MainAC);
				// The callback is set before show so the "start" and dismiss events are not
				// missed.
				rewardedAd.setFullScreenContentCallback(contentCallback(AudienceNetworkSDK.FBAD_EVENT_REWARD_STATE, _kADUnitID, kUUID));
				rewardedAd.show(m_MainAC, new OnUserEarnedRewardListener() {
					@Override
					public void onUserEarnedReward(RewardItem rewardItem) {
						Log.d(TAG, "reward earned: " + rewardItem.getAmount() + " " + rewardItem.getType());
						// The reward event carries the unit id, not a state, and is separate from
						// the "close" state event.
						onNotifyEvent(AudienceNetworkSDK.FBAD_EVENT_REWARD_GET, _kADUnitID);
					}
				});
			}

			@Override
			public void onAdFailedToLoad(LoadAdError adError) {
				Log.e(TAG, "rewarded ad failed to load: " + adError.getMessage());
				onAdsFinish(AudienceNetworkSDK.FBAD_EVENT_REWARD_STATE, _kADUnitID, kUUID, "error");
			}
		});
	}

	/** One banner at a time, at the bottom of the content; an empty unit id removes it. */
	public static void showBannerAd(String _kADUnitID) {
		// An empty id detaches and destroys the current banner and clears the field, so the next
		// non-empty id builds a new one.
		if (_kADUnitID.isEmpty()) {
			if (m_BannerAd != null) {
				if (m_BannerAd.getParent() != null)
					((ViewGroup) m_BannerAd.getParent()).removeView(m_BannerAd);
				m_BannerAd.destroy();
				m_BannerAd = null;
			}
			return;
		}
		// Only one banner exists at a time: a call with a different unit id is ignored while a
		// banner is held.
		if (m_BannerAd != null)
			return;
		final AdView kBanner = new AdView(m_MainAC);
		kBanner.setAdSize(AdSize.BANNER);
		kBanner.setAdUnitId(_kADUnitID);
		kBanner.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// A view can have only one parent, and addContentView throws otherwise. The banner
				// is detached first in case onAdLoaded runs again for the same view.
				if (kBanner.getParent() != null)
					((ViewGroup) kBanner.getParent()).removeView(kBanner);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
				m_MainAC.addContentView(kBanner, params);
			}

			@Override
			public void onAdFailedToLoad(LoadAdError adError) {
				// A banner that failed to load stays in m_BannerAd, so later calls return early
				// until it is removed with "".
				Log.e(TAG, "banner failed to load: " + adError.getMessage());
			}
		});
		m_BannerAd = kBanner;
		kBanner.loadAd(new AdRequest.Builder().build());
	}

	public static void showInterstitialAd(final String _kADUnitID) {
		final String kUUID = onAdsCall(_kADUnitID);
		InterstitialAd.load(m_MainAC, _kADUnitID, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
			@Override
			public void onAdLoaded(InterstitialAd interstitialAd) {
				XlUtil.HideLoadingProgress(m_MainAC);
				interstitialAd.setFullScreenContentCallback(contentCallback(AudienceNetworkSDK.FBAD_EVENT_INTER_STATE, _kADUnitID, kUUID));
				// An interstitial sends only state events; no reward event exists on this path.
				interstitialAd.show(m_MainAC);
			}

			@Override
			public void onAdFailedToLoad(LoadAdError adError) {
				Log.e(TAG, "interstitial ad failed to load: " + adError.getMessage());
				onAdsFinish(AudienceNetworkSDK.FBAD_EVENT_INTER_STATE, _kADUnitID, kUUID, "error");
			}
		});
	}

	/**
	 * Stands in for the rewarded ad (ShowRewardAd with google_ads_native 1), so it sends the
	 * rewarded events: shown over the content until the user closes it, which earns the reward.
	 */
	public static void showNativeAd(final String _kADUnitID) {
		final String kUUID = onAdsCall(_kADUnitID);
		AdLoader kLoader = new AdLoader.Builder(m_MainAC, _kADUnitID).forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
			@Override
			public void onNativeAdLoaded(NativeAd nativeAd) {
				XlUtil.HideLoadingProgress(m_MainAC);
				// The loaded native ad replaces any earlier one in m_NativeAd.
				attachNativeAd(nativeAd, _kADUnitID, kUUID);
			}
		}).withAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(LoadAdError adError) {
				Log.e(TAG, "native ad failed to load: " + adError.getMessage());
				onAdsFinish(AudienceNetworkSDK.FBAD_EVENT_REWARD_STATE, _kADUnitID, kUUID, "error");
			}

			@Override
			public void onAdImpression() {
				// For native ads, "start" comes from the impression callback, since there is no
				// full-screen callback.
				onNotifyEvent(AudienceNetworkSDK.FBAD_EVENT_REWARD_STATE, "start");
			}
		}).build();
		kLoader.loadAd(new AdRequest.Builder().build());
	}

	private static void attachNativeAd(final NativeAd nativeAd, final String _kADUnitID, final String kUUID) {
		// Only one native ad is kept; the earlier one is destroyed before the new one is stored.
		if (m_NativeAd != null)
			m_NativeAd.destroy();
		m_NativeAd = nativeAd;
		// The layout is inflated with no parent; it is later added full-screen over the content.
		final NativeAdView kView = (NativeAdView) LayoutInflater.from(m_MainAC).inflate(
				XlUtil.GetResourseIdByName(m_MainAC, "layout", "x_admob_native"), null);
		((TextView) kView.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "x_admob_native_headline"))).setText(nativeAd.getHeadline());
		((TextView) kView.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "x_admob_native_body"))).setText(nativeAd.getBody());
		kView.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "x_admob_native_close")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (kView.getParent() != null)
					((ViewGroup) kView.getParent()).removeView(kView);
				// The field is cleared only if it still holds this ad; a newer ad may have
				// replaced it in the meantime.
				nativeAd.destroy();
				if (m_NativeAd == nativeAd)
					m_NativeAd = null;
				// Closing the native ad counts as earning the reward, so REWARD_GET is sent before
				// the "close" state.
				onNotifyEvent(AudienceNetworkSDK.FBAD_EVENT_REWARD_GET, _kADUnitID);
				onAdsFinish(AudienceNetworkSDK.FBAD_EVENT_REWARD_STATE, _kADUnitID, kUUID, "close");
			}
		});
		// The ad is bound to the view after its text fields are filled, and the view is then added
		// to the screen.
		kView.setNativeAd(nativeAd);
		m_MainAC.addContentView(kView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}

	public static void onPause() {
		// Only the banner follows the activity lifecycle, and only if the host activity forwards
		// its pause and resume calls here.
		if (m_BannerAd != null)
			m_BannerAd.pause();
	}

	public static void onResume() {
		if (m_BannerAd != null)
			m_BannerAd.resume();
	}

	/**
	 * The held banner and native ad are destroyed and cleared; full-screen loads already in
	 * progress are not touched here.
	 */
	public static void onDestroy() {
		if (m_BannerAd != null) {
			m_BannerAd.destroy();
			m_BannerAd = null;
		}
		if (m_NativeAd != null) {
			m_NativeAd.destroy();
			m_NativeAd = null;
		}
	}
}
