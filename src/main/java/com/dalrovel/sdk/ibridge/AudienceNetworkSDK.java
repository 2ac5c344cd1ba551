/*
 * Wraps the Audience Network SDK so that a single activity can show interstitial, rewarded video
 * and bottom banner ads through static calls. Init must run first, because every later call uses
 * the activity it stores. Interstitial and rewarded ads each keep one cached ad, one load config
 * and one "show when loaded" flag. The SDK listeners either show the ad at once or reload it after
 * it closes, and they report state changes as string events through the optional callback. The
 * banner is built once, attached when it loads, and torn down when asked to hide.
 */
package com.dalrovel.sdk.ibridge;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.dalrovel.sdk.XlUtil;

public class AudienceNetworkSDK {

    private final static String TAG = "AudienceNetworkSDK";
    /**
     * Reused across calls as long as the same unit ID is requested, so an ad preloaded after one
     * close can be shown at once on the next call.
     */
    private static InterstitialAd m_InterstitialAd;
    /**
     * Built once per ad object and holds its listener; the dismiss handler reuses it to reload.
     */
    private static InterstitialAd.InterstitialLoadAdConfig m_InterLoadConfig;
    private static RewardedVideoAd m_RewardedAd;
    private static RewardedVideoAd.RewardedVideoLoadAdConfig m_RewardLoadConfig;
    private static AdView m_BannerAd;
    private static NativeAd m_NativeAd;
    private static Activity m_MainAC;

    /**
     * True only while a caller is waiting on a load it started; onAdLoaded shows the ad only when
     * this is set, so background reloads after a close stay cached.
     */
    private static boolean m_bInterstitialShow;
    private static boolean m_bRewardedAdShow;

    /**
     * Starts empty, but the first call still builds an ad because m_InterstitialAd is null then.
     */
    private static String m_kPreInterADUnitID = "";
    private static String m_kPreRewardADUnitID = "";

    // 回调接口
    public interface IAudienceNetworkEvent{
        /**
         * parms carries the state word ("start", "close", "error") or, for a reward, the rewarded
         * unit ID.
         */
        void onEvent(String eventName, String... parms);
    };

    /**
     * Stays null unless the two-argument Init is used; events are then dropped silently.
     */
    private static IAudienceNetworkEvent m_AudienceNetworkEvent = null;

    static final String FBAD_EVENT_REWARD_GET    = "XLSDK_REWARD_AD_GET";
    static final String FBAD_EVENT_REWARD_STATE  = "XLSDK_REWARD_AD_STATE";
    static final String FBAD_EVENT_INTER_STATE   = "XLSDK_INTER_AD_STATE";

    /**
     * Null-checks the callback so the listeners can report events whether or not one was
     * registered.
     */
    private static void onNotifyEvent(final String eventName, final String... parms){
        if (m_AudienceNetworkEvent != null){
            m_AudienceNetworkEvent.onEvent(eventName, parms);
        }
    }

    /**
     * Stores the callback before initializing so that any event raised later has a target.
     */
    public static void Init(Activity curAC, IAudienceNetworkEvent pEvent){
        m_AudienceNetworkEvent = pEvent;
        Init(curAC);
    }

    /**
     * Must be called before any show method, since they all build ads and views from m_MainAC.
     */
    public static void Init(Activity curAC) {
        Log.d(TAG, "AudienceNetworkSDK Init");
        m_MainAC = curAC;
        // Initialize the Audience Network SDK
        if (!AudienceNetworkAds.isInitialized(m_MainAC)){
            // An id of 0 means the "xldebug" string resource is absent, and the debugger is left
            // off.
            int id = XlUtil.GetResourseIdByName(m_MainAC, "string", "xldebug");
            if (id != 0){
                String kDebug = m_MainAC.getResources().getString(id);
                if (kDebug.contentEquals("1")) {
                    AdSettings.turnOnSDKDebugger(m_MainAC);
                }
            }
            // Initialization runs asynchronously; the result is only logged and does not hold back
            // the show calls.
            AudienceNetworkAds.buildInitSettings(m_MainAC).withInitListener(new AudienceNetworkAds.InitListener() {
                @Override
                public void onInitialized(AudienceNetworkAds.InitResult result) {
                    Log.d(TAG, "onInitialized: " + result.getMessage());
                }
            }).initialize();
        }
    }

