/*
 * Bridges a game to account, payment, advertising, analytics, sharing, push, asset-pack and
 * device-state services through static methods that all work on one Activity stored by Init. Init
 * stores that Activity once, and Inits then builds the account API and each service helper,
 * registering listeners that turn their events into game callbacks. Callbacks go to the Java
 * IXLSDKCallBack when one was passed to Init, and otherwise to the matching native C-prefixed
 * method; JniInit calls CInit only in that native mode. Most entry points return early while no
 * Activity is stored, so they do nothing before Init or after onDestroy releases it. The single
 * instance created in Inits owns the network and battery receivers, which report through the same
 * callback choice.
 */
package com.dalrovel.sdk.ibridge;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;

import com.android.billingclient.api.SkuDetails;
import com.google.android.play.core.assetpacks.AssetPackStatus;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.Task;
import com.dalrovel.sdk.XlAccountAPI;
import com.dalrovel.sdk.XlAgeView;
import com.dalrovel.sdk.XlAgreeView;
import com.dalrovel.sdk.XlBlockChain;
import com.dalrovel.sdk.XlFirstViewAPI;
import com.dalrovel.sdk.XlFloatWebViewActivity;
import com.dalrovel.sdk.XlFloatWebViewFragment;
import com.dalrovel.sdk.XlFloatingBall;
import com.dalrovel.sdk.XlHttpDownloadAsynTask;
import com.dalrovel.sdk.XlHttpLog;
import com.dalrovel.sdk.XlPermissionCheck;
import com.dalrovel.sdk.XlPhoto;
import com.dalrovel.sdk.XlPlayVideo;
import com.dalrovel.sdk.XlUtil;
import com.dalrovel.sdk.XlWebPayData;
import com.dalrovel.sdk.push.XlPushMgr;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/** PUBLIC 只實作被C_SDK呼叫到得Function
 * 原則上這邊只是一個Middleware,AP只能呼叫這裡的Function來使用SDK服務
 * */
public class JXLSDKMgr {
	/**
	 * Set to true only by xlDebugLog, after it initialises XlHttpLog from the xllog_url string
	 * resource. Inits calls XlHttpLog.Init on its own and leaves this flag untouched.
	 */
	static boolean isLogInit = false;	//判斷XLHttpLog是否初始化完

	/**
	 * Receives ACTION_BATTERY_CHANGED broadcasts, converts the platform charging status into the
	 * SDK's own status codes, computes the charge fraction and passes both to getBatteryState.
	 */
	private class BatteryStateReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			// 取得目前充電狀態,這邊要統一定義類型,
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
			// Codes sent to the game: 3 full, 1 not charging, 2 for both charging and discharging,
			// and 0 for unknown or any other status.
			int status_type = 0;
			switch (status)
			{
				case BatteryManager.BATTERY_STATUS_FULL:status_type = 3;break;
				case BatteryManager.BATTERY_STATUS_NOT_CHARGING:status_type = 1;break;
				case BatteryManager.BATTERY_STATUS_CHARGING:
				case BatteryManager.BATTERY_STATUS_DISCHARGING: status_type = 2;break;
				case BatteryManager.BATTERY_STATUS_UNKNOWN:
				default:break;
			}

			// EXTRA_LEVEL and EXTRA_SCALE default to -1 when the intent lacks them.
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			float percentage = -1.0f;
			// The result is a fraction, not a percent: level 45 with scale 100 gives 0.45. If both
			// extras are missing, -1/-1 yields 1.0. Only a scale of exactly 0 keeps the -1.0
			// marker.
			if (0 != scale)
				percentage = (float)level/(float)scale;	// 取得目前電力百分比

			Log.d("JXLSDKMgr", String.format("BatteryEvent(%d) status: %d batteryPct: %f", status, status_type, percentage));

