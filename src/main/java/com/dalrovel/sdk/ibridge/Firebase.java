/*
 * Wraps Firebase analytics, Remote Config, crash reporting, push messaging, auth, storage and
 * performance tracing behind static calls for an Android app. Init stores the activity, sets the
 * analytics, storage and auth handles and starts a Remote Config fetch, and many methods return
 * early while m_AC is still null, so Init has to run first. Remote Config keys with one prefix
 * become analytics events, and keys with the other are gathered into a JSON object for
 * XlAccountAPI. The push token lives in default shared preferences, where an empty string means
 * push is off, and it is sent to a server URL built by XlAccountAPI. Storage calls work under a
 * package-name/user-id folder and report their outcome through one OnEventListener, and
 * performance traces are kept in a map keyed by name between start and stop.
 */
package com.dalrovel.sdk.ibridge;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.dalrovel.sdk.XlAccountAPI;
import com.dalrovel.sdk.XlUtil;
import com.dalrovel.sdk.XlWebDataAsynTask;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member except m_FirebaseRemoteConfig is static, so all callers in the process share one
 * activity, one analytics handle, one storage listener and one trace map.
 */
public class Firebase {
    private static final String TAG = "Firebase";
    /**
     * Set by Init and used as the context for preferences, resources, notifications and
     * activity-bound task listeners; while it is null, many methods return without doing anything.
     */
    private static Activity m_AC;
    private static FirebaseAnalytics m_FirebaseAnalytics;
    /**
     * Init creates the channel under this id on API 26+, and sendNotification builds its
     * notifications with the same id; on those versions a notification only shows if its channel
     * exists.
     */
    private static String m_ChannelId = "fcm_default_channel";
    final FirebaseRemoteConfig m_FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
    /**
     * Remote Config keys with this prefix are read as booleans, and each true key is logged as an
     * analytics event named after the key.
     */
    static final String REMOTE_CONFIG_PREDICT_KEY = "prediction_";
    /**
     * Remote Config keys with this prefix are read as strings and collected, prefix included, into
     * a JSON object passed to XlAccountAPI.
     */
    static final String REMOTE_CONFIG_KEY = "remote_";

    /**
     * Must be called before the other methods, because it assigns m_AC, m_FirebaseAnalytics,
     * m_Storage and m_Auth, which they dereference.
     */
    public static void Init(Activity activity) {
        m_AC = activity;
        m_FirebaseAnalytics = FirebaseAnalytics.getInstance(m_AC);
        // The value is 300000 ms, so an analytics session ends after five minutes of inactivity.
        m_FirebaseAnalytics.setSessionTimeoutDuration(300000);

        // Runs after m_FirebaseAnalytics is assigned because EventEnable calls into it; collection
        // is switched on at every Init.
        EventEnable();
        // Only starts an asynchronous fetch, so Init returns before any remote values are
        // activated or processed.
        RemoteConfigFetch();
        
        // Crash reporting is enabled only when this string resource exists and its text is exactly
        // "1"; a missing resource gives resId 0 and an empty id, which turns it off.
        int resId = XlUtil.GetResourseIdByName(m_AC, "string", "com.crashlytics.android.build_id");
        String build_id = resId != 0 ? activity.getResources().getString(resId) : "";
        // Replaces the field's initial true, so crash calls made before Init still go through, and
        // calls after a failed check are skipped.
        m_bCrashEnable = build_id.contentEquals("1");
        if (m_bCrashEnable) {
            // Tags reports with the account id known at startup; SetGameStartCrashLog and
            // SetUserID can replace it later.
            FirebaseCrashlytics.getInstance().setUserId(XlAccountAPI.GetUserID());
            FirebaseCrashlytics.getInstance().setCustomKey("AccountID", XlAccountAPI.GetUserID());
            FirebaseCrashlytics.getInstance().setCustomKey("DeviceID", XlUtil.getDeviceID(m_AC));
            FirebaseCrashlytics.getInstance().setCustomKey("xlsdk_ver", "5.15.14");
        } else {
            Log.i(TAG, "Crashlytics Initialed Failed");
        }
        // Channels exist only from API 26; creating a channel whose id already exists only updates
        // its name and description, so calling Init again adds no second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(m_ChannelId,
                    "FCM Notification",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("FCM");
            NotificationManager notificationManager = (NotificationManager) m_AC.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
        // The storage and auth methods only check m_AC before using these handles, so they depend
        // on Init having run to this point.
        m_Storage = FirebaseStorage.getInstance();
        m_Auth = FirebaseAuth.getInstance();
    }