    /**
     * Load a fullscreen Interstitial add
     */
    public static void showInterstitialAd(String adUnitID) {
        // Create InterstitialAd object
        if (!adUnitID.equals(m_kPreInterADUnitID)){
            // A different unit ID destroys the cached ad so a new one is built below. The same ID
            // reuses the existing ad and its listener. adUnitID must not be null, or the equals
            // call above throws.
            if (m_InterstitialAd != null)
                m_InterstitialAd.destroy();
            m_InterstitialAd = null;
        }
        // Reached when there is no ad yet or when the unit ID changed, so the listener and load
        // config are rebuilt for the new ad object.
        if (m_InterstitialAd == null){
            InterstitialAdListener InterAdListener = new InterstitialAdListener(){
                /**
                 * Called when an interstitial is clicked.
                 *
                 * @param ad The {@code} InterstitialAd that was clicked.
                 */
                @Override
                public void onAdClicked(Ad ad) {
                    Log.d(TAG, "Interstitial ad clicked!");
                }

                /**
                 * 广告加载完成
                 * @param ad
                 */
                @Override
                public void onAdLoaded(Ad ad) {
                    Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
                    // A reload started by onInterstitialDismissed also lands here; with the flag
                    // cleared, the ad stays cached for the next showInterstitialAd.
                    if (m_bInterstitialShow){
                        XlUtil.HideLoadingProgress(m_MainAC);
                        m_InterstitialAd.show();
                    }
                }

                /**
                 * 广告加载失败
                 * @param ad
                 * @param adError
                 */
                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
                    // Hides the spinner that the show path put up, so a failed load does not leave
                    // the screen blocked.
                    XlUtil.HideLoadingProgress(m_MainAC);
                    onNotifyEvent(FBAD_EVENT_INTER_STATE, "error");
                }

                /**
                 * Called when an interstitial impression is logged.
                 *
                 * @param ad The {@code} InterstitialAd that impression was logged.
                 */
                @Override
                public void onLoggingImpression(Ad ad) {
                    Log.d(TAG, "Interstitial ad impression logged!");
                }

                /**
                 * Called when an interstitial has dismissed.
                 *
                 * @param ad The {@code} InterstitialAd that has been dismissed.
                 */
                @Override
                public void onInterstitialDismissed(Ad ad) {
                    Log.d(TAG, "Interstitial ad onInterstitialDismissed");
                    // Clearing the flag before reloading keeps the preloaded ad from popping up on
                    // its own.
                    m_bInterstitialShow = false;
                    m_InterstitialAd.loadAd(m_InterLoadConfig);
                    onNotifyEvent(FBAD_EVENT_INTER_STATE, "close");
                }

                /**
                 * Called when an interstitial is displayed.
                 *
                 * @param ad The {@code} InterstitialAd that has been displayed.
                 */
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    Log.d(TAG, "Interstitial ad onInterstitialDisplayed");
                    onNotifyEvent(FBAD_EVENT_INTER_STATE, "start");
                }
            };
            // Recording the unit ID here lets the next call with the same ID reuse this ad.
            m_InterstitialAd = new InterstitialAd(m_MainAC, adUnitID);
            m_kPreInterADUnitID = adUnitID;
            // Create the interstitial with the handler
            m_InterLoadConfig = m_InterstitialAd.buildLoadAdConfig().withAdListener(InterAdListener).build();
        }

        // A preloaded ad that the SDK has not invalidated is shown with no spinner and no new
        // load.
        if (m_InterstitialAd != null && m_InterstitialAd.isAdLoaded() && !m_InterstitialAd.isAdInvalidated()) {
            // 提前加载了
            m_InterstitialAd.show();
        }else{
            // Otherwise the flag and spinner are set before loading, so onAdLoaded shows the ad
            // and hides the spinner.
            m_bInterstitialShow = true;
            XlUtil.ShowLoadingProgress(m_MainAC, "loading");
            m_InterstitialAd.loadAd(m_InterLoadConfig);
        }
    }

    /**
     * Load a reward add
     */
    public static void showRewardedAd(String adUnitID) {
        // Create RewardedVideoAd object
        if (!adUnitID.equals(m_kPreRewardADUnitID)){
            // Same rule as the interstitial: a new unit ID destroys the old rewarded ad, and a
            // null adUnitID throws on the equals above.
            if (m_RewardedAd != null)
                m_RewardedAd.destroy();
            m_RewardedAd = null;
        }
        if (m_RewardedAd == null){
            RewardedVideoAdListener rewardedVideoAdListener = new RewardedVideoAdListener() {
                /**
                 * Called when a rewarded video is clicked.
                 *
                 * @param ad The {@code RewardedVideoAd} that was clicked.
                 */
                @Override
                public void onAdClicked(Ad ad) {
                    Log.d(TAG, "Rewarded video ad clicked!");
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.d(TAG, "Rewarded video ad is loaded and ready to be displayed!");
                    // A background reload after a close finds the flag false and only caches the
                    // ad.
                    if (m_bRewardedAdShow){
                        XlUtil.HideLoadingProgress(m_MainAC);
                        m_RewardedAd.show();
                    }
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.e(TAG, "Rewarded video ad failed to load: " + adError.getErrorMessage());
                    XlUtil.HideLoadingProgress(m_MainAC);
                    onNotifyEvent(FBAD_EVENT_REWARD_STATE, "error");
                }

                /**
                 * Called when a rewarded video impression is logged.
                 *
                 * @param ad The {@code RewardedVideoAd} that impression was logged.
                 */
                @Override
                public void onLoggingImpression(Ad ad){
                    Log.d(TAG, "Rewarded video ad impression logged!");
                    // The rewarded "start" event fires on the impression, while the interstitial
                    // fires it on display.
                    onNotifyEvent(FBAD_EVENT_REWARD_STATE, "start");
                }

                /**
                 * Called when a rewarded video completed playing.
                 */
                @Override
                public void onRewardedVideoCompleted(){
                    Log.d(TAG, "Rewarded video completed!");
                    // Reports the unit ID that this ad was built with, since a new ID always
                    // rebuilds the ad and its listener together.
                    onNotifyEvent(FBAD_EVENT_REWARD_GET, m_kPreRewardADUnitID);
                }

                /**
                 * Called when a rewarded video is closed.
                 */
                @Override
                public void onRewardedVideoClosed() {
                    Log.d(TAG, "Rewarded video ad closed!");
                    // Reloads right after closing so the next showRewardedAd can play at once
                    // through the else branch below.
                    m_bRewardedAdShow = false;
                    m_RewardedAd.loadAd(m_RewardLoadConfig);
                    onNotifyEvent(FBAD_EVENT_REWARD_STATE, "close");
                }
            };
            m_RewardedAd = new RewardedVideoAd(m_MainAC, adUnitID);
            m_kPreRewardADUnitID = adUnitID;
            // Create the rewarded video ad with the listener
            m_RewardLoadConfig = m_RewardedAd.buildLoadAdConfig().withAdListener(rewardedVideoAdListener).build();
        }
        // The null check never holds here because the block above has just built the ad; the load
        // path runs when the ad is unloaded or invalidated.
        if (m_RewardedAd == null || !m_RewardedAd.isAdLoaded() || m_RewardedAd.isAdInvalidated()) {
            // 没有提前加载
            m_bRewardedAdShow = true;
            XlUtil.ShowLoadingProgress(m_MainAC, "loading");
            m_RewardedAd.loadAd(m_RewardLoadConfig);
        }else{
            // 已经提前加载完毕
            m_RewardedAd.show();
        }

    }

    /**
     * An empty unitId acts as the hide request; any other value shows the banner.
     */
    public static void showBannerAd(String unitId){
        // The unit ID only matters when the banner is first built; later calls with another ID
        // keep the existing banner.
        if (m_BannerAd == null) {

            NativeAdListener bannerAdListener = new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {
                    // Native ad finished downloading all assets
                    Log.d(TAG, "BannerAd onMediaDownloaded!");
                }
                @Override
                public void onError(Ad ad, AdError adError) {
                    // Native ad failed to load
                    Log.d(TAG, "BannerAd onError: " + adError.getErrorMessage());
                }
                @Override
                public void onAdLoaded(Ad ad) {
                    // Native ad is loaded and ready to be displayed
                    Log.d(TAG, "BannerAd onAdLoaded!");
                    // The banner is attached only once its content has loaded, so nothing empty is
                    // added to the layout.
                    attachBannerAd(true);
                }
                @Override
                public void onAdClicked(Ad ad) {
                    // Native ad clicked
                    Log.d(TAG, "BannerAd onAdClicked!");
                }
                @Override
                public void onLoggingImpression(Ad ad) {
                    // Native ad impression
                    Log.d(TAG, "BannerAd onLoggingImpression!");
                }
            };


            // Uses the fixed 50dp banner height; the width follows WRAP_CONTENT in attachBannerAd.
            m_BannerAd = new AdView(m_MainAC, unitId, AdSize.BANNER_HEIGHT_50);

            m_BannerAd.loadAd(m_BannerAd.buildLoadAdConfig()
                    .withAdListener(bannerAdListener)
                    .build());
        }

        // When no banner existed, one is built and starts loading just above, then is removed and
        // destroyed right here.
        if (unitId.isEmpty()){
            attachBannerAd(false);
        }
    }

    /**
     * true places the banner over the activity content, false removes and destroys it.
     */
    private static void attachBannerAd(boolean bShow){
        if (bShow) {
            FrameLayout.LayoutParams layoutBannerParams =new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutBannerParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;

            // Android refuses to add a view that already has a parent, so the banner is detached
            // first; this lets a repeated load re-attach it.
            ViewGroup parentView = (ViewGroup) m_BannerAd.getParent();
            if (parentView!=null){
                parentView.removeView(m_BannerAd);
            }

            // addContentView layers the banner on top of the existing content, centered at the
            // bottom, without changing the activity's own layout.
            m_MainAC.addContentView(m_BannerAd, layoutBannerParams);
        }else{
            if (m_BannerAd != null){
                ViewGroup parentView = (ViewGroup) m_BannerAd.getParent();
                if (parentView!=null){
                    parentView.removeView(m_BannerAd);
                }

                // Destroying and nulling the banner makes the next showBannerAd build and load a
                // fresh AdView.
                m_BannerAd.destroy();
                m_BannerAd = null;
            }
        }

    }
}