			// Broadcasts arrive on the main thread, so the game callback runs there as well.
			getBatteryState(status_type, percentage);
		}
	}
	
	// 電池充電狀態Receiver
	BatteryStateReceiver m_BatteryStateReceiver = null;
	// call by broadcastReceiver
	private void getBatteryState(int _nStatus, float _fBattery)
	{
		// The same choice is made throughout the file: a registered Java callback wins, otherwise
		// the native bridge receives the event.
		if (m_JavaCallBack == null)
			CBatteryStateCB(_nStatus, _fBattery);
		else
			m_JavaCallBack.BatteryStateCB(_nStatus, _fBattery);
	}

	// 註冊接收電池充電狀態Receiver
	public void registerBatteryReceiver(boolean register)
	{
		// Registering and unregistering both need the stored Activity as the Context, so nothing
		// happens before Init or after onDestroy.
		if (m_kActivity == null) return;

		if (register)
		{
			// Creating the receiver only when the field is null keeps at most one registration, so
			// repeated true calls are no-ops. Unregistering clears the field, so the next true
			// call registers a fresh receiver.
			if(m_BatteryStateReceiver==null)
			{
				m_BatteryStateReceiver = new BatteryStateReceiver();
				m_kActivity.registerReceiver(m_BatteryStateReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			}
		}
		else
		{
			if (m_BatteryStateReceiver != null)
			{
				// unregisterReceiver throws for a receiver that is not registered. The null check
				// together with clearing the field keeps each registration unregistered exactly
				// once.
				m_kActivity.unregisterReceiver(m_BatteryStateReceiver);
				m_BatteryStateReceiver = null;
			}
		}
	}
 
	/**
	 * Start mark for patch timing, taken from XlUtil.getTimeStampLong. Inits sets it and
	 * EventLog_patch_start resets it; EventLog_patch_end reports the elapsed difference as
	 * "during".
	 */
	private static long m_nPatchTimestamp = 0;
    //Debug用向伺服器回報Log宣告
    private static void xlDebugLog(final Activity _Activity, final String log)
    {
		if (null == _Activity) return;
    	
    	// XlHttpLog is initialised lazily here only when the xllog_url resource exists. Without
    	// that resource the flag stays false and the event is still passed to OnEventLog.
    	if (!isLogInit)
    	{
			int id = XlUtil.GetResourseIdByName(_Activity, "string", "xllog_url");
			if (id!=0) {
				String url = _Activity.getResources().getString(id);
				XlHttpLog.Init(_Activity, url, "");
				isLogInit = true;
			}
		}
    	
    	ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
    	ActivityManager activityManager = (ActivityManager) _Activity.getSystemService(Context.ACTIVITY_SERVICE);
    	activityManager.getMemoryInfo(mi);
    	// availMem is in bytes, and dividing by 1048576 gives MiB: 2147483648 bytes becomes 2048.
    	long remainMem = mi.availMem / 1048576L;
    	// MemoryInfo.totalMem exists only from API 16. On older devices this fixed explanatory
    	// text is sent in place of a number.
    	String totalMem = "Only support SDK >= 16";
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
    		totalMem = String.valueOf(mi.totalMem / 1048576L);
    	
    	android.os.Debug.MemoryInfo memInfo = new android.os.Debug.MemoryInfo();
    	android.os.Debug.getMemoryInfo(memInfo);
    	// getTotalPss reports KiB, so dividing by 1024 gives MiB for the process's own usage.
    	int usedMem = memInfo.getTotalPss()  / 1024;
    	long threshold = mi.threshold  / 1048576L;
    	boolean islowMem = mi.lowMemory;
    	
    	JSONObject jsonObj = new JSONObject();
    	try
    	{
    		jsonObj.put("log", log);
    		jsonObj.put("totalMem", totalMem);
    		// The numbers are stored as strings through concatenation, so the receiver gets text
    		// values such as "2048" and "false".
    		jsonObj.put("remainMem",  ""+remainMem);
    		jsonObj.put("usedMem", ""+usedMem);
    		jsonObj.put("threshold", ""+threshold);
    		jsonObj.put("islowMem", ""+islowMem);
    	}
    	catch (JSONException e)
    	{
    		e.printStackTrace();
    	}
    	XlHttpLog.OnEventLog(XlHttpLog.EVENT_DEBUG_LOG, jsonObj);
    }

    // 初始化JXLSDK
	public static void Init(Activity _kActivity, IXLSDKStartupPermissionCB _PermissionCB)
	{
		// Only the startup-permission callback is set here. m_JavaCallBack is left as it was, so
		// events still use the native bridge unless another overload set a Java callback.
		m_JavaStartupPermissionCB = _PermissionCB;
		Init(_kActivity);
	}

	public static void Init(Activity _kActivity, IXLSDKCallBack _CallBack)
	{
		m_JavaCallBack = _CallBack;
		Init(_kActivity);
	}

    /**
     * Uses the Activity's android.R.id.content view as the parent for SDK views. Every other Init
     * overload ends up here or in the ViewGroup overload.
     */
    public static void Init(Activity _kActivity)
    {
        // Initialisation happens once per stored Activity; it can run again only after onDestroy
        // has cleared m_kActivity.
        if (m_kActivity != null) return;
        
        m_kActivity = _kActivity;

		XlAccountAPI.m_ParentView = (ViewGroup)m_kActivity.findViewById(android.R.id.content);
		Inits();
    }

	/**
	 * Stores the Java callback and then initialises with the game's own root ViewGroup.
	 */
	public static void Init(Activity _kActivity, ViewGroup _kNormalViewGroup, IXLSDKCallBack _CallBack)
	{
		m_JavaCallBack = _CallBack;
		Init(_kActivity, _kNormalViewGroup);
	}

	// 遊戲使用自已的RootView初始化
	public static void Init(Activity _kActivity, ViewGroup _kNormalViewGroup)
	{
		// Same single-initialisation guard as the Activity-only overload; a second call keeps the
		// first parent view.
		if (m_kActivity != null) return;

        m_kActivity = _kActivity;
		XlAccountAPI.m_ParentView = _kNormalViewGroup;
		Inits();
	}

	/**
	 * Builds the whole SDK in one pass: the manager instance, the language, the account API and
	 * its listeners, logging, the social and ad helpers, the Play-services dependent parts, views,
	 * push, permissions, photo, Play Games, cutout handling and reCAPTCHA. It finishes with
	 * JniInit, so the native side is told to start only after every helper exists.
	 */
	private static void Inits()
	{
		// This instance is the only one the static methods use for the network and battery
		// receivers and the cached mobile signal level.
		m_JXLSDKMgr = new JXLSDKMgr();
		Log.i(TAG, "XLSDK Init Start");
		// The saved language is applied before XlAccountAPI and the views are created.
		XlUtil.setLanguage(m_kActivity, XlUtil.loadLanguage(m_kActivity));
		m_xlAPI = new XlAccountAPI(m_kActivity);
		// 註冊登入結果回調函式
		m_xlAPI.setOnLoginProcessListener(new XlAccountAPI.OnLoginProcessListener() {
			@Override
			public void onCompleted(int result) {
				OnLoginResult(result);
			}
		});

		// 註冊第一次登入資料回調函式
		m_xlAPI.setOnRegiserProcessListener(new XlAccountAPI.OnRegiserProcessListener() {
			@Override
			public void onCompleted(String account) {
				OnFirstRegisterResult(account);
			}
		});

		// 註冊生命週期結果回調函式
		m_xlAPI.setOnLifeCycleListener(new XlAccountAPI.OnLifeCycleListener() {
			@Override
			public void onCompleted(int btnType) {
				OnLifeCycleResult(btnType);
			}
		});

		// 註冊界面事件回調函式
		m_xlAPI.setOnEventListener(new XlAccountAPI.OnEventListener() {
			@Override
			public void onEventCall(String btnName, final Object... values) {
				switch (btnName) {
					// Only logs the receipt text, on the UI thread.
					case "webpay_check_receipt":
						m_kActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Log.d(TAG, (String)values[0]);
							}
						});
						break;
					// Logs the cancel event, then reports the failure JSON and shows its errmsg in
					// a dialog. If the JSON cannot be parsed or lacks errmsg, getString throws
					// first, so neither the callback nor the dialog happens.
					case "webpay_fail":
						m_kActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									EventLog_purchase_cancelpayment();

									String results = (String) values[0];
									JSONObject json = new JSONObject(results);
									String errmsg = json.getString("errmsg");

									if (m_JavaCallBack == null)
										CIAPPurchaseFail(results);
									else
										m_JavaCallBack.IAPPurchaseFailCB(results);
										
									// The OK button only dismisses the dialog.
									XlUtil.GetDialog(m_kActivity, "IAP Info", errmsg)
									.setPositiveButton("OK", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
	
										}
									}).show();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
						break;
					// The payload and product id come from the XlWebPayData singleton, not from
					// this event; only the result text comes from values[0].
					case "webpay_success": {
						EventLog_purchase_successpayment();
						String results = (String) values[0];
						String xlPayload = XlWebPayData.getInst().m_xlPayload;
						String xlProductid = XlWebPayData.getInst().m_xlProductId;
						if (m_JavaCallBack == null)
							CIAPPurchaseSuccess(results, xlPayload);
						else
							m_JavaCallBack.IAPPurchaseSuccessCB(results, xlPayload);
						// In pay-check mode 1 a web purchase is also reported as consumed
						// immediately, through Web_OrderFinish, with the payload as its argument.
						if (XlAccountAPI.GetPayCheckMode() == 1) {
							Web_OrderFinish(xlProductid, xlPayload);
						}
						break;
					}
					// Server answer to the receipt check started by OnIAPPayCheck in purchase step
					// 2. Status "1" or "-2" consumes the item. Only "1" with known SKU details is
					// also reported to the analytics services. Any other status becomes a consume
					// failure.
					case "iap_pay_check_result":
						try {
							String results = (String) values[0];
							JSONObject json = new JSONObject(results);
							String status = json.getString("status");
							if (status.contentEquals("1") || status.contentEquals("-2")) {
								String product_id = json.getString("product_id");
								String payload = json.getString("payload");

								Log.i(TAG, String.format("pay_check result:%s consume product: %s payload: %s", status, product_id, payload));
								m_kIAPHandler.ConsumeItem(product_id, payload);

								SkuDetails skuDetail = m_kIAPHandler.getIAPStoreSkuDetails(product_id);
								if (skuDetail != null && status.contentEquals("1")) {
									// Billing prices are in micro-units, so 1990000 micros becomes
									// 1.99 in the SKU's currency.
									float price = skuDetail.getOriginalPriceAmountMicros() / 1000000.0f;
									AppsFlyer.AppsFlyerEventPayment(price, product_id, skuDetail.getPriceCurrencyCode());
									JFBAppEvent.FBEventPurchased(price, product_id, skuDetail.getPriceCurrencyCode());
									Firebase.EventPayment(price, product_id, skuDetail.getPriceCurrencyCode());
									
									JSONObject kTracePurchase = new JSONObject();
									try {
										// Uses the current transaction id from GetTid, the one
										// started by EventLog_purchase_showlist.
										kTracePurchase.put("tid", GetTid());
										kTracePurchase.put("productid", product_id);
									} catch (JSONException ex) {
										ex.printStackTrace();
									}
									XlHttpLog.OnEventLog(905, kTracePurchase);
								}
							}
							else {
								if (m_JavaCallBack == null)
									CIAPConsumeFail("IAP pay_check fail: " + results);
								else
									m_JavaCallBack.IAPConsumeFailCB("IAP pay_check fail: " + results);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					case "logout_finish":
						if (m_JavaCallBack == null)
							COtherEvents(XLSDK_EVENT_LOGOUT, "");
						else
							m_JavaCallBack.OtherEventsCB(XLSDK_EVENT_LOGOUT, "");
						break;
					case "login_cancel":
						// Clears the account API's login flag before telling the game that login
						// was cancelled.
						XlAccountAPI.setIsLogin(false);
						if (m_JavaCallBack == null)
							COtherEvents(XLSDK_EVENT_LOGINCANCEL, "");
						else
							m_JavaCallBack.OtherEventsCB(XLSDK_EVENT_LOGINCANCEL, "");
						break;
					case "recaptcha":
						if (m_JavaCallBack == null)
							COtherEvents(XL_EVENT_RECAPTCHA, (String)values[0]);
						else
							m_JavaCallBack.OtherEventsCB(XL_EVENT_RECAPTCHA, (String)values[0]);
						break;
					case "wallet_connect":
						if (m_JavaCallBack == null)
							COtherEvents(XL_EVENT_WALLET_CONNECT, (String)values[0]);
						else
							m_JavaCallBack.OtherEventsCB(XL_EVENT_WALLET_CONNECT, (String)values[0]);
						break;
					case "wallet_transfer":
						if (m_JavaCallBack == null)
							COtherEvents(XL_EVENT_WALLET_TRANSFER, (String)values[0]);
						else
							m_JavaCallBack.OtherEventsCB(XL_EVENT_WALLET_TRANSFER, (String)values[0]);
						break;
					case "lang_translate":
						// The translation result comes back here after LanguageTranslate and is
						// passed through unchanged.
						String json = (String)values[0];
						if (m_JavaCallBack == null)
							COtherEvents(XL_LANG_TRANS, json);
						else
							m_JavaCallBack.OtherEventsCB(XL_LANG_TRANS, json);
						break;
					case "twitter_share_succ":
						String succ = (String)values[0];
						if (m_JavaCallBack == null)
							COtherEvents(XL_TWITTER_SHARE_SUCC, succ);
						else
							m_JavaCallBack.OtherEventsCB(XL_TWITTER_SHARE_SUCC, succ);
						break;
					case "social_share":
						if (m_JavaCallBack == null)
							COtherEvents(XL_SOCIAL_SHARE_SUCC, "");
						else
							m_JavaCallBack.OtherEventsCB(XL_SOCIAL_SHARE_SUCC, "");
						break;
					// values[0] must be a String and values[1] an Integer, because the cast to int
					// unboxes it.
					case "firstview_finish":
						String casemsg = (String)values[0];
						int actionid = (int)values[1];
						if (m_JavaCallBack == null)
							CFirstViewFinish(casemsg, actionid);
						else
							m_JavaCallBack.FirstViewFinishCB(casemsg, actionid);
						break;
					case "assetpack_prepared":
						if (m_JavaCallBack == null)
							COtherEvents(XL_ASSETPACK_PREPARED, (String)values[0]);
						else
							m_JavaCallBack.OtherEventsCB(XL_ASSETPACK_PREPARED, (String)values[0]);
						break;
					case "assetpack_completed":
						if (m_JavaCallBack == null)
							COtherEvents(XL_ASSETPACK_COMPLETED, (String)values[0]);
						else
							m_JavaCallBack.OtherEventsCB(XL_ASSETPACK_COMPLETED, (String)values[0]);
						break;
					// Only logged. It builds "xplus" followed by "_" and each String value; with
					// values "a" and "b" the text is "xplus_a_b", and values that are not Strings
					// are skipped.
					case "xpay_ga_event":
						StringBuilder ga_event_data = new StringBuilder();
						ga_event_data.append("xplus");
						for (Object obj : values) {
							if (obj instanceof String) {
								ga_event_data.append("_").append(obj);
							}
						}
						Log.i(TAG, "xpay_ga_event: " + ga_event_data.toString());
						break;
				}
			}
		});

		// Initialises XlHttpLog only when the xllog_url resource exists; without it the logging
		// calls later in this file run against an uninitialised XlHttpLog.
		final int xllog_id = XlUtil.GetResourseIdByName(m_kActivity, "string", "xllog_url");
		if (xllog_id != 0) {
			String xllog_url = m_kActivity.getResources().getString(xllog_id);
			XlHttpLog.Init(m_kActivity, xllog_url, "");
		}

		m_FacebookHandler = new FacebookHandler(m_kActivity);
		m_FacebookHandler.setOnEventListener(new FacebookHandler.OnEventListener() {
			@Override
			public void onEventCall(String btnName, Object... values) {
				if (btnName.contentEquals("FBLogin")) {
					if (m_JavaCallBack == null)
						CGetFBLogined();
					else
						m_JavaCallBack.FBLoginedCB();
				} else if (btnName.contentEquals("FBInviteData")) {
					// Joins every String value with no separator, so "ab" and "cd" give "abcd";
					// values that are not Strings are skipped.
					StringBuilder invite_code = new StringBuilder();
					for(Object obj : values){
						if(obj instanceof String) {
							invite_code.append((String) obj);
						}
					}
					String InviteData = invite_code.toString();
					Log.i(TAG, "SendFBInvite="+ InviteData);
					if (m_JavaCallBack == null)
						CGetFBInviteData(InviteData);
					else
						m_JavaCallBack.FBInviteDataCB(InviteData);
				} else if (btnName.contentEquals("FBShareSuccess")) {
					String succ = (String)values[0];
					if (m_JavaCallBack == null)
						COtherEvents(XL_FB_SHARE_SUCC, succ);
					else
						m_JavaCallBack.OtherEventsCB(XL_FB_SHARE_SUCC, succ);
				}
			}
		});

		// AppsFlyer starts only when the appflyer_devkey string resource is present.
		int appflyerTrackResId = XlUtil.GetResourseIdByName(m_kActivity, "string", "appflyer_devkey");
		if (appflyerTrackResId != 0) {
			String appsFlyerDevKey = m_kActivity.getResources().getString(appflyerTrackResId);
			AppsFlyer.Init(m_kActivity, appsFlyerDevKey);
		}

		// Firebase, in-app billing and AdMob are set up only when Google Play services are
		// available. Otherwise m_kIAPHandler stays null, and the IAP methods return false, "" or
		// nothing.
		if (XlUtil.hasGooglePlayServices(m_kActivity)) {
			Firebase.Init(m_kActivity);
			Firebase.setOnEventListener(new Firebase.OnEventListener() {
				@Override
				public void onEventCall(int errorCode, int fileId, byte[] dataBuffer, int count) {
					if (m_JavaCallBack == null)
						CStorageCloudCB(errorCode, fileId, dataBuffer, count);
					else
						m_JavaCallBack.StorageCloudCB(errorCode, fileId, dataBuffer, count);
				}
			});
			Firebase.SetCrashLog("isEmulator", XlUtil.getEmulator());

			// A single billing handler serves all IAP calls. Its listener translates the purchase
			// and consume results into game callbacks.
			m_kIAPHandler = new IAPHandler(m_kActivity, 0);
			m_kIAPHandler.setOnEventListener(new IAPHandler.OnEventListener() {
				@Override
				public void onEventCall(int step, int result, final String... values) {
					// Only step 0 events are handled. Within them, result 1 is purchase failure, 2
					// purchase success, 3 consume failure and 4 consume success.
					if (step != 0)
						return;

					switch(result)
					{
						case 1:
						{
							m_kActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// An error text containing -1005 is treated as a cancellation
									// and only logged, with no dialog. Text containing -1002 gets
									// the optional hint resource appended below the message.
									if (values[0].contains("-1005")) {
										EventLog_purchase_cancelpayment();
									} else {
										String strErrMsg = values[0];
										if (strErrMsg.contains("-1002")) {
											String strHint = "";
											int nHintResId = XlUtil.GetResourseIdByName(m_kActivity, "string", "x_google_iap_1002_msg");
											if (nHintResId != 0) {
												strHint = m_kActivity.getResources().getString(nHintResId);
											}
											strErrMsg += "\n\n" + strHint;
										}
										XlUtil.GetDialog(m_kActivity, "IAP Info", strErrMsg)
												.setPositiveButton("OK", new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int id) {

													}
												}).show();
									}
								}
							});
							// The failure callback runs on the listener's thread right away, while
							// the dialog is posted to the UI thread, so the game may hear of the
							// failure before the dialog appears.
							if (m_JavaCallBack == null)
								CIAPPurchaseFail(values[0]);
							else
								m_JavaCallBack.IAPPurchaseFailCB(values[0]);
							break;
						}
						case 2:
						{
							EventLog_purchase_successpayment();
							String receipt_data = values[0];
							String payload = values[1];

							// In pay-check mode 1 the game gets an empty receipt now, and the real
							// receipt goes to the server via OnIAPPayCheck. Consumption then waits
							// for the iap_pay_check_result event. In other modes the receipt goes
							// straight to the game, which consumes through IAP_OrderFinish.
							if (XlAccountAPI.GetPayCheckMode() == 1) {
								if (m_JavaCallBack == null)
									CIAPPurchaseSuccess("", payload);
								else
									m_JavaCallBack.IAPPurchaseSuccessCB("", payload);
								m_xlAPI.OnIAPPayCheck(receipt_data, payload);
							} else {
								if (m_JavaCallBack == null)
									CIAPPurchaseSuccess(receipt_data, payload);
								else
									m_JavaCallBack.IAPPurchaseSuccessCB(receipt_data, payload);
							}
							break;
						}
						case 3:
						{
							if (m_JavaCallBack == null)
								CIAPConsumeFail(values[0]);
							else
								m_JavaCallBack.IAPConsumeFailCB(values[0]);
							break;
						}
						case 4:
						{
							if (m_JavaCallBack == null)
								CIAPConsumeSuccess(values[0]);
							else
								m_JavaCallBack.IAPConsumeSuccessCB(values[0]);
							break;
						}
					}
				}
			});

			// Ad events are forwarded with their own event name and the first value, so every
			// AdMob event must carry at least one value.
			AdMob.Init(m_kActivity, new AdMob.IAdMobEvent() {
				@Override
				public void onEvent(String btnName, String... values) {
					if (m_JavaCallBack == null)
						COtherEvents(btnName, values[0]);
					else
						m_JavaCallBack.OtherEventsCB(btnName, values[0]);
				}
			});
		}

		XlFloatingBall.getInstance(m_kActivity).setOnEventListener(new XlFloatingBall.OnEventListener() {
			@Override
			public void onEventCall(int btnId, String... values) {
				// Only the close event of the floating ball reaches the game.
				if (btnId == XlFloatingBall.FLOATBALL_EVENT_CLOSE) {
					if (m_JavaCallBack == null)
						CFloatBallHideCallBack();
					else
						m_JavaCallBack.FloatBallHideCB();
				}
			}
		});

		// Gives EventLog_patch_end a start point even when EventLog_patch_start is never called.
		m_nPatchTimestamp = XlUtil.getTimeStampLong();

		XlAgeView.getInstance(m_kActivity).setOnEventListener(new XlAgeView.OnEventListener() {
			@Override
			public void onEventCall(int btnId, String... values) {
				// Button 1 of the age view sends two values to the game, its web URL and year.
				if(btnId == 1)
				{
					if (m_JavaCallBack == null)
						CAgeViewQuotaCB(values[0], values[1]);
					else
						m_JavaCallBack.AgeViewQuotaCB(values[0], values[1]);
				}
			}
		});

		XlAgreeView.getInstance(m_kActivity).setOnEventListener(new XlAgreeView.OnEventListener() {
			@Override
			public void onEventCall(int btnId, String... values) {
				// Button 1 of the agreement view is the only event reported.
				if(btnId == 1)
				{
					if (m_JavaCallBack == null)
						CAgreeViewOKCB();
					else
						m_JavaCallBack.AgreeViewOKCB();
				}
			}
		});

		m_PlayVideo = XlPlayVideo.getInstance(m_kActivity);
		// Video start and finish reach the game as OtherEvents with an empty result; other names
		// are ignored.
		m_PlayVideo.setOnEventListener(new XlPlayVideo.OnEventListener() {
			@Override
			public void onEventCall(String btnName, String... values) {
				switch (btnName) {
					case "video_start":
						if (m_JavaCallBack == null)
							COtherEvents(XL_PLAYVIDEO_START, "");
						else
							m_JavaCallBack.OtherEventsCB(XL_PLAYVIDEO_START, "");
						break;
					case "video_finish":
						if (m_JavaCallBack == null)
							COtherEvents(XL_PLAYVIDEO_FINISH, "");
						else
							m_JavaCallBack.OtherEventsCB(XL_PLAYVIDEO_FINISH, "");
						break;
				}
			}
		});

		// 初始化local push
		XlPushMgr.init(m_kActivity);

		// Audience Network ad events are forwarded the same way as AdMob events, using the first
		// value as the result.
		AudienceNetworkSDK.Init(m_kActivity, new AudienceNetworkSDK.IAudienceNetworkEvent() {
			@Override
			public void onEvent(String btnName, String... values) {
				if (m_JavaCallBack == null)
					COtherEvents(btnName, values[0]);
				else
					m_JavaCallBack.OtherEventsCB(btnName, values[0]);
			}
		});

		XlPermissionCheck.getInstance(m_kActivity).setOnEventListener(new XlPermissionCheck.OnEventListener() {
			@Override
			public void onEventCall(int nPermissionID, String... values) {
				// values[0] is colon-separated. For startup permission 1000 only the part after
				// the first colon is sent, to the startup callback and to the main callback;
				// "x:CAMERA" gives "CAMERA". Text without a colon makes parms[1] throw. Request
				// 1001 passes the whole text.
				String[] parms = values[0].split(":");
				if ( nPermissionID == 1000) {	//1000 StartupPermission
					if (m_JavaStartupPermissionCB != null)
						m_JavaStartupPermissionCB.StartupPermissionCB(parms[1]);
					if (m_JavaCallBack == null)
						COtherEvents(XL_PERMISSION_STARTUP, parms[1]);
					else
						m_JavaCallBack.OtherEventsCB(XL_PERMISSION_STARTUP, parms[1]);
				} else if ( nPermissionID == 1001) { //1001 RequestPermission
					if (m_JavaCallBack == null)
						COtherEvents(XL_PERMISSION_REQUEST, values[0]);
					else
						m_JavaCallBack.OtherEventsCB(XL_PERMISSION_REQUEST, values[0]);
				}
			}
		});

		AIHelp.getInstance(m_kActivity).Init();

		XlPhoto.getInstance(m_kActivity).setOnEventListener(new XlPhoto.OnEventListener() {
			@Override
			public void onEventCall(String btnName, String... values) {
				if (m_JavaCallBack == null)
					COtherEvents(btnName, values[0]);
				else
					m_JavaCallBack.OtherEventsCB(btnName, values[0]);
			}
		});

		m_PlayGames = new PlayGamesServicesMgr(m_kActivity);

		// The xldisplaycutout integer resource selects the mode. Only 1 skips the cutout
		// avoidance; an absent resource leaves 0, so the avoidance is applied.
		int nCutoutMode = 0;
		int nCutoutResId = XlUtil.GetResourseIdByName(m_kActivity, "integer", "xldisplaycutout");
		if (nCutoutResId != 0) {
			nCutoutMode = m_kActivity.getResources().getInteger(nCutoutResId);
		}

		if (nCutoutMode != 1) {
			XlUtil.AvoidDisplayCutoutArea(m_kActivity);	//避免cutout檯面下占用不能顯示
		}

		// Init runs before the listener is set, so events raised during Init itself would find no
		// listener.
		RecaptchaMgr.getInstance(m_kActivity).Init();
		RecaptchaMgr.getInstance(m_kActivity).setOnEventListener(new RecaptchaMgr.OnEventListener() {
			@Override
			public void onEventCall(String btnName, String... values) {
				if (m_JavaCallBack == null)
					COtherEvents(btnName, values[0]);
				else
					m_JavaCallBack.OtherEventsCB(btnName, values[0]);
			}
		});

		Log.i(TAG, "XLSDK Init End");
		// Runs last so that CInit reaches the native side only after every helper and listener
		// above exists.
		JniInit();
	}

	//AdMob 廣告
	public static void ShowRewardAd(final String _kADUnitID)
	{
		// Ad calls are posted to the UI thread because the ad helpers show views.
		m_kActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// With the google_ads_native resource set to 1 a native ad is shown; any other
				// number shows a rewarded video. A non-numeric value is logged and nothing is
				// shown. Without the resource a rewarded video is shown.
				int nNativeResId = XlUtil.GetResourseIdByName(m_kActivity, "string", "google_ads_native");
				if (nNativeResId != 0) {
					try {
						// 設定為1時改用原生廣告
						if (Integer.parseInt(m_kActivity.getResources().getString(nNativeResId)) == 1)
							AdMob.showNativeAd(_kADUnitID);
						else
							AdMob.showRewardedVideoAd(_kADUnitID);
					} catch (NumberFormatException e) {
						Log.d(TAG, e.getMessage());
					}
				} else {
					AdMob.showRewardedVideoAd(_kADUnitID);
				}
			}
		});
	}

	public static void ShowBannerAd(final String _kADUnitID)
	{
		m_kActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AdMob.showBannerAd(_kADUnitID);
			}
		});
	}

	public static void ShowInterstitialAd(final String _kADUnitID)
	{
		m_kActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AdMob.showInterstitialAd(_kADUnitID);
			}
		});
	}

	public static void ShowNativelAd(final String _kADUnitID)
	{
		m_kActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AdMob.showNativeAd(_kADUnitID);
			}
		});
	}

	//Audience Network 廣告
	public static void ShowFBRewardAd(final String _kPlacementID)
	{
		m_kActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AudienceNetworkSDK.showRewardedAd(_kPlacementID);
			}
		});
	}

	public static void ShowFBBannerAd(final String _kPlacementID)
	{
		m_kActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AudienceNetworkSDK.showBannerAd(_kPlacementID);
			}
		});
	}

	public static void ShowFBInterstitialAd(final String _kPlacementID)
	{
		m_kActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AudienceNetworkSDK.showInterstitialAd(_kPlacementID);
			}
		});
	}
	
	
	// !Important!! 該函數不應Public，維持原有的SDK呼叫流程
	static private void JniInit()
    {
		//若為c callback模式，將概念呼叫Cinit, java模式就先不執行
    	if (m_JavaCallBack == null) {
    		CInit(XlUtil.getDeviceID(m_kActivity));
			Log.d(TAG, "C callback mode");
    	}else {
			Log.d(TAG, "Java callback mode");
		}
    }

    // !Important!! 該函數不應Public，維持原有的SDK呼叫流程
    private static void OnLifeCycleResult(int _Result)
	{
		switch(_Result)
		{
			case XlAccountAPI.LC_RESUME:{
				if(m_JavaCallBack == null)
					CNotifyResume();
				else
					m_JavaCallBack.NotifyResumeCB();
				break;
			}
			case XlAccountAPI.LC_PAUSE:{
				if (!m_bLoginResult)
				{
					if(m_JavaCallBack == null)
						CNotifyPause();
					else
						m_JavaCallBack.NotifyPauseCB();
				}
				m_bLoginResult = false;
				break;
			}
		}
	}
	
	// !Important!! 該函數不應Public，維持原有的SDK呼叫流程
    private static void OnLoginResult(int _Result)
	{
		XlAccountAPI.setIsLogin(false);

		m_bLoginResult = true;
		switch(_Result)
		{
			case XlAccountAPI.LOGIN_SUCCEEDED:
			{
				// Requests the product list from billing as soon as the login succeeds, using the
				// SKU list held by XlAccountAPI; the returned text is not used here.
				if (m_kIAPHandler != null) {
					m_kIAPHandler.getIAPSkuDetailsList(XlAccountAPI.m_kIAPSkuList);
				}

				// The login info is the account API's JSON plus the cached FCM token and the
				// remote-config data. If parsing or putting fails, an empty string is sent
				// instead.
				String info = "";
				try {
					JSONObject json = new JSONObject(XlAccountAPI.GetRetvarJSON());
					json.put("fcm_token", Firebase.getTokenFromPrefs());
					json.put("remote", XlAccountAPI.GetRemotoConfigData());
					info = json.toString();
				}
				catch (JSONException e){
					e.printStackTrace();
				}

				if (m_JavaCallBack == null)
					CGetLoginData(XlAccountAPI.GetUserID(), info);
				else
					m_JavaCallBack.GetLoginDataCB(XlAccountAPI.GetUserID(), info);
				XlHttpLog.XlEvent_LoginSuccessToGame(); // log用
				Firebase.SetUserID(XlAccountAPI.GetUserID());
				// After a successful login the user id also goes to Firebase, and AIHelp is told
				// to refresh its configuration.
				m_xlAPI.setAIHelpConfigUpdate(true);
				break;	
			}
		}
	}

	// !Important!! 該函數不應Public，維持原有的SDK呼叫流程
	private static void OnFirstRegisterResult(String _Account)
	{
		// The first registration is recorded only in the log service; the game gets no callback
		// for it.
		XlHttpLog.XlEvent_AccountFirstMake(_Account); // log用
	}


	/** 手機網路狀態*/
	public static int GetNetworkType()
	{
		// Returns 0 before Init, so callers cannot tell "no Activity" from a type of 0.
		if (null == m_kActivity)
			return 0;

		return XlUtil.GetNetworkType(m_kActivity);
	}

    // 裝置網路狀態Receiver
	private class NetworkStateReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
			// Connectivity and RSSI broadcasts both land here, so a change of network or of Wi-Fi
			// strength triggers a report.
			int nNetType = XlUtil.GetNetworkType(m_kActivity);
			// 1:WIFI, 2~5:行動網路
			switch (nNetType) {
				case 1:
					getNetworkState(nNetType, XlUtil.GetWifiSignalLevel(m_kActivity));
					break;
				case 2:
				case 3:
				case 4:
				case 5:
					getNetworkState(nNetType, m_nMobileSignalStrength);
					break;
				default:
					getNetworkState(nNetType, 0);
					break;
			}
        }
    }
    
	/**
	 * Updates the cached cellular level whenever signal strength changes and reports it for
	 * cellular types and for -1.
	 */
	private class CPhoneStateListener extends PhoneStateListener
	{
	    @Override
	    public void onSignalStrengthsChanged(SignalStrength signalStrength)
	    {
	        super.onSignalStrengthsChanged(signalStrength);
	        int nType = XlUtil.GetNetworkType(m_kActivity);
			// Types other than -1 and 2 to 5 (for example Wi-Fi, type 1) are ignored, so cellular
			// changes do not override the Wi-Fi report.
			if(!(nType == -1 || nType == 2 || nType == 3 || nType == 4 || nType == 5)) return;
			
		    try
		    {
		    	// getLevel is looked up by reflection on the runtime class. If the lookup or call
		    	// fails the error is logged, the previous cached level is kept and that level is
		    	// still reported.
		    	Method m = signalStrength.getClass().getDeclaredMethod("getLevel");
		    	m_nMobileSignalStrength = (int)m.invoke(signalStrength);
	        }
		    catch (Exception e)
		    {
	            Log.e(TAG, e.toString());
	        }
            getNetworkState(nType, m_nMobileSignalStrength);
	    }
	}

    /**
     * Non-null only while listening; onUnregisterNetworkReceiver uses it to stop listening.
     */
    CPhoneStateListener m_PhoneStateListener;

    private void getNetworkState(int _nType, int _nSignalLevel)
    {
    	if (m_JavaCallBack == null)
			CNetworkStateCB(_nType, _nSignalLevel);
		else
			m_JavaCallBack.NetworkStateCB(_nType, _nSignalLevel);
    }
    
	/**
	 * Starts both network sources, guarding each one so repeated calls never register twice.
	 */
	private void onRegisterNetworkReceiver()
	{
		if (m_kActivity == null) return;

		if (m_NetTypeReceiver == null)
		{
			m_NetTypeReceiver = new NetworkStateReceiver();
			IntentFilter kFilter = new IntentFilter();
			kFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			kFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
			m_kActivity.registerReceiver(m_NetTypeReceiver, kFilter);
		}
		
		if (m_PhoneStateListener == null)
		{
			m_PhoneStateListener = new CPhoneStateListener();
			TelephonyManager telephony = (TelephonyManager) m_kActivity.getSystemService(Context.TELEPHONY_SERVICE);
			// LISTEN_SIGNAL_STRENGTHS makes the telephony service call onSignalStrengthsChanged on
			// every change.
			telephony.listen(m_PhoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		}
	}
	
	private void onUnregisterNetworkReceiver()
	{
		if (m_kActivity == null) return;

		if (m_NetTypeReceiver != null)
		{
			m_kActivity.unregisterReceiver(m_NetTypeReceiver);
			m_NetTypeReceiver = null;
		}
		
		if (m_PhoneStateListener != null)
		{
			TelephonyManager telephony = (TelephonyManager) m_kActivity.getSystemService(Context.TELEPHONY_SERVICE);
			// LISTEN_NONE stops every callback for this listener; the field is then cleared so a
			// later enable creates a new one.
			telephony.listen(m_PhoneStateListener, PhoneStateListener.LISTEN_NONE);
			m_PhoneStateListener = null;
		}
	}

	//註冊接收裝置網路變化廣播接收器
	public static void SetNetworkStateListener(final boolean _bEnable)
	{
		if (m_kActivity == null) return;
		if (m_JXLSDKMgr == null) return;

		m_kActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if( _bEnable )
					m_JXLSDKMgr.onRegisterNetworkReceiver();
				else
					m_JXLSDKMgr.onUnregisterNetworkReceiver();
			}
		});
	}

	//註冊接收裝置電量變化廣播接收器
	public static void SetBatteryStateListener(final boolean _bEnable)
	{
		if (m_kActivity == null) return;

		m_kActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				m_JXLSDKMgr.registerBatteryReceiver(_bEnable);
			}
		});
	}

	/**
	 * With _isNativeRate true it runs the in-app review flow. Otherwise it opens the store page
	 * through the market: scheme, falling back to the web URL when no app handles that scheme.
	 */
	public static void openStoreComment(boolean _isNativeRate)
	{
		if (m_kActivity == null) return;

		if( _isNativeRate )
		{
			// The in-app flow has two asynchronous steps, requesting a ReviewInfo and then
			// launching it. The outcome is only logged, and the game gets no callback.
			final ReviewManager manager = ReviewManagerFactory.create(m_kActivity);
			Task<ReviewInfo> request = manager.requestReviewFlow();
			request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
				@Override
				public void onComplete(Task<ReviewInfo> task) {
					if (task.isSuccessful()) {
						// We can get the ReviewInfo object
						ReviewInfo reviewInfo = task.getResult();
						Task<Void> flow = manager.launchReviewFlow(m_kActivity, reviewInfo);
						flow.addOnCompleteListener(new OnCompleteListener<Void>() {
							@Override
							public void onComplete(Task<Void> task) {
								// The flow has finished. The API does not indicate whether the user
								// reviewed or not, or even whether the review dialog was shown. Thus, no
								// matter the result, we continue our app flow.
								Log.i(TAG, "openStoreComment onComplete");
							}
						});
					} else {
						// There was some problem, log or handle the error code.
						Log.i(TAG, "Review task error");
					}
				}
			}).addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(Exception exception) {
					Log.i(TAG, "Review request error: " + exception.getLocalizedMessage());
				}
			});
		}
		else
		{
			// The web URL is tried only when the market intent finds no Activity; any other
			// failure is not caught.
			boolean marketFound = true;
			try {
				m_kActivity.startActivity(rateIntent("market://details"));
			}catch (ActivityNotFoundException e){
				marketFound = false;
				Log.i(TAG, "openStoreComment market error: " + e.getLocalizedMessage());
			}

			if( !marketFound )
			{
				try
				{
					m_kActivity.startActivity(rateIntent("https://play.google.com/store/apps/details"));
				}catch (ActivityNotFoundException e){
					Log.i(TAG, "openStoreComment https error: " + e.getLocalizedMessage());
				}
			}
		}
	}

	private static Intent rateIntent(String url)
	{
		return new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, m_kActivity.getPackageName())));
	}

	//通訊軟體/社群軟體/網站/多媒體相關Function

	/**
	 * @param _kType  應用程式的action or categroy類型
	 * @param _kParam 欲傳遞的String參數
	 */
	public static void OpenSocialApp(String _kType, String _kParam)
	{
		if (m_kActivity == null) return;

		// The type selects the target app's action or category, and the string parameter is passed
		// to it by XlUtil.openSocialApp.
		XlUtil.openSocialApp(m_kActivity, _kType, _kParam);
	}

	//一般訊息推播設定
	public static void LocalPushAdd(int _nMsgID, String _kTitle, String _kMsg, String _kHour, String _kMin, String _kQos, boolean _bIsRepeat)
	{
		if (m_kActivity == null) return;

		// Schedules by hour and minute strings; the message id identifies the push for
		// LocalPushClear.
		XlPushMgr.setPush(m_kActivity, _nMsgID, _kTitle, _kMsg, _kHour, _kMin, _kQos, _bIsRepeat);
	}

	public static void LocalPushAdd(int _nMsgID, String _kTitle, String _kMsg, String _kTsec, boolean _bIsRepeat)
	{
		if (m_kActivity == null) return;
		// _kTsec is in seconds and becomes milliseconds: "60" gives 60000. Text that is not a
		// number throws NumberFormatException to the caller.
		long tMillisecond = Long.parseLong(_kTsec) * 1000;

		XlPushMgr.setPush(m_kActivity, _nMsgID, _kTitle, _kMsg, tMillisecond, _bIsRepeat);
	}

	public static void LocalPushClear(int _nMsgID)
	{
		if (m_kActivity == null) return;

		XlPushMgr.cancelPush(m_kActivity, _nMsgID);
	}

	public static void LocalPushClearAll()
	{
		if (m_kActivity == null) return;

		XlPushMgr.cancelAllPush(m_kActivity);
	}

	// 開啟/關閉接收push通知
	public static void OnEnablePush()
	{
		if (m_kActivity == null) return;

		// Updates the Firebase registration on the server and the local push switch together, so
		// the remote and local settings stay in step.
		Firebase.EnablePushAndSentToServer();
		XlPushMgr.OnPushSwitch(m_kActivity, true);
	}

	public static void OnDisablePush()
	{
		if (m_kActivity == null) return;

		Firebase.DisablePushAndSentToServer();
		XlPushMgr.OnPushSwitch(m_kActivity, false);
	}

	public static boolean IsPushEnable()
	{
		if (m_kActivity == null) return false;

		return XlPushMgr.getPushSwitch(m_kActivity);
	}

	//WebService and Login


    //取得付費規則(需遊戲端開啟一個自訂WebView透過C-runtime 呼叫)
	public static void OnShowPayRuleView()
	{
		if (m_kActivity == null) return;

		// Opens the pay-rule page through the account API's mobile redirect URL.
		XlAccountAPI.OpenWebView(XlAccountAPI.getMobileRedirUrl("payrule"));
	}

	//一般登入
	public static void OnLogin()
	{
		if (m_kActivity == null) return;

		XlAccountAPI.Login();
	}

	// 自動登入
	public static void OnAutoLogin(int _nMode)
	{
		if (m_kActivity == null) return;

		// The mode is passed as given to the account API's AutoLogin.
		m_xlAPI.AutoLogin(_nMode);
	}

	public static void OnLogout()
	{
		if (m_kActivity == null) return;

		XlAccountAPI.Logout();
	}

	/** 取得登入狀態*/
	public static int GetLoginStatus()
	{
		// Reads the account API's status without the Activity check, so it can be called before
		// Init.
		return XlAccountAPI.GetLoginStatus();
	}

	/**
	 * Stores the character, world and name on the account API before PromotionAPI, then retries
	 * unfinished billing orders now that a character is known.
	 */
	public static void OnCallGameStart(String _kAID, String _kCid, String _kSid, String _kCName)
	{
		if (m_kActivity == null) return;

		Log.i(TAG, "OnCallGameStart! aid:"+_kAID+" cid:"+_kCid+" sid:"+_kSid+" cname:"+_kCName);

		m_xlAPI.SetCharid(_kCid);
		m_xlAPI.SetWorldid(_kSid);
		m_xlAPI.SetCharName(_kCName);
		Firebase.SetGameStartCrashLog(_kAID, _kSid, _kCid);
		m_xlAPI.PromotionAPI();

    //重跑上一次沒完成的訂單
    IAP_OrderRetry();
	}

	/**
	 * Parses the unlock JSON first, so the account API holds that data before the regular
	 * game-start steps run.
	 */
	public static void OnCallGameStart(String _kAID, String _kCid, String _kSid, String _kCName, String _kUnlockVal)
	{
		if (m_kActivity == null) return;

		// 解析遊戲開始的JSON資料
		m_xlAPI.ParsingGameStartJSON(_kUnlockVal);
		OnCallGameStart(_kAID, _kCid, _kSid, _kCName);
	}

	//XPlus Func
	public static void OpenDeposit(int _nCid, int _nSid)
	{
		if (m_kActivity == null) return;

		String cid = "" + _nCid;
		String sid = "" + _nSid;
		m_xlAPI.SetCharid(cid);
		m_xlAPI.SetWorldid(sid);
		String sig = "SIG_PREFIX_PLACEHOLDER";
		String url = "http://store.example/store/game_select_in.php?appid=" + XlAccountAPI.GetAppid();
		url += "&aid=" + XlAccountAPI.GetUserID() + "&sg=" + "1";
		url += "&sid=" + sid + "&cid=" + cid;
		sig += XlAccountAPI.GetAppid() + XlAccountAPI.GetUserID() + "1" + sid + cid + "SIG_SUFFIX_PLACEHOLDER";
		url += "&sig=" + XlUtil.getMD5(sig);
		m_xlAPI.OpenDeposite(url);
	}

	// 開啟url導向網頁
	public static void OpenWebView(String _kUrl)
	{
		if (m_kActivity == null) return;

		// The URL is opened as given by the account API's WebView.
		XlAccountAPI.OpenWebView(_kUrl);
	}

	/** 開啟指定類型的url，使用默认的redirect url*/
	public static void OpenWebView(String _kUrlType, String _kWebData)
	{
		if (m_kActivity == null) return;

		// Builds the URL from the redirect type and the data, then opens it in the same WebView.
		XlAccountAPI.OpenWebView(XlAccountAPI.getMobileRedirUrl(_kUrlType, _kWebData));
	}

	public static void OpenBrowserView(String _kUrl)
	{
		if (m_kActivity == null) return;

		// Opens the URL in a Custom Tab, outside the SDK WebView.
		XlUtil.OpenCustomTab(m_kActivity, Uri.parse(_kUrl));
	}

	public static void Recaptcha(int _nEnable)
	{
		if (m_kActivity == null) return;

		// The enable value is passed to the WebView reCAPTCHA; its result returns to the game
		// through the RecaptchaMgr listener set in Inits.
		RecaptchaMgr.getInstance(m_kActivity).WebviewRecaptcha(_nEnable);
	}


	// 取得Float Ball是否顯示
	public static boolean IsFloatingBallShow()
	{
		// Has no Activity check, so the call depends on how XlFloatingBall.getInstance handles a
		// null Activity before Init.
		return XlFloatingBall.getInstance(m_kActivity).isFloatBallShow();
	}

	// 開關Float Ball功能
	public static void ShowFloatingBall(final int isVisible, final int isNetwork)
	{
		if (m_kActivity == null) return;

		// Both flags are passed to the floating ball as given.
		XlFloatingBall.getInstance(m_kActivity).setFloatBallVisible(isVisible, isNetwork);
	}

	// 開啟同意書介面
	public static void OnShowAgreeView()
	{
		if (m_kActivity == null) return;

		XlAgreeView.getInstance(m_kActivity).showAgreeView();
	}

	/** 設定地區代碼*/
	public static void SetSubmittal(int _nAreaCode)
	{
		if (m_kActivity == null) return;

		m_xlAPI.SetSubmittal(_nAreaCode);
	}

	public static void FirstView()
	{
		if (m_kActivity == null) return;
		Log.i(TAG, "FirstView called!");
		// The three FirstView entry points differ only in the mode string they pass: "default",
		// "patched" or "logined". The result returns as the firstview_finish event.
		m_xlAPI.OpenFirstViewActivity("default");
	}

	public static void FirstViewPatched()
	{
		if (m_kActivity == null) return;
		Log.i(TAG, "FirstViewPatched called!");
		m_xlAPI.OpenFirstViewActivity("patched");
	}

	public static void FirstViewLogined()
	{
		if (m_kActivity == null) return;
		Log.i(TAG, "FirstViewLogined called!");
		m_xlAPI.OpenFirstViewActivity("logined");
	}

	//Google Play Service
	public static void PlayGamesLogin()
	{
		if (m_kActivity == null) return;
		// Play Games sign-in starts through an intent, and its result comes back through
		// onActivityResult, which forwards it to m_PlayGames.
		m_PlayGames.startSignInIntent();
	}

	public static void PlayGamesLogout()
	{
		if (m_kActivity == null) return;
		m_PlayGames.signOut();
	}

	public static boolean IsPlayGamesLogined()
	{
		if (m_kActivity == null) return false;
		return m_PlayGames.IsSignedIn();
	}

  //FaceBook 
	public static void FBLogin()
	{
		if (m_kActivity == null) return;

		m_FacebookHandler.Login();
	}

	public static void FBLogout()
	{
		if (m_kActivity == null) return;

		// The logout callback fires right after LogOut is called, without waiting for any
		// confirmation.
		m_FacebookHandler.LogOut();
		if (m_JavaCallBack == null)
			CGetFBLogout();
		else
			m_JavaCallBack.FBLogoutCB();
	}

	public static void SendFBInvite(String _kTitle, String _kUrl)
	{
		if (m_kActivity == null) return;

		// The invite result comes back as the FBInviteData event handled in Inits.
		m_FacebookHandler.AppInvitesRequest(_kTitle, _kUrl);
	}

	public static boolean IsFBLogined()
	{
		if (m_kActivity == null) return false;
		
		return m_FacebookHandler.isLogin();
	}
	
	// Facebook分享
	public static void FBShare(int _nShareID, String _kWebUrl, String _kWebImageUrl,String _kMessage, String _kHashTag)
	{
		if (m_kActivity == null) return;
		
		// A successful share comes back as the FBShareSuccess event, forwarded as
		// XLSDK_FB_SHARE_SUCC.
		m_FacebookHandler.ShareHandle(_nShareID, _kWebUrl, _kWebImageUrl, _kMessage, _kHashTag);
	}

	public static void PlayVideo(String _kFilePath, int _nFillScreen, boolean _bLink, String _kMessage, int _nType)
	{
		if (m_kActivity == null) return;

		// Fills the screen or not as _nFillScreen says; the second overload also gives the
		// position and size of the video view.
		m_PlayVideo.Play(_kFilePath, _nFillScreen, _bLink, _kMessage, _nType);
	}

	public static void PlayVideo(String _kFilePath, int _nFillScreen, boolean _bLink, int _nX, int _nY, int _nW, int _nH, String _kMessage, int _nType)
	{
		if (m_kActivity == null) return;

		m_PlayVideo.Play(_kFilePath, _nFillScreen, _bLink, _nX, _nY, _nW, _nH, _kMessage, _nType);
	}

	public static void StopVideo()
	{
		if (m_kActivity == null) return;

		m_PlayVideo.Stop();
	}

  //patch progress
  public static void SetPatchProgress(int _nPatchProgress)
  {
    if (m_kActivity == null) return;
    
    // Passes the patch progress value to the video player.
    m_PlayVideo.SetPatchProgress(_nPatchProgress);
  }

  //TwitterShare
	public static void TwitterShare(int _nType, String _kText, String _kImagePath, String _kUrl)
	{
		if (m_kActivity == null) return;

		// The Twitter helper is created on first use. When the user is not logged in, the call
		// only starts login and shares nothing, so the game must call again after login.
		if (m_Twitter == null)
			m_Twitter = new TwitterSDK(m_kActivity);

		if (!m_Twitter.IsLogin()) {
			m_Twitter.Login();
		} else {
			m_Twitter.Share(_nType, _kText, _kImagePath, _kUrl);
		}
	}

  // LINE Share
	public static void LineShare(int _nType, String _kText, String _kImagePath)
	{
      if (m_kActivity == null) return;

      // The LINE helper is created on first use and shares on every call, without a login step.
      if (m_lineSDK == null)
          m_lineSDK = new LineSDK(m_kActivity);

      m_lineSDK.Share(_nType, _kText, _kImagePath);
	}

  //Android Social App分享
	public static void SocialShare(String _kMsg, String _kUrl, String _kImgPath) {
		if (m_kActivity == null) return;
        
        // From API 24 the image is offered through FileProvider with authority
        // "<package>.xlprovider"; older versions use a plain file URI. If FileProvider fails, uri
        // stays null and only text is shared.
        File file = new File(_kImgPath);
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            try{
                uri = FileProvider.getUriForFile(m_kActivity, m_kActivity.getPackageName() + ".xlprovider", file);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        else {
            uri = Uri.fromFile(file);
        }
		Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
		// The text extra is the message and the URL on separate lines, and it is sent with or
		// without an image.
		intent.putExtra(Intent.EXTRA_TEXT, _kMsg + "\n" + _kUrl);
        if(!_kImgPath.isEmpty() && null != uri)
        {
            Log.i(TAG, "SocialShare use img.");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);    
            intent.setType("image/*");
        }
        try {
            // Started with SOCIALSHARE_REQUEST_CODE, so the chooser's result reaches XlAccountAPI
            // through onActivityResult.
            m_kActivity.startActivityForResult(Intent.createChooser(intent, "send"), XlAccountAPI.SOCIALSHARE_REQUEST_CODE);
        } catch(Exception e) {
           Log.i(TAG, "SocialShare failed.");
           e.printStackTrace();
        }
	}

	/* 下載指定Url的資料
	 * @param _kUrl 下載的Url 只支援一次下一個
	 * @return 下載的資料*/
	public static byte[] HttpsDownload(String _kUrl)
	{
		// Returns an empty array, not null, when there is no Activity; otherwise it returns the
		// bytes from DownloadFile.
		if (m_kActivity == null) return new byte[]{};
        
        return new XlHttpDownloadAsynTask(m_kActivity).DownloadFile(_kUrl);
	}

	public static void PermissionStartup()
    {
        if (m_kActivity == null) return;
        // The result arrives through the XlPermissionCheck listener as permission id 1000.
        XlPermissionCheck.getInstance(m_kActivity).StartupPermission();
    }
    
    public static void PermissionRequest(String permission)
    {
        if (m_kActivity == null) return;
        // The result arrives as permission id 1001 and is forwarded as XLSDK_PERMISSION_REQUEST
        // with the full result text.
        XlPermissionCheck.getInstance(m_kActivity).RequestPermission(permission);
    }

	public static void ShowAIHelp()
	{
		// Has no Activity check and uses m_xlAPI directly, so it needs Init to have run first.
		m_xlAPI.ShowAIHelp();
	}

	/**
	 * Java counterpart of the native callbacks. Each method receives the same arguments as the
	 * C-prefixed native method used when no Java callback is set.
	 */
	public interface IXLSDKCallBack {
		public void GetLoginDataCB(String _kAccount, String _kRetval);
		public void NetworkStateCB(int _nNetType, int _nSignalLevel);
		public void BatteryStateCB(int _nType, float _fTimes);
		public void NotifyPauseCB();
		public void NotifyResumeCB();
		public void FBLoginedCB();
		public void FBLogoutCB();
		public void FBInviteDataCB(String _kInviteCode);
		public void IAPConsumeSuccessCB(String _kProductID);
		public void IAPConsumeFailCB(String _kProductID);
		public void IAPPurchaseSuccessCB(String _kProductID, String _kPayloadData);
		public void IAPPurchaseFailCB(String _kProductID);
		public void OtherEventsCB(String _kFuncName, String _kResult);
		public void StorageCloudCB(int _nErrCode, int _nFileID, byte[] _kDataBuffer, int _nCount);
		public void FirstViewFinishCB(String _kCaseMsg, int _nCodeID);
		public void OnKeyUpCB(int _nDevID, int _nKeyCode, String _kKeyName);
		public void OnKeyDownCB(int _nDevID, int _nKeyCode, String _kKeyName);
		public void OnMotionEventCB(int _nDevID, float _rX, float _rY, float _rXHat, float _rYHat);
		public void AgeViewQuotaCB(String _kWebUrl, String _kYear);
		public void AgreeViewOKCB();
		public void FloatBallHideCB();
	}

	/** PUBLIC 備註:SDK啟動後XlPermissionCheck 做完StartupPermission後的回調函式
	 * */
	public interface IXLSDKStartupPermissionCB {
		public void StartupPermissionCB(String _kResult); // 回傳手機已開啟的功能
	}

	public static void savePictureToAlbum(byte[] _aData, int _nSize)
    {
        if (m_kActivity == null) return;

		// The bytes are passed to XlPhoto; later photo events reach the game through the listener
		// set in Inits.
		XlPhoto.getInstance(m_kActivity).SavePictureToAlbum(_aData);
    }

	public static void Storage_UploadData(byte[] _uploadData, int _nSize, String _kFilePath)
	{
		if (m_kActivity == null) return;
		Log.i(TAG, "Storage_UploadData :" + _kFilePath +" size: "+_nSize);

		// The upload result returns through the Firebase listener as StorageCloudCB.
		Firebase.UploadData(_uploadData, _nSize, _kFilePath);
	}

	public static void Storage_DownloadData(String _kFilePath)
	{
		if (m_kActivity == null) return;
		Log.i(TAG, "Storage_DownloadData :" + _kFilePath);

		// The downloaded bytes return through StorageCloudCB with the Firebase error code and file
		// id.
		Firebase.DownloadData(_kFilePath);
	}

	public static void Storage_Delete(String _kFilePath)
	{
		if (m_kActivity == null) return;
		Log.i(TAG, "Storage_Delete :" + _kFilePath);

		Firebase.DeleteData(_kFilePath);
	}

	/**
	 * Downloads on a background task and reports the bytes through StorageCloudCB with error code
	 * 0 and the caller's file id, which identifies the request.
	 */
	public static void Storage_DownloadUrl(String _kFilePath, final int _nFileID)
	{
		if (m_kActivity == null) return;

		XlHttpDownloadAsynTask httpAsynTask = new XlHttpDownloadAsynTask(m_kActivity);
		httpAsynTask.setOnTaskListener(new XlHttpDownloadAsynTask.OnTaskListener() {
			@Override
			public void onCompleted(byte[] recvBuf) {
				if (m_JavaCallBack == null)
					CStorageCloudCB(0, _nFileID, recvBuf, recvBuf.length);
				else
					m_JavaCallBack.StorageCloudCB(0, _nFileID, recvBuf, recvBuf.length);
			}
		});
		httpAsynTask.execute(_kFilePath);
	}

	public static void SetCrashCustomLog(String _kKey, String _kValue)
	{
		if (m_kActivity == null) return;

		Log.i(TAG, "SetCrashCustomLog key: "+_kKey+" value: "+_kValue);
		// Sets a custom key and value on Firebase crash logs, after logging them locally.
		Firebase.SetCrashLog(_kKey, _kValue);
	}

	public static void Performance_TraceStart(String _kTraceName, String _kJsonData)
	{
		if (m_kActivity == null) return;

		try
		{
			// Flattens the top-level JSON members into string attributes; a nested object becomes
			// its JSON text. Text that is not valid JSON is logged and no trace is started.
			JSONObject jsonObj = new JSONObject(_kJsonData);
			HashMap<String, String> eventData = new HashMap<>();
			Iterator<String> keys = jsonObj.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				eventData.put(key, jsonObj.getString(key));
			}
			Firebase.performanceTraceStart(_kTraceName, eventData);
		}
		catch (Exception ex)
		{
			Log.i(TAG, "Performance_TraceStart JsonData not valid");
		}
	}

	public static void PerformanceTraceMetric(String _kTraceName, String _kMetric, int _nCount)
	{
		if (m_kActivity == null) return;

		// The count is recorded as the named metric of a trace started by Performance_TraceStart
		// with the same name.
		Firebase.performanceTraceMetric(_kTraceName, _kMetric, _nCount);
	}

	public static void Performance_TraceStop(String _kTraceName)
	{
		if (m_kActivity == null) return;

		// Stops the trace started under the same name.
		Firebase.performanceTraceStop(_kTraceName);
	}

	public static void Analytics_SetUserPropety(String _kPropType, String _kPropData)
	{
		if (m_kActivity == null) return;
		Firebase.SetUserProperty(_kPropType, _kPropData);
	}

	/** 鏈上錢包連接*/
	public static void WalletConnect(String _kWltType, String _kWltData)
	{
		if (m_kActivity == null) return;
		XlBlockChain.getInstance(m_kActivity).Info(_kWltType, _kWltData);
	}

	/** 鏈上轉帳*/
	public static void WalletTransfer(String _kWltType, String _kFCurrency, String _kTCurrency, String _kAmount, String _kGasPrice, String _kMemo, String _kChanID)
	{
		if (m_kActivity == null) return;
		XlBlockChain.getInstance(m_kActivity).Transfer(_kWltType, _kFCurrency, _kTCurrency, _kAmount, _kGasPrice, _kMemo, _kChanID);
	}

	public static void printGameEventLog(int eventID, String eventData)
	{
		if (m_kActivity == null) return;

		try
		{
			// A null or empty payload becomes an empty JSON object, so the event is still sent
			// without data.
			if(eventData==null||eventData.length()==0) eventData="{}";
			JSONObject evData = new JSONObject(eventData);
			XlHttpLog.OnEventLog(eventID, evData);
		}
		catch (JSONException ex)
		{
			ex.printStackTrace();
		}
	}

	public static void printGameEventLog(int eventID, String eventData, String targetMode)
	{
		if (m_kActivity == null) return;

		try
		{
			if (eventData == null || eventData.length() == 0) eventData = "{}";
			JSONObject evData = new JSONObject(eventData);
			// targetMode is a colon-separated list of sinks: 0 XlHttpLog, 1 Facebook events, 2
			// Firebase and 3 AppsFlyer. "0:2" sends to XlHttpLog and Firebase. Unknown entries are
			// skipped, and a repeated entry sends the event again.
			String[] targetModes = targetMode.split(":");
			for (int i = 0; i < targetModes.length; ++i)
			{
				String mode = targetModes[i];
				int nTarget = -1;
				switch (mode)
				{
					case "0":
						nTarget = 0;
						break;
					case "1":
						nTarget = 1;
						break;
					case "2":
						nTarget = 2;
						break;
					case "3":
						nTarget = 3;
						break;
				}

				switch (nTarget)
				{
					case 0:
						XlHttpLog.OnEventLog(eventID, evData);
						break;
					case 1:
						// The numeric event id is passed as its decimal text to the sinks that
						// take string names.
						JFBAppEvent.FBEvent("" + eventID, evData);
						break;
					case 2:
						Firebase.FirebaseEvent("" + eventID, evData);
						break;
					case 3:
						AppsFlyer.AppsFlyerEvent("" + eventID, evData);
						break;
				}
			}
		}
		catch (JSONException ex)
		{
			ex.printStackTrace();
		}
	}

	public static void printGameEventLog(String eventID, String eventData)
	{
		if (m_kActivity == null) return;

		try
		{
			if(eventData==null||eventData.length()==0) eventData="{}";
			JSONObject evData = new JSONObject(eventData);
			// The string event id goes to XlHttpLog as given, without conversion.
			XlHttpLog.OnEventLog(eventID, evData);
		}
		catch (JSONException ex)
		{
			ex.printStackTrace();
		}
	}

	public static void printGameEventLog(String eventID, String eventData, String targetMode)
	{
		if (m_kActivity == null) return;

		try
		{
			if (eventData == null || eventData.length() == 0) eventData = "{}";
			JSONObject evData = new JSONObject(eventData);
			// Same sink list as the numeric version, but the string id reaches every sink
			// unchanged.
			String[] targetModes = targetMode.split(":");
			for (int i = 0; i < targetModes.length; ++i)
			{
				String mode = targetModes[i];
				int nTarget = -1;
				switch (mode)
				{
					case "0":
						nTarget = 0;
						break;
					case "1":
						nTarget = 1;
						break;
					case "2":
						nTarget = 2;
						break;
					case "3":
						nTarget = 3;
						break;
				}

				switch (nTarget)
				{
					case 0:
						XlHttpLog.OnEventLog(eventID, evData);
						break;
					case 1:
						JFBAppEvent.FBEvent(eventID, evData);
						break;
					case 2:
						Firebase.FirebaseEvent(eventID, evData);
						break;
					case 3:
						AppsFlyer.AppsFlyerEvent(eventID, evData);
						break;
				}
			}
		}
		catch (JSONException ex)
		{
			ex.printStackTrace();
		}
	}

  /** Event Log系统*/
	public static void EventLog_SetEnable(int _isEnable)
	{
		// Has no Activity check, so logging can be switched before Init.
		XlHttpLog.SetEnable(_isEnable);
	}

	/** 點擊開始遊戲按鈕*/
	public static void EventLog_TapToStart()
	{
		if (m_kActivity == null) return;

		// AppsFlyer event
		AppsFlyer.AppsFlyerEventTouchStart();
		// Facebook event
		JFBAppEvent.FBEventTouchStart();
		// Firebase event
		Firebase.EventTouchStart();
		// Sent with no payload, after the three analytics services record the touch-start event.
		XlHttpLog.OnEventLog(3, null);
	}
	
	/** 顯示公告*/
	public static void EventLog_ShowAnnounce()
	{
		if (m_kActivity == null) return;
		XlHttpLog.OnEventLog(XlHttpLog.EVENT_SHOW_ANNOUNCE, null);
	}

	/** 跳出伺服器列表*/
	public static void EventLog_ShowServerList()
	{
		if (m_kActivity == null) return;
		XlHttpLog.OnEventLog(XlHttpLog.EVENT_SHOW_SERVER_LIST, null);
	}

	/**選擇伺服器*/
	public static void EventLog_SelectServer()
	{
		if (m_kActivity == null) return;
		XlHttpLog.OnEventLog(XlHttpLog.EVENT_SELECT_SERVER, null);
	}

	/**點擊進入遊戲(有無之前角色)*/
	public static void EventLog_ClickEnterWorld(String _kServerID)
	{
		if (m_kActivity == null) return;

		JSONObject jsonObj = new JSONObject();
		try
		{
			// The server id chosen by the player is the only field of this event.
			jsonObj.put("serverid", _kServerID);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		XlHttpLog.OnEventLog(XlHttpLog.EVENT_CLICK_ENTER_WORLD, jsonObj);
	}

	/**取得角色清單*/
	public static void EventLog_GetCharacterList()
	{
		if (m_kActivity == null) return;
		XlHttpLog.OnEventLog(XlHttpLog.EVENT_GET_CHARACTER_LIST, null);

		// Fetching the character list is also reported to the analytics services as an attempt to
		// make a character.
		JFBAppEvent.FBEventCharacterMakeTry();
		AppsFlyer.AppsFlyerEventCharacterMakeTry();
		Firebase.EventCharacterMakeTry();
	}

	/**點擊創建角色*/
	public static void EventLog_ClickCreateCharacter()
	{
		if (m_kActivity == null) return;
		XlHttpLog.OnEventLog(XlHttpLog.EVENT_CLICK_CREATE_CHARACTER, null);
	}

	/**成功創建角色*/
	public static void EventLog_CreateCharacterSucceed(String _kRaceType, String _kHeadPortrait)
	{
		if (m_kActivity == null) return;

		JSONObject jsonObj = new JSONObject();
		try
		{
			// The race and portrait go to XlHttpLog, while the analytics services receive only the
			// race type.
			jsonObj.put("racetype", _kRaceType);
			jsonObj.put("headPortrait", _kHeadPortrait);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		XlHttpLog.OnEventLog(XlHttpLog.EVENT_CREATE_CHARACTER_SUCCEEDED, jsonObj);

		JFBAppEvent.FBEventCharacterMakeOk(_kRaceType);
	    AppsFlyer.AppsFlyerEventCharacterMakeOk(_kRaceType);
		Firebase.EventCharacterMakeOk(_kRaceType);
	}

	/**進入主場景成功*/
	public static void EventLog_EnterMainScene()
	{
		if (m_kActivity == null) return;
		XlHttpLog.OnEventLog(XlHttpLog.EVENT_ENTER_MAIN_SCENE, null);
	}

	/**遊戲教學開始事件*/
	public static void EventLog_xlTutorial_begin(String _kName)
	{
		if (m_kActivity == null) return;

		// AppsFlyer event
		AppsFlyer.xlAppsFlyerEventBeginTutorial(_kName);
		// Facebook event
		JFBAppEvent.FBEventBeginTutorial(_kName);
		// Firebase event
		Firebase.EventBeginTutorial(_kName);
		Log.d(TAG, "EventLog_xlTutorial_begin: " + _kName);
	}

	/**遊戲教學結束事件*/
	public static void EventLog_xlTutorial_complete(String _kName)
	{
		if (m_kActivity == null) return;

		// AppsFlyer event
		AppsFlyer.xlAppsFlyerEventCompletedTutorial(_kName);
		// Facebook event
		JFBAppEvent.FBEventCompletedTutorial(_kName);
		// Firebase event
		Firebase.EventCompletedTutorial(_kName);
		
		Log.d(TAG, "EventLog_xlTutorial_complete: " + _kName);
	}

	/**玩家等級提升事件 */
	public static void EventLog_levelup(int _nLV)
	{
		if (m_kActivity == null) return;

		// AppsFlyer event
		AppsFlyer.AppsFlyerEventAchievedLevel(Integer.toString(_nLV));
		// Facebook event
		JFBAppEvent.FBEventAchievedLevel(Integer.toString(_nLV));
		// Firebase event
		Firebase.EventAchievedLevel(Integer.toString(_nLV));
			
		Log.d(TAG, "EventLog_levelup: " + _nLV);
	}

	/**抽卡、特殊抽卡、道具購買 or 加強 等等*/
	public static void EventLog_SpentCredits(int nGem, String kGemEventID, String kItemID)
	{
		if (m_kActivity == null) return;

		// Facebook event
		JFBAppEvent.FBEventSpentCredits(nGem,kGemEventID,kItemID);
		// Firebase event
		Firebase.EventSpendCredits(nGem, kGemEventID, kItemID);
		// AppsFlyer event
		AppsFlyer.AppsFlyerEventSpentCredits(nGem, kGemEventID, kItemID);
		Log.d(TAG, String.format(
			"EventLog_SpentCredits Gem:%d GemEventID:%s ItemID:%s ",
			nGem, kGemEventID, kItemID));
	}

	/**
	 * Reads the stored transaction id, adds one and writes it back with commit, which is
	 * synchronous, before returning it. The first call on a device returns 1, and the counter
	 * persists across launches.
	 */
	private static long GetAndIncreaseTid()
	{
		if (m_kActivity == null) return 0;

		SharedPreferences prefs = m_kActivity.getSharedPreferences("xl_JXLSDKMgr_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		long tid = prefs.getLong("tid",0)+1;
		editor.putLong("tid",tid);
		editor.commit();
		return tid;
	}
	/**獲取當前交易的ID*/
	private static long GetTid()
	{
		if (m_kActivity == null) return 0;
		SharedPreferences prefs = m_kActivity.getSharedPreferences("xl_JXLSDKMgr_prefs", Context.MODE_PRIVATE);
		return prefs.getLong("tid",0);
	}

  /**購買展示項目*/
	public static void EventLog_purchase_showlist(String _kFrom)
	{
		if (m_kActivity == null) return;

		// AppsFlyer event
	    AppsFlyer.AppsFlyerEventContentView();
		// Facebook event
		JFBAppEvent.FBEventContentView();
		// Firebase event
		Firebase.EventContentView();

		JSONObject kTraceList = new JSONObject();
		try
		{
			kTraceList.put("tid", GetAndIncreaseTid());
			kTraceList.put("from", _kFrom);
		}
		catch (JSONException ex)
		{
			ex.printStackTrace();
		}
		XlHttpLog.OnEventLog(XlHttpLog.EVENT_PAY_SHOW_LIST, kTraceList);
	}

	// 建立訂單
	public static void EventLog_purchase_checkout(final float Price, final String IapID, final String Currency)
	{
		if (m_kActivity == null) return;

		// AppsFlyer event
		AppsFlyer.AppsFlyerEventInitiatedCheckOut(Price,IapID,Currency);
		// Facebook event
		JFBAppEvent.FBEventInitiatedCheckOut(Price,IapID,Currency);
		// Firebase event
		Firebase.EventInitiatedCheckOut(Price,IapID,Currency);
		
		JSONObject kTraceCheckout = new JSONObject();
		try
		{
			kTraceCheckout.put("tid", GetTid());
			kTraceCheckout.put("productid", IapID);
		}
		catch (JSONException ex)
		{
			ex.printStackTrace();
		}
		XlHttpLog.OnEventLog(XlHttpLog.EVENT_PAY_CHECKOUT, kTraceCheckout);

		// Kept for the later call, cancel and success events, which log this product id instead of
		// taking it as a parameter.
		m_kIapIdTemp = IapID;
	}
	
	// 呼叫金流介面
	private static void EventLog_purchase_callpayment()
	{
		if (m_kActivity == null) return;

		JSONObject kTraceCallPayment = new JSONObject();
		try
		{
			kTraceCallPayment.put("tid", GetTid());
			kTraceCallPayment.put("productid", m_kIapIdTemp);
		}
		catch (JSONException ex)
		{
			ex.printStackTrace();
		}
		XlHttpLog.OnEventLog(XlHttpLog.EVENT_PAY_CALL, kTraceCallPayment);

		// AppsFlyer event
		AppsFlyer.AppsFlyerEventPaymentInfo();
		// Facebook event
		JFBAppEvent.FBEventPaymentInfo();
		// Firebase event
		Firebase.EventPaymentInfo();
	}
	
	/**
	 * Called on web-pay failure and on billing errors containing -1005.
	 */
	private static void EventLog_purchase_cancelpayment()
	{
		if (m_kActivity == null) return;

		JSONObject kTraceCancelPayment = new JSONObject();
		try
		{
			kTraceCancelPayment.put("tid", GetTid());
			kTraceCancelPayment.put("productid", m_kIapIdTemp);
		}
		catch (JSONException ex)
		{
			ex.printStackTrace();
		}
		XlHttpLog.OnEventLog(XlHttpLog.EVENT_PAY_CANCEL, kTraceCancelPayment);
	}

	/**
	 * Called when a billing or web purchase succeeds, before the game callback.
	 */
	private static void EventLog_purchase_successpayment()
	{
		if (m_kActivity == null) return;

		JSONObject kTraceSuccessPayment = new JSONObject();
		try
		{
			kTraceSuccessPayment.put("tid", GetTid());
			kTraceSuccessPayment.put("productid", m_kIapIdTemp);
		}
		catch (JSONException ex)
		{
			ex.printStackTrace();
		}
		XlHttpLog.OnEventLog(XlHttpLog.EVENT_PAY_SUCCESS, kTraceSuccessPayment);
	}

	public static void EventLog_purchase_complete(float Price, String IapID, String Currency)
	{
		if (m_kActivity == null) return;
		// Only logs; the completion is reported through the other purchase events.
		Log.i(TAG, "EventLog_purchase_complete Call by SDK internal.");
		
	}
	
	//Patch相關Event
  public static void EventLog_patch_start(String _kFlow)
	{
	    if (m_kActivity == null) return;
		AppsFlyer.AppsFlyerEventPatchStart();
		JFBAppEvent.FBEventPatchStart();
		Firebase.EventPatchStart();

		JSONObject jsonObj = new JSONObject();
		try
		{
			jsonObj.put("flow", _kFlow);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		XlHttpLog.OnEventLog(XlHttpLog.EVENT_PATCH_START, jsonObj);

		// Resets the start mark, so "during" in EventLog_patch_end measures from the latest start.
		m_nPatchTimestamp = XlUtil.getTimeStampLong();
	}
	
	public static void EventLog_patch_error(String _kFlow, String _kName, String _kType)
	{
        if (m_kActivity == null) return;

		JSONObject jsonObj = new JSONObject();
		try
		{
			jsonObj.put("flow", _kFlow);
			jsonObj.put("filename", _kName);
			jsonObj.put("type", _kType);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		XlHttpLog.OnEventLog(XlHttpLog.EVENT_PATCH_ERROR, jsonObj);
	}

	public static void EventLog_patch_end(String _kFlow, String _kCount, String _kSize)
	{
        if (m_kActivity == null) return;

	  AppsFlyer.AppsFlyerEventPatchEnd();
		JFBAppEvent.FBEventPatchEnd();
		Firebase.EventPatchEnd();

		// Elapsed value in the units of XlUtil.getTimeStampLong, since the latest patch start or,
		// if none, since Inits.
		long during = XlUtil.getTimeStampLong() - m_nPatchTimestamp;
		JSONObject jsonObj = new JSONObject();
		try
		{
			jsonObj.put("flow", _kFlow);
			jsonObj.put("count", _kCount);
			jsonObj.put("size", _kSize);
			jsonObj.put("during", during);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		XlHttpLog.OnEventLog(XlHttpLog.EVENT_PATCH_END, jsonObj);
	}

	public static void EventLog_tutorial_begin(String _kName)
	{
	}

	public static void EventLog_tutorial_complete(String _kName)
	{
	}

	public static void FridayStore_OrderFinish(String _kProductID, String _kPayloadData)
	{
	}

	public static void FridayStore_OrderRetry()
	{
	}

	public static boolean FridayStore_OrderStart(String _kProductID, float _fPrice, String _kCurrency, String _kPayloadData)
	{
		return false;
	}

	public static void OnShowAgeView(String _kLastDate, String _kHint, String _kTitle)
	{
		// Same as the four-argument version with empty content text.
		OnShowAgeView(_kLastDate, _kHint, _kTitle, "");
	}

    /** 開啟年齡確認介面*/
	public static void OnShowAgeView(String _kLastDate, String _kHint, String _kTitle, String _kContent)
	{
		if (m_kActivity == null) return;

		// Button 1 of the age view later calls back through AgeViewQuotaCB.
		XlAgeView.getInstance(m_kActivity).showAgeView(_kLastDate, _kHint, _kTitle, _kContent);
	}

	/** 獲取產品列表*/
	public static String GetIAPStoreList()
	{
		String result = "";
		// Returns "" without a billing handler or without a Google account; otherwise it returns
		// the product list built from the SKU list held by XlAccountAPI.
		if (m_kIAPHandler != null && m_kIAPHandler.bHasGoogleAccount) {
			result = m_kIAPHandler.getIAPSkuDetailsList(XlAccountAPI.m_kIAPSkuList);
		}
		return result;
	}

	/**產品內購開始付款(Show CallPayment)
	 * @param _kProductID 欲購買的產品ID，需與後台的產品ID相同
	 * @param _kPayloadData 訂單參數*/
	public static boolean IAP_OrderStart(String _kProductID, String _kPayloadData, int _nAutoConsume)
	{
		if (m_kActivity == null) return false;

		if (m_kIAPHandler == null || m_kIAPHandler.bHasGoogleAccount == false) {
			Log.e(TAG, "Please check google account is correctly.");
			return false;
		}
		
		// Logged before the purchase starts, so the event is recorded even if the billing flow
		// then fails.
		EventLog_purchase_callpayment();	//建立訂單的event-log

		Log.i(TAG, String.format("IAP_OrderStart product: %s payload: %s type: %d",_kProductID, _kPayloadData, _nAutoConsume));
		m_kIAPHandler.PurchaseItem(_kProductID, _kPayloadData, _nAutoConsume);
		return true;
	}

	/**付費成功後請遊戲端主動呼叫提供發放道具
	 * @param _kProductID 購買的產品ID
	 * @param _kPayloadData 訂單參數*/
	public static void IAP_OrderFinish(String _kProductID, String _kPayloadData)
	{
		if (m_kActivity == null) return;
        if (m_kIAPHandler==null) return;

		Log.d(TAG, String.format(
				"IAP_OrderFinish product: %s payload: %s",
				_kProductID, _kPayloadData));
		// The consume outcome returns through the billing listener as step 0, result 3 or 4.
		m_kIAPHandler.ConsumeItem(_kProductID, _kPayloadData);
	}

	/**重跑失敗和未完成交易清單*/
	public static void IAP_OrderRetry()
	{
		if (m_kActivity == null) return;
        if (m_kIAPHandler==null) return;

		// Asks the billing handler to rerun failed and unfinished purchases; OnCallGameStart calls
		// this too.
		m_kIAPHandler.RetryItem();
	}

	public static String IAP_GetSubscribe()
	{
        // Returns "" without a billing handler; there is no Activity check.
        if (m_kIAPHandler==null) return "";

		return m_kIAPHandler.getSubsItems();
	}

	public static String IAP_GetSubscribeReceipt()
	{
        if (m_kIAPHandler==null) return "";

		return m_kIAPHandler.getSubscribeReceipt();
	}

	/**
	 * Builds the web payment URL from the payment redirect, the order key held by XlWebPayData,
	 * and the product, package, payload and product name, appended as given. The outcome returns
	 * as the webpay_success or webpay_fail event.
	 */
	public static boolean Web_OrderStart(String _kProductName, String _kProductID, String _kPayloadData)
	{
		if (m_kActivity == null) return false;
		EventLog_purchase_callpayment();	//建立訂單的event-log

		Log.d(TAG, String.format("Web_OrderStart Name: %s ID: %s payload: %s",_kProductName, _kProductID, _kPayloadData));
		String url = XlAccountAPI.getMobileRedirUrl("payment");
		url += "&order_key="+XlWebPayData.getInst().m_xlOrderKey;
    	url += "&productid="+_kProductID;
    	url += "&packagename="+m_kActivity.getPackageName();
    	url += "&payload="+_kPayloadData;
		url += "&productname="+_kProductName;
		m_xlAPI.OnWebPayStart(url);
		return true;
	}


	public static void Web_OrderFinish(String _kProductID, String _kPayloadData)
	{
		if (m_kActivity == null) return;

		Log.d(TAG, String.format("Web_OrderFinish productID: %s payload: %s",_kProductID, _kPayloadData));
		// The consume-success callback receives the payload, not the product id.
		if (m_JavaCallBack == null)
			CIAPConsumeSuccess(_kPayloadData);
		else
			m_JavaCallBack.IAPConsumeSuccessCB(_kPayloadData);
	}

	public static void Web_OrderRetry()
	{
		if (m_kActivity == null) return;

		Log.d(TAG, "Web_OrderRetry");
		// Retry and verify are both handled by the account API; their results come back as web-pay
		// events.
		m_xlAPI.OnWebPayRetry();
	}

	public static void Web_OrderVerify()
	{
		if (m_kActivity == null) return;

		Log.d(TAG, "Web_OrderVerify");
		m_xlAPI.OnWebPayVerify();
	}

	// 顯示遮罩進度
	public static void ShowLoadingProgress(String _msg)
	{
		// The loading-overlay methods pass m_kActivity without checking it, so they need Init to
		// have run.
		XlUtil.ShowLoadingProgress(m_kActivity, _msg);
	}

	// 取消顯示遮罩進度
	public static void HideLoadingProgress()
	{
		XlUtil.HideLoadingProgress(m_kActivity);
	}

	// 設定遮罩進度訊息
	public static void SetLoadingProgressMsg(String _msg)
	{
		XlUtil.SetLoadingProgressMsg(m_kActivity, _msg);
	}

	// 設定遮罩進度訊息字體顏色
	public static void SetLoadingProgressMsgColor(final String _color)
	{
		XlUtil.SetLoadingProgressMsgColor(m_kActivity, _color);
	}

	// 設定遮罩進度條色
	public static void SetLoadingProgressBarColor(final String _color)
	{
		XlUtil.SetLoadingProgressBarColor(m_kActivity, _color);
	}

	public static String GetDeviceLanguage(final int _nType)
	{
		// Needs no Activity; the type value is passed to XlUtil.getDeviceLanguage.
		return XlUtil.getDeviceLanguage(_nType);
	}

	public static void SetLanguage(final String _kLangID) {
		if (m_kActivity == null) return;
		// Applies the language and then saves it, and Inits reloads the saved value on the next
		// start.
		XlUtil.setLanguage(m_kActivity, _kLangID);
		XlUtil.saveLanguage(m_kActivity, _kLangID);
	}

    public static String getUrlScheme()
    {
        // Returns the URL scheme held by XlAccountAPI without any check.
        return XlAccountAPI.m_kURLSchemeTemp;
    }

	public static String getDeviceID()
	{
		return XlUtil.getDeviceID(m_kActivity);
	}

	public static String getChannel()
	{
		return XlAccountAPI.GetChannel();
	}

	///遊戲端主動呼叫,請填入要翻譯的字串
	///有設定xltrans_key時改用Google翻譯
	public static void LanguageTranslate(String _kLanguageID, String _kRetval) {
		if(m_kActivity==null || m_xlAPI==null)
			return;
		// The xltrans_key resource only selects the route; when it exists Google translation is
		// used. The result returns as the lang_translate event.
		if (XlUtil.GetResourseIdByName(m_kActivity, "string", "xltrans_key") == 0)
			m_xlAPI.TranslateAPI(_kLanguageID, _kRetval);
		else
			m_xlAPI.GoogleTranslateAPI(_kLanguageID, _kRetval);
	}

	// 0:鍵盤 1:滑鼠 2:遊戲手把
	public static boolean isHardwareDeviceSupport(int nDevID)
	{
		boolean bRetval = false;
    	if (nDevID == 0) 
        {
            bRetval = HardwareInput.isHardKeyboard(m_kActivity);
        } 
        else if (nDevID == 1) 
        {
        	bRetval = HardwareInput.isMouseSupport();
        }
        else if (nDevID == 2)
        {
        	bRetval = HardwareInput.isGameControllerSupport();
        }
		return bRetval;
	}

	//Lifecycle
	public static void onActivityResult(int _nRequestCode, int _nResultCode, Intent _kMsg) {
        if (m_kActivity == null) return;
		Log.i(TAG, "onActivityResult! requestCode:"+_nRequestCode+" resultCode:"+_nResultCode);
		if (m_xlAPI != null)
			XlAccountAPI.onActivityResult(_nRequestCode, _nResultCode, _kMsg);

		if (m_FacebookHandler != null)
			m_FacebookHandler.onActivityResult(_nRequestCode, _nResultCode, _kMsg);

		if (m_Twitter != null)
			m_Twitter.onActivityResult(_nRequestCode, _nResultCode, _kMsg);
		
		if (XlFloatWebViewFragment.getInstance() != null)
			XlFloatWebViewFragment.getInstance().onActivityResult(_nRequestCode, _nResultCode, _kMsg);
		
		if (m_PlayGames != null)
			m_PlayGames.onActivityResult(_nRequestCode, _nResultCode, _kMsg);
	}

	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (m_kActivity == null) return;
		Log.i(TAG, "onRequestPermissionsResult! requestCode:"+requestCode);
        // The permission result is offered to the permission checker, the floating WebView
        // fragment and the photo helper.
        XlPermissionCheck.getInstance(m_kActivity).onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		if (XlFloatWebViewFragment.getInstance() != null)
			XlFloatWebViewFragment.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		if (XlPhoto.getInstance(m_kActivity) != null)
			XlPhoto.getInstance(m_kActivity).onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public static void onStart() {
		if (m_kActivity == null) return;
		Log.i(TAG, "onStart");
	}

	public static void onStop() {
		if (m_kActivity == null) return;
		Log.i(TAG, "onStop");
	}

	public static void onPause() {
		if (m_kActivity == null) return;
		Log.i(TAG, "onPause");
		
		// Pauses video playback and AdMob with the Activity; onResume undoes both and also resumes
		// billing and Play Games.
		if (m_PlayVideo != null)
			m_PlayVideo.Pause();
		// Activate with pause
		AdMob.onPause();
	}

	public static void onResume() {
		 if (m_kActivity == null) return;
		Log.i(TAG, "onResume");

		if (m_kIAPHandler != null)
			m_kIAPHandler.onResume();
		
		if (m_PlayVideo != null)
			m_PlayVideo.Resume();
		
		if (m_PlayGames != null)
			m_PlayGames.onResume();
		// Activate with resume
		AdMob.onResume();
	}

	/**
	 * Tears down the WebView, first-view, logging, billing, receivers, AdMob and reCAPTCHA for the
	 * given Activity. Receivers are released before m_kActivity is cleared, because their
	 * unregister methods need the stored Activity.
	 */
	public static void onDestroy(Activity _kActivity) {
		if(_kActivity == null) return;
		
		// Chooses the fragment or Activity WebView teardown according to the mode recorded by
		// XlAccountAPI.
		if (XlAccountAPI.m_bIsFragment)
			XlFloatWebViewFragment.onDestroy(_kActivity);
		else
			XlFloatWebViewActivity.onDestroy(_kActivity);
		
		XlFirstViewAPI.onDestroy(_kActivity);
		Log.i(TAG, "onDestroy");
		XlHttpLog.Shutdown();

		if (m_kIAPHandler != null)
			m_kIAPHandler.onDestroy();

		if (m_JXLSDKMgr != null) {
			m_JXLSDKMgr.onUnregisterNetworkReceiver();
			m_JXLSDKMgr.registerBatteryReceiver(false);
		}

		AdMob.onDestroy();
		RecaptchaMgr.getInstance(_kActivity).onDestroy();
		// The game's next Activity calls Init again.
		if (_kActivity == m_kActivity)
			m_kActivity = null;
	}

	public static void onNewIntent(Intent _kIntent) {
		if (m_kActivity == null) return;
		if (m_xlAPI == null) return;
		// A new intent is parsed for a deep link; the true flag is passed to ParsingDeepLink as
		// given.
		m_xlAPI.ParsingDeepLink(_kIntent, true);
	}

	// 硬體按鍵,回調函式
	public static void onKeyUp(int _nAndroidKeyCode, KeyEvent event){
		// The event source is reported as the device id, and the key name comes from
		// keyCodeToString: code 66 gives "KEYCODE_ENTER".
		if (m_JavaCallBack == null)
			COnKeyUpCB(event.getSource(), _nAndroidKeyCode, KeyEvent.keyCodeToString(_nAndroidKeyCode));
		else
			m_JavaCallBack.OnKeyUpCB(event.getSource(), _nAndroidKeyCode, KeyEvent.keyCodeToString(_nAndroidKeyCode));
	}

	public static void onKeyDown(int _nAndroidKeyCode, KeyEvent event){
		if (m_JavaCallBack == null)
			COnKeyDownCB(event.getSource(), _nAndroidKeyCode, KeyEvent.keyCodeToString(_nAndroidKeyCode));
		else
			m_JavaCallBack.OnKeyDownCB(event.getSource(), _nAndroidKeyCode, KeyEvent.keyCodeToString(_nAndroidKeyCode));
	}

	public static void onGenericMotionEvent(MotionEvent ev) {
		// Reports the stick X and Y axes and the hat X and Y axes of the event, with its source as
		// the device id.
		if (m_JavaCallBack == null)
			COnMotionEventCB(ev.getSource(), ev.getAxisValue(MotionEvent.AXIS_X), ev.getAxisValue(MotionEvent.AXIS_Y), ev.getAxisValue(MotionEvent.AXIS_HAT_X), ev.getAxisValue(MotionEvent.AXIS_HAT_Y));
		else
			m_JavaCallBack.OnMotionEventCB(ev.getSource(), ev.getAxisValue(MotionEvent.AXIS_X), ev.getAxisValue(MotionEvent.AXIS_Y), ev.getAxisValue(MotionEvent.AXIS_HAT_X), ev.getAxisValue(MotionEvent.AXIS_HAT_Y));
	}

	/**
	 * Copies the bundled "assetpack" folder to the target path on a background thread. It sets the
	 * status fields in XlUtil that GetAssetPackDownloadInfo reads, and every outcome raises the
	 * assetpack_completed event, which is forwarded as XLSDK_ASSETPACK_COMPLETED.
	 */
	public static void CopyInstallTimePackToSDCard(final String kTargetPath)
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				XlUtil.prepareInstalltimePack(m_kActivity, "assetpack", "CopyInstallTime");

				// The status is set to DOWNLOADING and the counters are reset to 0 before copying,
				// so progress queries during the copy see a running transfer.
				XlUtil.m_nAssetPackStatus = AssetPackStatus.DOWNLOADING;
				XlUtil.m_nBytesDownloaded = 0;
				XlUtil.m_nTransferProgressPercentage = 0;

				try
				{
					String[] assetFiles = m_kActivity.getAssets().list("assetpack");
					// A missing listing and an empty one are both failures; either way the event
					// is raised with an empty message.
					if (assetFiles == null)
					{
						Log.i(TAG, "assetpack not found");
						XlUtil.m_nAssetPackStatus = AssetPackStatus.FAILED;
						XlAccountAPI.m_Inst.notifyOnEventListener("assetpack_completed", "");
					}
					else if (assetFiles.length == 0)
					{
						Log.i(TAG, "assetpack is not directory");
						XlUtil.m_nAssetPackStatus = AssetPackStatus.FAILED;
						XlAccountAPI.m_Inst.notifyOnEventListener("assetpack_completed", "");
					}
					else
					{
						if (XlUtil.copyAssetFolder(m_kActivity, "assetpack", kTargetPath))
						{
							Log.i(TAG, "CopyInstallTime complete.");
							XlUtil.m_nAssetPackStatus = AssetPackStatus.COMPLETED;

							// Only a completed copy sends the non-empty message "CopyInstallTime",
							// which lets the game tell success from failure.
							XlAccountAPI.m_Inst.notifyOnEventListener("assetpack_completed", "CopyInstallTime");
						}
						else
						{
							Log.i(TAG, "CopyInstallTime failed.");
							XlUtil.m_nAssetPackStatus = AssetPackStatus.FAILED;
							XlAccountAPI.m_Inst.notifyOnEventListener("assetpack_completed", "");
						}
					}
				} catch (IOException e) {
					XlUtil.m_nAssetPackStatus = AssetPackStatus.FAILED;
					XlAccountAPI.m_Inst.notifyOnEventListener("assetpack_completed", "");

					e.printStackTrace();
				}
			}
		}).start();
	}

	public static String GetAssetPackPath(final String _assetPackName)
	{
		// Names starting with this prefix are install-time packs and may carry ":installPath".
		// "aab_installtime_assetpack_x:maps" gives pack "aab_installtime_assetpack_x" and path
		// "maps". Any other name is an on-demand pack.
		if (_assetPackName.startsWith("aab_installtime_assetpack"))
		{
			Log.i(TAG, "GetPath Installtime pack.");
			
			String kPackPath = XlUtil.getInstalltimePath(m_kActivity);
			File kFile = new File(kPackPath);
			
			// An existing directory is returned at once. Otherwise preparation starts on a new
			// thread and "" is returned, so the caller must ask again later.
			if (kFile.exists() && kFile.isDirectory())
			{
				Log.i(TAG, "Installtime pack path: "+kPackPath);
				return kPackPath;
			}
			else
			{
				Log.i(TAG, "Installtime pack not found.");

				new Thread(new Runnable() {
					@Override
					public void run() {
						String[] packNameStrs = _assetPackName.split(":");
						String kInstallPath = "";
						if (packNameStrs.length > 1)
							kInstallPath = packNameStrs[1];
						XlUtil.prepareInstalltimePack(m_kActivity, kInstallPath, packNameStrs[0]);
					}
				}).start();

				return "";
			}
		}
		else
		{
			// The on-demand path is whatever XlUtil.GetOndemandAssetPath reports for that pack
			// name.
			return XlUtil.GetOndemandAssetPath(m_kActivity, _assetPackName);
		}
	}

	public static void RemoveAssetPack(final String _assetPackName)
	{
		if (_assetPackName.startsWith("aab_installtime_assetpack"))
		{
			Log.i(TAG, "Remove Installtime pack.");
			// Removes the whole install-time directory, whatever install path was used.
			XlUtil.removeDir(new File(XlUtil.getInstalltimePath(m_kActivity)));
		}
		else
		{
			XlUtil.RemoveOndemandAssetPack(m_kActivity, _assetPackName);
		}
	}

	public static String GetAssetPackDownloadInfo(final int nAssetPackType)
	{
		// The numeric info from XlUtil is returned as its decimal text.
		return String.valueOf(XlUtil.GetAssetPackDownloadInfo(nAssetPackType));
	}

	public static void DownloadAssetPack(final String _assetPackName)
	{
		if (_assetPackName.startsWith("aab_installtime_assetpack"))
		{
			Log.i(TAG, "Download Installtime pack.");
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					String[] packNameStrs = _assetPackName.split(":");
					String kInstallPath = "";
					if (packNameStrs.length > 1)
						kInstallPath = packNameStrs[1];
					// The target folder is the install-time path joined directly to the install
					// path with no separator added: base "/data/p/" with "maps" gives
					// "/data/p/maps".
					XlUtil.copyInstalltimePack(m_kActivity, kInstallPath, XlUtil.getInstalltimePath(m_kActivity)+kInstallPath, packNameStrs[0]);
				}
			}).start();
		}
		else
		{
			// On-demand packs are downloaded by XlUtil.DownloadOndemandAssetPack.
			XlUtil.DownloadOndemandAssetPack(m_kActivity, _assetPackName);
		}
	}

    /**
     * The one Activity every static method uses; null before Init and again after onDestroy of
     * that same Activity.
     */
    private static Activity m_kActivity;

    /**
     * Created in Inits; holds the receiver state, which is per instance.
     */
    private static JXLSDKMgr m_JXLSDKMgr;   // 要維持C Code的概念
	/**
	 * Set by each login result so that OnLifeCycleResult ignores the next pause, then cleared by
	 * that pause.
	 */
	private static boolean m_bLoginResult = false;  //紀錄是否為登入動作自造的lifecycle

	NetworkStateReceiver m_NetTypeReceiver;	//監聽網路狀態
    /**
     * Last cellular level read by CPhoneStateListener; 0 until the first signal change arrives.
     */
    int m_nMobileSignalStrength=0;
    
    /**
     * Null selects the native callback bridge for every event; set by the Init overloads that take
     * an IXLSDKCallBack.
     */
    private static IXLSDKCallBack m_JavaCallBack;
    /**
     * Called only for the startup-permission result, in addition to the main callback route.
     */
    private static IXLSDKStartupPermissionCB m_JavaStartupPermissionCB;
    
	// 原生層回調
	private static native void CInit(String _kDevID);
	/**
	 * These are called only when no Java callback is set. Their implementations must be available
	 * from native code by then, or the JVM throws UnsatisfiedLinkError.
	 */
	private static native void CGetLoginData(String _kAccount, String _kRetval);
	private static native void CNetworkStateCB(int _nNetType, int _nSignalLevel);
	private static native void CBatteryStateCB(int _nType, float _fTimes);
	private static native void CNotifyPause();
	private static native void CNotifyResume();
	private static native void CGetFBLogined();
	private static native void CGetFBLogout();
	private static native void CGetFBInviteData(String _kInviteData);
	private static native void CIAPConsumeSuccess(String _kProductID);
	private static native void CIAPConsumeFail(String _kProductID);
	private static native void CIAPPurchaseSuccess(String _kProductID, String _kPayloadData);
	private static native void CIAPPurchaseFail(String _kData);
	private static native void COtherEvents(String _kFuncName, String _kResult);
	
	private static native void CStorageCloudCB(int _nErrCode, int _nFileID, byte[] _kDataBuffer, int _nCount);
	private static native void CFirstViewFinish(String _kCaseMsg, int _nCodeID);

	private static native void COnKeyUpCB(int _nDevID, int _nKeyCode, String _kKeyName);
	private static native void COnKeyDownCB(int _nDevID, int _nKeyCode, String _kKeyName);
	private static native void COnMotionEventCB(int _nDevID, float _rX, float _rY, float _rXHat, float _rYHat);
	private static native void CAgeViewQuotaCB(String _kWebUrl, String _kYear);
	private static native void CAgreeViewOKCB();
	private static native void CFloatBallHideCallBack();
	
	private final static String TAG = "JXLSDKMgr";

    //Facebook 
    private static FacebookHandler m_FacebookHandler;
  	/**
  	 * Name sent to the game for a successful Facebook share.
  	 */
  	private static final String XL_FB_SHARE_SUCC = "XLSDK_FB_SHARE_SUCC";

    //youtube cmd
    private static XlPlayVideo m_PlayVideo;

	//iap call back param
	private static IAPHandler m_kIAPHandler;
	/**
	 * Product id stored by EventLog_purchase_checkout and logged by the call, cancel and success
	 * purchase events.
	 */
	private static String m_kIapIdTemp = ""; // 記錄由CallPayment 帶入的productID

	//Google Service
	private static PlayGamesServicesMgr m_PlayGames;

	//Line
	private static LineSDK m_lineSDK;

    //TWExt
    private static TwitterSDK m_Twitter;

    //Create XL Account API
	private static XlAccountAPI m_xlAPI;

	//using by logout finish
	private final static String XLSDK_EVENT_LOGOUT = "XLSDK_LOGOUT";	
	//login cancel callback
	private final static String XLSDK_EVENT_LOGINCANCEL = "XLSDK_LOGIN_CANCEL";	

    // 回傳給遊戲端的事件名稱
    private static final String XL_PERMISSION_STARTUP = "XLSDK_PERMISSION_STARTUP";
    /**
     * Event names sent to the game as the first argument of OtherEvents, so native and Java
     * handlers must match these exact strings.
     */
    private static final String XL_PERMISSION_REQUEST = "XLSDK_PERMISSION_REQUEST";
    private static final String XL_PLAYVIDEO_START = "XLSDK_PLAYVIDEO_START";
    private static final String XL_PLAYVIDEO_FINISH = "XLSDK_PLAYVIDEO_FINISH";
    private static final String XL_EVENT_WALLET_CONNECT = "XLSDK_WALLET_CONNECT";
    private static final String XL_EVENT_WALLET_TRANSFER = "XLSDK_WALLET_TRANSFER";
    private static final String XL_TWITTER_SHARE_SUCC = "XLSDK_TWITTER_SHARE_SUCC";
    private static final String XL_EVENT_RECAPTCHA = "XLSDK_RECAPTCHA";
	private static final String XL_SOCIAL_SHARE_SUCC = "XLSDK_SOCIAL_SHARE_SUCC";
	private static final String XL_ASSETPACK_PREPARED = "XLSDK_ASSETPACK_PREPARED";
	private static final String XL_ASSETPACK_COMPLETED = "XLSDK_ASSETPACK_COMPLETED";
	private final static String XL_LANG_TRANS = "XLSDK_LANG_TRANS";
}