    /**
     * fetch(0) asks for values with a zero cache age; after a successful fetch the values are
     * activated and the two prefixed key groups are handled.
     */
    public static void RemoteConfigFetch() {
        try {
            // The listener is bound to m_AC, so it is removed if that activity stops before the
            // fetch completes.
            FirebaseRemoteConfig.getInstance().fetch(0)
                    .addOnCompleteListener(m_AC, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                Log.i(TAG, "Remote Config Fetch Succeeded");
                                // Fetched values stay invisible to the getters until activate
                                // finishes, so key handling waits for this second task.
                                FirebaseRemoteConfig.getInstance().activate()
                                        .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Boolean> task) {
                                                if (task.isSuccessful()) {
                                                    Log.i("TAG", "FirebaseRemoteConfig activate");
                                                    // prediction
                                                    Set<String> prediction_keys = FirebaseRemoteConfig.getInstance().getKeysByPrefix(REMOTE_CONFIG_PREDICT_KEY);
                                                    Log.i(TAG, "Get prediction Keys:" + prediction_keys.size());

                                                    // For example, a key prediction_churn set to true
                                                    // logs an event named prediction_churn with no
                                                    // parameters, while false keys log nothing.
                                                    for(String elem : prediction_keys){
                                                        boolean value = FirebaseRemoteConfig.getInstance().getBoolean(elem);
                                                        Log.i(TAG, String.format("Firebase prediction key: %s value: %s", elem, Boolean.toString(value)));
                                                        if (value){
                                                            m_FirebaseAnalytics.logEvent(elem, null);
                                                        }
                                                    }
                                                    // remote
                                                    Set<String> remote_keys = FirebaseRemoteConfig.getInstance().getKeysByPrefix(REMOTE_CONFIG_KEY);
                                                    Log.i(TAG, "Get remote Keys:" + remote_keys.size());
                                                    // When no remote_ keys exist, SetRemotoConfigData is
                                                    // not called at all.
                                                    if (remote_keys.size() > 0){
                                                        JSONObject configs = new JSONObject();
                                                        // A JSONException ends the loop, but the keys
                                                        // already put are still passed on below.
                                                        try {
                                                            for(String elem : remote_keys){
                                                                String remote_config = FirebaseRemoteConfig.getInstance().getString(elem);
                                                                Log.i(TAG, String.format("Firebase remote key: %s value: %s", elem, remote_config));
                                                                configs.put(elem, remote_config);
                                                            }
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                        // Values are always stored as strings under their
                                                        // full key; for example, remote_x with value 5
                                                        // becomes {"remote_x":"5"}.
                                                        XlAccountAPI.m_Inst.SetRemotoConfigData(configs);
                                                    }
                                                } else {
                                                    Log.i("TAG", "FirebaseRemoteConfig activate error:" + task.getException());
                                                }
                                            }
                                        });
                            } else {
                                Log.i(TAG, "Remote Config Fetch Failed");
                            }
                        }
                    });
        } catch (Exception e) {
            // Only catches exceptions thrown while starting the fetch or registering the listener;
            // task failures are handled in the callbacks.
            Log.i(TAG, "Remote Config Fetch Exception: " + e.toString());
        }
    }

    // Test a crash
    public static void forceJavaCrash() {
        // Nothing here catches it, so a call on the main thread ends the app process.
        throw new RuntimeException("This is a crash");
    }

    // ------ Crashlytics ------
    private static boolean m_bCrashEnable = true;
    /**
     * Like the other crash methods, it returns early when m_bCrashEnable is false; it replaces the
     * user id set in Init and adds server and character keys that appear on later reports.
     */
    public static void SetGameStartCrashLog(String account_id, String server_id, String character_id){
        if (!m_bCrashEnable) return;

        FirebaseCrashlytics.getInstance().setUserId(account_id);
        FirebaseCrashlytics.getInstance().setCustomKey("AccountID", account_id);
        FirebaseCrashlytics.getInstance().setCustomKey("ServerID", server_id);
        FirebaseCrashlytics.getInstance().setCustomKey("CharacterID", character_id);
    }

    /**
     * Keys stay attached to later reports, and setting the same key again replaces its value.
     */
    public static void SetCrashLog(String key, String value){
        if (!m_bCrashEnable) return;
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public static void recordException(Throwable e){
        if (!m_bCrashEnable) return;
        // Logs only the cause, which prints as null when e has none, but the whole throwable is
        // recorded as a non-fatal report.
        Log.i(TAG, "recordException " + e.getCause());
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    /**
     * Only one listener is kept, so a new call replaces the previous one and passing null silences
     * storage callbacks.
     */
    public static void setOnEventListener(OnEventListener pEvent){
        m_OnEventListener = pEvent;
    }

    /**
     * Event codes are passed as iEvent; XL_STORAGE_UPLOAD and XL_STORAGE_SUCCESS both equal 1, so
     * only the argument position tells them apart.
     */
    public static final int XL_STORAGE_UPLOAD = 1;
    public static final int XL_STORAGE_DOWNLOAD = 2;
    public static final int XL_STORAGE_DELETE = 3;
    /**
     * Result codes are passed as iResult.
     */
    public static final int XL_STORAGE_FAIL = 0;
    public static final int XL_STORAGE_SUCCESS = 1;
    static OnEventListener m_OnEventListener;
    /**
     * Storage task callbacks forward here, by default on the main thread; failures always pass an
     * empty array and length 0, and so do upload and delete successes.
     */
    static void notifyOnEventListener(int iEvent, int iResult, byte[] bytes, int iLen) {
        if (m_OnEventListener != null)
        {
            m_OnEventListener.onEventCall(iEvent, iResult, bytes, iLen);
        }
    }

    /**
     * iLength equals bytes.length for a successful download, and it is 0 with an empty array in
     * every other case.
     */
    public interface  OnEventListener {
        public abstract void onEventCall(int iEvent, int iResult, byte[] bytes, int iLength);
    }

//  ===================== FCM Token Start =======================
    private static final String STORE_TOKEN_KEY = "fcm_token";

    /**
     * An empty token is the stored marker for push being off, which IsPushEnable reads; nothing is
     * saved before Init.
     */
    public static void saveTokenToPrefs(String token) {
        if (m_AC == null) return;
        // Access Shared Preferences
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(m_AC);
        // Save to SharedPreferences
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(STORE_TOKEN_KEY, token);
        // commit writes synchronously, so the token is stored before sendRegistrationToServer
        // reads it back in onNewToken and DisablePush.
        editor.commit();       // commit changes
        Log.i(TAG, "save fcm token: " + token);
    }

    public static String getTokenFromPrefs() {
        // Returns an empty string, not null, both before Init and when no token was ever saved.
        if (m_AC == null) return "";
        // Access Shared Preferences
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(m_AC);
        return preferences.getString(STORE_TOKEN_KEY, "");
    }

    private static String getDate() {
        Date currentTime = Calendar.getInstance().getTime();
        // Gives the current date in parentheses with dot separators, using the default locale and
        // time zone; the push toasts append it.
        return new SimpleDateFormat("(yyyy.MM.dd)").format(currentTime);
    }

    /**
     * Fetches the registration token asynchronously and passes it to onNewToken; the toast below
     * shows at once, before the token arrives or even if the fetch fails.
     */
    public static void EnablePush(){
        if (m_AC == null) return;
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        // On failure nothing is saved, so IsPushEnable keeps its previous answer.
                        if (!task.isSuccessful()) {
                            Log.i(TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }
                        // Get new FCM registration token
                        String token = task.getResult();
                        Log.i(TAG, "FCM Instance Token: " + token);
                        // Save to SharedPreferences
                        onNewToken(token);
                    }
                });

        // Toasts must be shown on the UI thread, and this method may be called from another one.
        m_AC.runOnUiThread(new Runnable() {
            @Override public void run() {
                // The message text is found by resource name at run time, and the date suffix is
                // appended to it.
                Toast.makeText(m_AC, m_AC.getResources().getString(XlUtil.GetResourseIdByName(m_AC, "string", "x_agreeview_push_ok")) + getDate(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Saves a new token, sends it to the portal and hands it to AIHelp. */
    public static void onNewToken(String token) {
        // Saving must come first, because sendRegistrationToServer reads the token from
        // preferences rather than taking it as an argument.
        saveTokenToPrefs(token);
        sendRegistrationToServer(XlAccountAPI.GetUserID());
        AIHelp.setPushToken(token);
    }

    public static void DisablePush(){
        if (m_AC == null) return;
        // The prefs are cleared first, so the server gets the empty token. deleteToken() blocks,
        // so it runs on a worker thread.
        saveTokenToPrefs("");
        new Thread(new Runnable() {
            @Override
            public void run() {
                FirebaseMessaging.getInstance().deleteToken();
                sendRegistrationToServer(XlAccountAPI.GetUserID());
            }
        }).start();

        // Shown right away, whatever stage the worker thread has reached.
        m_AC.runOnUiThread(new Runnable() {
            @Override public void run() {
                Toast.makeText(m_AC, m_AC.getResources().getString(XlUtil.GetResourseIdByName(m_AC, "string", "x_agreeview_push_no")) + getDate(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The server update happens inside EnablePush, through onNewToken.
     */
    public static void EnablePushAndSentToServer(){
        if (m_AC == null) return;
        EnablePush();
    }

    /**
     * The server update happens inside DisablePush, on its worker thread.
     */
    public static void DisablePushAndSentToServer(){
        if (m_AC == null) return;
        DisablePush();
    }

    /**
     * True only when a non-empty token is stored; before Init it is false, because
     * getTokenFromPrefs returns an empty string.
     */
    public static boolean IsPushEnable(){
        String token = getTokenFromPrefs();
        return !token.isEmpty();
    }

    /**
     * Builds a request URL from the account id and the stored token, which may be empty, and sends
     * it with XlWebDataAsynTask; the JSON reply is only logged, and a status of "1" counts as
     * success.
     */
    public static void  sendRegistrationToServer(String accountid)
    {
        if (m_AC == null) return;
        String Token = getTokenFromPrefs();

        if(Token != null) {
            HashMap<String, String> kParams = new HashMap<>();
            XlAccountAPI.MakeArg(kParams, XlAccountAPI.METHOD_ARGMENT_ACCOUNTID, accountid);
            XlAccountAPI.MakeArg(kParams, XlAccountAPI.METHOD_ARGMENT_TOKEN, Token);
            String kURL = XlAccountAPI.MakeURL(XlAccountAPI.METHOD_PUSHTOKEN, kParams);
            Log.i(TAG, kURL);

            XlWebDataAsynTask kWebTask = new XlWebDataAsynTask(m_AC, false);
            kWebTask.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
                @Override
                public void onCompleted(String result) {
                    Log.i(TAG, result);
                    JSONObject jobj;
                    // A reply that fails to parse or lacks a status field lands in the catch and
                    // is only printed; no retry follows.
                    try {
                        jobj = new JSONObject(result);
                        if (jobj.getString("status").equals("1")) {
                            Log.i(TAG, "Send fcm to system success!");
                        }
                        else {
                            Log.i(TAG, "Send fcm to system fail!");
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
            // Runs the request asynchronously, and onCompleted later receives the response body as
            // a string.
            kWebTask.execute(kURL);
        }
    }

    /**
     * Posts a high-priority notification under id, so posting again with the same id replaces it
     * and CancelNotification(id) removes it.
     */
    public static void sendNotification(int id, RemoteMessage message) {
        if (m_AC == null) return;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(m_AC, m_ChannelId);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);

        // Reuses the activity's own launch intent, so tapping the notification returns to that
        // activity.
        Intent intent = m_AC.getIntent();
        // FLAG_IMMUTABLE is required for apps targeting API 31+, and FLAG_CANCEL_CURRENT replaces
        // any earlier pending intent that has the same request code.
        int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT : PendingIntent.FLAG_CANCEL_CURRENT;
        // Passing id as the request code keeps a separate pending intent for each notification id.
        PendingIntent pendingIntent = PendingIntent.getActivity(m_AC.getApplicationContext(), id, intent, flag);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Title and body default to empty strings when the message has no notification payload, so
        // a data-only message still posts a blank notification.
        String strTitle = "";
        if( message.getNotification() != null &&  message.getNotification().getTitle() != null )
            strTitle = message.getNotification().getTitle();

        String strBody = "";
        if( message.getNotification() != null &&  message.getNotification().getBody() != null )
            strBody = message.getNotification().getBody();

        // Looks for ic_launcher first and then app_icon; a null bitmap leaves the large icon
        // unset.
        int largeIconResId = m_AC.getResources().getIdentifier("ic_launcher", "drawable", m_AC.getPackageName());
        if (largeIconResId == 0) largeIconResId = m_AC.getResources().getIdentifier("app_icon", "drawable", m_AC.getPackageName());

        Bitmap largeIcon = BitmapFactory.decodeResource(m_AC.getResources(), largeIconResId);
        if (largeIcon != null)
            builder.setLargeIcon(largeIcon);

        // From Lollipop on, the small icon comes from ic_push_small and can be tinted by a color
        // string; older versions reuse the launcher icon id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int smallIconResId = m_AC.getResources().getIdentifier("ic_push_small", "drawable", m_AC.getPackageName());
            builder.setSmallIcon(smallIconResId);

            int icon_color_id = m_AC.getResources().getIdentifier("xlpush_small_icon_color", "string", m_AC.getPackageName());
            // The string must be in a format Color.parseColor accepts, such as #RRGGBB, or it
            // throws IllegalArgumentException.
            if (icon_color_id != 0 ){
                String icon_color = m_AC.getResources().getString(icon_color_id);
                builder.setColor(Color.parseColor(icon_color));
            }
        } else {
            builder.setSmallIcon(largeIconResId);
        }

        builder.setTicker(strTitle);
        builder.setContentTitle(strTitle);
        builder.setContentText(strBody);
        // Shows the numeric id as content info; for example, id 7 gives "7".
        builder.setContentInfo(id+"");
        builder.setAutoCancel(true);
        builder.setSound(sound);
        builder.setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) m_AC.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, builder.build());
        Log.i(TAG, "sendNotification! " + Build.VERSION.SDK_INT);
    }

    /**
     * Removes the notification that sendNotification posted with the same id; it dereferences
     * m_AC, so Init has to have run.
     */
    public static void CancelNotification(int id){
        NotificationManager notificationManager = (NotificationManager) m_AC.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }

    /*  =============================================================================
     |                       Google Firebase Analytics
     */
    public static void EventEnable(){
        if (m_AC == null) return;
        // Init calls this, so collection is on after every start even if EventDisable ran earlier.
        m_FirebaseAnalytics.setAnalyticsCollectionEnabled(true);
    }
    public static void EventDisable(){
        if (m_AC == null) return;
        // Collection stays off until EventEnable runs again, which the next Init does.
        m_FirebaseAnalytics.setAnalyticsCollectionEnabled(false);
    }

    public static void SetUserProperty( String propName, String tag){
        if (m_AC == null) return;
        // Passing a null tag clears the property in Firebase Analytics.
        m_FirebaseAnalytics.setUserProperty(propName, tag);
    }

    /**
     * Copies only String, Integer, Long, Float and Double values; booleans, nested objects, arrays
     * and JSONObject.NULL are skipped. For example, {"a":"x","b":2,"c":true} sends a as a string
     * and b as an int, and drops c.
     */
    public static void FirebaseEvent(String strEventName, JSONObject json) {
        if (m_AC == null) return;

        Bundle kBundle = new Bundle();
        // json is used without a null check, so the caller must pass an object.
        Iterator<String> iterator = json.keys();
        while(iterator.hasNext()){
            try
            {
                String key = iterator.next();
                Object value_object = json.get(key);
                if(value_object instanceof String)
                    kBundle.putString(key, (String)value_object);
                else if(value_object instanceof Integer)
                    kBundle.putInt(key, (Integer)value_object);
                else if(value_object instanceof Long)
                    kBundle.putLong(key, (Long)value_object);
                else if(value_object instanceof Float)
                    kBundle.putFloat(key, (Float)value_object);
                else if(value_object instanceof Double)
                    kBundle.putDouble(key, (Double)value_object);
            }catch (JSONException e){
                e.printStackTrace();
            }
        }

        // If every value was skipped, the event is sent with no parameters rather than an empty
        // bundle.
        if (kBundle.isEmpty()){
            m_FirebaseAnalytics.logEvent(strEventName, null);
        } else {
            m_FirebaseAnalytics.logEvent(strEventName, kBundle);
        }

        Log.i(TAG, String.format("FirebaseEvent: %s json: %s", strEventName, kBundle.toString()));
    }

    /**
     * The Event* helpers below send through here; a null bundle logs the event without parameters.
     */
    public static void logEvent(String strEventName, Bundle bundle){
        if (m_AC == null) return;
        m_FirebaseAnalytics.logEvent(strEventName, bundle);
        if (bundle != null)
            Log.i(TAG, String.format("FirebaseEvent: %s parm: %s", strEventName, bundle.toString()));
        else
            Log.i(TAG, String.format("FirebaseEvent: %s parm: null", strEventName));
    }

    public static void EventPatchStart(){
        if (m_AC == null) return;
        logEvent("patch_start", null);
    }

    public static void EventPatchEnd(){
        if (m_AC == null) return;
        logEvent("patch_end", null);
    }

    public static void EventTouchStart(){
        if (m_AC == null) return;
        logEvent("tap_to_start", null);
    }

    public static void EventAccountMakeTry(String strRegType){
        if (m_AC == null) return;
        Bundle bundle = new Bundle();
        // The same RegType key is used by account_make_try and account_make_ok.
        bundle.putString("RegType", strRegType);
        logEvent("account_make_try", bundle);
    }

    public static void EventAccountMakeOk(String strRegType) {
        if (m_AC == null) return;
        Bundle bundle = new Bundle();
        bundle.putString("RegType", strRegType);
        logEvent("account_make_ok", bundle);
    }

    public static void EventCharacterMakeTry(){
        if (m_AC == null) return;
        logEvent("character_make_try", null);
    }

    public static void EventCharacterMakeOk(String strRaceID){
        if (m_AC == null) return;
        Bundle bundle = new Bundle();
        bundle.putString("RaceID", strRaceID);
        logEvent("character_make_ok", bundle);
    }

    public static void EventAchievedLevel(String strLevel){
        if (m_AC == null) return;
        Bundle bundle = new Bundle();
        // The level is sent as a string parameter, not a number.
        bundle.putString("level", strLevel);
        logEvent("level_up", bundle);
    }

    public static void EventBeginTutorial(String strTutoID){
        if (m_AC == null) return;
        Bundle bundle = new Bundle();
        bundle.putString("TutoID", strTutoID);
        logEvent("tutorial_begin", bundle);
    }

    public static void EventCompletedTutorial(String strTutoID){
        if (m_AC == null) return;
        Bundle bundle = new Bundle();
        bundle.putString("TutoID", strTutoID);
        logEvent("tutorial_complete", bundle);
    }

    public static void EventContentView() {
        if (m_AC == null) return;
        logEvent("content_view", null);
    }

    /**
     * The float is widened to double, so 0.99f becomes 0.9900000095367432, and quantity is always
     * 1.
     */
    public static void EventInitiatedCheckOut(float fValue, String strItemID, String strCurrencyType) {
        if (m_AC == null) return;

        Bundle kBundle = new Bundle();
        kBundle.putString("item_id", strItemID);
        kBundle.putString("item_category", "IAP");
        kBundle.putString("currency", strCurrencyType);
        // This event reports the amount under price, while EventPayment uses value.
        kBundle.putDouble("price", fValue);
        kBundle.putLong("quantity", 1);
        logEvent("begin_checkout", kBundle);
    }

    public static void EventPaymentInfo() {
        if (m_AC == null) return;
        logEvent("add_payment_info", null);
    }

    /**
     * Has the same layout as EventInitiatedCheckOut, except that the amount goes under value and
     * the event name is purchase.
     */
    public static void EventPayment(float fValue, String strItemID, String strCurrencyType) {
        if (m_AC == null) return;

        Bundle kBundle = new Bundle();
        kBundle.putString("item_id", strItemID);
        kBundle.putString("item_category", "IAP");
        kBundle.putString("currency", strCurrencyType);
        kBundle.putDouble("value", fValue);
        kBundle.putLong("quantity", 1);
        logEvent("purchase", kBundle);
    }

    public static void EventSpendCredits(int iValue, String strCurrencyName, String strName) {
        if (m_AC == null) return;

        Bundle kBundle = new Bundle();
        kBundle.putString("item_name", strName);
        kBundle.putString("virtual_currency_name", strCurrencyName);
        // iValue is widened to long for the value parameter.
        kBundle.putLong("value", iValue);
        logEvent("spend_virtual_currency", kBundle);
    }

    /**
     * Unlike the other analytics methods, it also checks m_FirebaseAnalytics for null; Crashlytics
     * gets the same id only when crash reporting is enabled.
     */
    public static void SetUserID(String userId){
        if (m_AC == null) return;
        Log.i(TAG, "SetUserID: "+userId);
        if (m_FirebaseAnalytics != null) m_FirebaseAnalytics.setUserId(userId);
        if (m_bCrashEnable) FirebaseCrashlytics.getInstance().setUserId(userId);
    }


    //FirebaseAuth
    private static FirebaseAuth m_Auth;

    public static void RegisterEmail(String email, String password){
        if (m_AC == null) return;
        // The outcome is only logged and never returned to the caller; the listener is bound to
        // m_AC, so it is removed if the activity stops first.
        m_Auth.createUserWithEmailAndPassword(email, password).addOnCompleteListener(m_AC, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    Log.i(TAG, "createUserWithEmail:success");
                } else {
                    Log.i(TAG, "createUserWithEmail:failure", task.getException());
                }
            }
        });
    }

    public static void SignInWithEmail(String email, String password){
        if (m_AC == null) return;
        // Success or failure shows only in the log, and the current FirebaseAuth user changes on
        // success.
        m_Auth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(m_AC, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.i(TAG, "signInWithEmail:success");
                        } else {
                            Log.i(TAG, "signInWithEmail:failure", task.getException());
                        }
                    }
                });
    }

    public static void SignInAnonymously(){
        if (m_AC == null) return;
        // Creates or restores an anonymous user that LinkAnonymousWithEmail can later turn into an
        // email account.
        m_Auth.signInAnonymously()
                .addOnCompleteListener(m_AC, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.i(TAG, "signInAnonymously:success");
                        } else {
                            Log.i(TAG, "signInAnonymously:failure", task.getException());
                        }
                    }
                });
    }

    public static void LinkAnonymousWithEmail(String email, String password){
        if (m_AC == null) return;
        AuthCredential credential = EmailAuthProvider.getCredential(email, password);
        // getCurrentUser is null when nobody is signed in, so a sign-in has to succeed before this
        // call.
        m_Auth.getCurrentUser().linkWithCredential(credential).addOnCompleteListener(m_AC, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    Log.i(TAG, "linkWithCredential:success");
                } else {
                    Log.i(TAG, "linkWithCredential:failure", task.getException());
                }
            }
        });
    }

    public static void SignOut(){
        if (m_AC == null) return;
        // Signs out locally and at once, with no callback.
        m_Auth.signOut();
    }

    // FirebaseStorage
    private static FirebaseStorage m_Storage;
	/**
	 * Builds packageName/userId and returns null before Init or while no user id is set. For
	 * example, package com.example.game, user 42 and file save.dat give
	 * com.example.game/42/save.dat.
	 */
	private static StorageReference GetStorageReference() {
        if (m_AC == null) return null;
        
        StorageReference kSR = m_Storage.getReference().child(m_AC.getPackageName());
        if (!XlAccountAPI.GetUserID().isEmpty()) {
            kSR = kSR.child(XlAccountAPI.GetUserID());
        } else {
            Log.i(TAG, "Login first.");
            return null;
        }
        return kSR;
    }

	/**
	 * Each call reports exactly one UPLOAD event, FAIL or SUCCESS, either at once or from one of
	 * the task listeners.
	 */
	public static void UploadData(byte[] Bytes, int iSize, String kStorageFileLocation) {
		if (m_AC == null){
            notifyOnEventListener(XL_STORAGE_UPLOAD, XL_STORAGE_FAIL, new byte[0], 0);
            return;
        }

        StorageReference kSR = GetStorageReference();
        if (kSR == null) {
            notifyOnEventListener(XL_STORAGE_UPLOAD, XL_STORAGE_FAIL, new byte[0], 0);
            return;
        }

        kSR.child(kStorageFileLocation).putBytes(Bytes)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        Log.i(TAG, "Upload failed.");
                        exception.printStackTrace();
                        notifyOnEventListener(XL_STORAGE_UPLOAD, XL_STORAGE_FAIL, new byte[0], 0);
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        Uri kLocation = taskSnapshot.getUploadSessionUri();
                        long iByteCount = taskSnapshot.getTotalByteCount();
                        // The size is logged in KB; for example, 2048 bytes show as 2.00 KB.
                        Log.i(TAG, String.format("Upload success: %s size: %.2f KB", kLocation, ((double)iByteCount) / 1024));
                        notifyOnEventListener(XL_STORAGE_UPLOAD, XL_STORAGE_SUCCESS, new byte[0], 0);
                    }
                });
	}

	/**
	 * Reports exactly one DOWNLOAD event, and only a success carries the file bytes.
	 */
	public static void DownloadData(String kStorageFileLocation) {
        if (m_AC == null){
            notifyOnEventListener(XL_STORAGE_DOWNLOAD, XL_STORAGE_FAIL, new byte[0], 0);
            return;
        }

		StorageReference kSR = GetStorageReference();
		if (kSR == null) {
            notifyOnEventListener(XL_STORAGE_DOWNLOAD, XL_STORAGE_FAIL, new byte[0], 0);
			return;
		}
        kSR = kSR.child(kStorageFileLocation);
        // The last path segment is captured before the async call so that both callbacks can log
        // it.
        final String kFileName = kSR.getName();
        // The cap is 1024 * 1024 = 1,048,576 bytes; a larger file makes the task fail, which
        // reports FAIL rather than truncated data.
        kSR.getBytes(1024 * 1024).addOnSuccessListener(new OnSuccessListener<byte[]>() {
            @Override
            public void onSuccess(byte[] bytes) {
                Log.i(TAG, String.format("Download success: %s size: %.2f KB", kFileName, ((double)bytes.length)/1024));
                notifyOnEventListener(XL_STORAGE_DOWNLOAD, XL_STORAGE_SUCCESS, bytes, bytes.length);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                Log.i(TAG, "Download failed: "+kFileName);
                exception.printStackTrace();
                notifyOnEventListener(XL_STORAGE_DOWNLOAD, XL_STORAGE_FAIL, new byte[0], 0);
            }
        });
	}

	/**
	 * Reports exactly one DELETE event; deleting a file that does not exist reaches onFailure and
	 * reports FAIL.
	 */
	public static void DeleteData(String kStorageFileLocation) {
        if (m_AC == null){
            notifyOnEventListener(XL_STORAGE_DELETE, XL_STORAGE_FAIL, new byte[0], 0);
            return;
        }

        StorageReference kSR = GetStorageReference();
        if (kSR == null) {
            notifyOnEventListener(XL_STORAGE_DELETE, XL_STORAGE_FAIL, new byte[0], 0);
            return;
        }
        kSR = kSR.child(kStorageFileLocation);
        final String kFileName = kSR.getName();
        kSR.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                Log.i(TAG, "Delete success: "+kFileName);
                notifyOnEventListener(XL_STORAGE_DELETE, XL_STORAGE_SUCCESS, new byte[0], 0);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                Log.i(TAG, "Delete failed: "+kFileName);
                notifyOnEventListener(XL_STORAGE_DELETE, XL_STORAGE_FAIL, new byte[0], 0);
            }
        });
    }


//pragma mark - Firebase Performance
    private static Map<String, Trace> m_kTraceList;
    private static Trace m_Trace;
    /**
     * Traces are keyed by name, so starting the same name twice replaces the map entry and
     * performanceTraceStop then stops only the newer trace.
     */
    public static void performanceTraceStart(String strTraceName, Map<String, String> kAttrList){
        Log.i(TAG, "performanceTraceStart: "+ strTraceName);
        // The map is created lazily, so metric and stop calls made before any start just return.
        if( m_kTraceList == null ) m_kTraceList = new HashMap<>();

        Trace trace = FirebasePerformance.getInstance().newTrace(strTraceName);

        if (kAttrList != null){
            for (String key : kAttrList.keySet()){
                String attr = kAttrList.get(key);
                // Attributes with null values are skipped, and all attributes are added before the
                // trace starts.
                if (attr != null) trace.putAttribute(key, attr);
            }
        }
        m_kTraceList.put(strTraceName, trace);
        trace.start();
    }

    /**
     * Adds iValue to a named counter on a running trace; for example, calls with 3 and then 2
     * leave the metric at 5, and unknown trace names are only logged.
     */
    public static  void performanceTraceMetric( String strTraceName, String strMetricName, int iValue){
        Log.i(TAG, "performanceTraceMetric: "+ strTraceName + " metricName: " + strMetricName+ " increment: " + iValue);
        if( m_kTraceList == null ) return;
        Trace trace = m_kTraceList.get(strTraceName);
        if(trace != null)
            trace.incrementMetric(strMetricName,  iValue);
        else
            Log.i(TAG, "Trace not found.");
    }

    /**
     * Stops the trace and removes it, so a second stop with the same name does nothing and the
     * name can be started again.
     */
    public static void performanceTraceStop( String strTraceName){
        Log.i(TAG,"performanceTraceStop: "+ strTraceName);
        if( m_kTraceList == null ) return;

        Trace trace = m_kTraceList.get(strTraceName);
        if (trace != null){
            trace.stop();
            m_kTraceList.remove(strTraceName);
        }
    }
}
