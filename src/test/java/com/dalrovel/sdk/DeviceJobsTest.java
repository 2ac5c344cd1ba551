/*
 * Exercises the SDK's device-facing calls through JXLSDKMgr on a MainActivity launched under
 * Robolectric: network and battery listeners, key and joystick input, the saved language, the
 * loading overlay, runtime permission dialogs, saving pictures to MediaStore, the device ID, the
 * URL scheme and hardware detection. Each test starts the game with launch() from GameTestBase,
 * which records every game callback in calls. The test then changes the device through Robolectric
 * shadows and reads the outcome with awaitCall, events or direct view lookups. Listener tests
 * clear calls after registering, so awaitCall returns the callback caused by the test's own
 * broadcast.
 */
package com.dalrovel.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.hardware.input.InputManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrovel.sdk.ibridge.JXLSDKMgr;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Device state, language, loading overlay, permissions and photos, as the game calls them. */
public class DeviceJobsTest extends GameTestBase {
	/**
	 * The one permission the permission tests treat as dangerous; answer() can grant only this
	 * one.
	 */
	static final String NOTIFY = Manifest.permission.POST_NOTIFICATIONS;

	/**
	 * Replaces the active network that ConnectivityManager's shadow reports with a connected one
	 * of the given type and subtype. It sends no broadcast, so a test that needs the listener to
	 * fire sends CONNECTIVITY_ACTION itself.
	 */
	static void setNetwork(int type, int subType) {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, subType, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void networkTypeAndStateListener() throws Exception {
		launch();
		setNetwork(ConnectivityManager.TYPE_WIFI, 0);
		// GetNetworkType is expected to report 1 for Wi-Fi.
		assertEquals(1, JXLSDKMgr.GetNetworkType());
		JXLSDKMgr.SetNetworkStateListener(true);
		// idle runs the main-thread work queued by registering the listener, and clearing calls
		// then drops everything recorded so far, so the await below can only match a callback from
		// the broadcast.
		idle();
		calls.clear();
		setNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// After switching to an LTE mobile network, the callback's first argument is expected to
		// be 4.
		assertEquals(4, awaitCall("NetworkStateCB").args[0]);
	}

	@Test
	public void batteryBroadcastReachesCallback() throws Exception {
		launch();
		JXLSDKMgr.SetBatteryStateListener(true);
		idle();
		// Cleared after registration so the BatteryStateCB awaited below comes from this broadcast
		// alone.
		calls.clear();
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 50)
				.putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
		Call c = awaitCall("BatteryStateCB");
		// The status value passed in (BATTERY_STATUS_CHARGING, which is 2) comes back unchanged,
		// and the second argument is level divided by scale: 50 / 100 = 0.5f.
		assertEquals(2, c.args[0]);
		assertEquals(0.5f, c.args[1]);
	}

	@Test
	public void keysAndMotionReachCallbacks() throws Exception {
		launch();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));
		// OnKeyDownCB carries the key's name text from keyCodeToString as its third argument,
		// while OnKeyUpCB carries the raw key code as its second.
		assertEquals(KeyEvent.keyCodeToString(KeyEvent.KEYCODE_BUTTON_A), awaitCall("OnKeyDownCB").args[2]);
		assertEquals(KeyEvent.KEYCODE_BUTTON_A, awaitCall("OnKeyUpCB").args[1]);
		// Builds a one-pointer joystick MOVE event with X = 0.75 and HAT_Y = -1 to check which
		// callback slots those axes land in.
		MotionEvent.PointerProperties[] p = {new MotionEvent.PointerProperties()};
		MotionEvent.PointerCoords[] xy = {new MotionEvent.PointerCoords()};
		xy[0].setAxisValue(MotionEvent.AXIS_X, 0.75f);
		xy[0].setAxisValue(MotionEvent.AXIS_HAT_Y, -1f);
		long now = SystemClock.uptimeMillis();
		activity.dispatchGenericMotionEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, p, xy,
				0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_JOYSTICK, 0));
		Call c = awaitCall("OnMotionEventCB");
		// Argument 0 is the event source, 1 the X axis and 4 the HAT_Y axis; the other slots are
		// not checked here.
		assertEquals(InputDevice.SOURCE_JOYSTICK, c.args[0]);
		assertEquals(0.75f, c.args[1]);
		assertEquals(-1f, c.args[4]);
	}

	@Test
	public void languageKeptAfterRestart() throws Exception {
		// The JVM default locale is saved and restored in finally, because setting the language
		// changes process-wide state that later tests would otherwise inherit.
		Locale device = Locale.getDefault();
		try {
			launch();
			// Mode 2 is read before the language changes and used as the region part of the mode 1
			// result; for example, a region of "US" makes the expected tag "ja-US".
			String country = JXLSDKMgr.GetDeviceLanguage(2);
			JXLSDKMgr.SetLanguage("ja");
			// Resetting the default makes the relaunched game start from the device locale, so the
			// values checked below must come from the saved preference and not from the JVM
			// locale.
			Locale.setDefault(device);  // a new process starts in the device's locale
			relaunch();
			assertEquals("ja", JXLSDKMgr.GetDeviceLanguage(0));
			assertEquals("ja-" + country, JXLSDKMgr.GetDeviceLanguage(1));
			// The preference written by SetLanguage survives relaunch, and the relaunched
			// activity's configuration also uses it.
			assertEquals("ja", XlUtil.loadLanguage(activity));
			assertEquals("ja", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
		} finally {
			Locale.setDefault(device);
		}
	}

	@Test
	public void loadingOverlayOverRootView() throws Exception {
		launch();
		ViewGroup content = activity.findViewById(android.R.id.content);
		JXLSDKMgr.SetLoadingProgressMsgColor("#FF0000");
		JXLSDKMgr.ShowLoadingProgress("Loading");
		idle();
		// The overlay is expected to be the last child added to the content view, so any view
		// added after ShowLoadingProgress would break this lookup.
		View overlay = content.getChildAt(content.getChildCount() - 1);
		TextView msg = find(overlay, TextView.class);
		assertEquals("Loading", msg.getText().toString());
		// "#FF0000" is parsed into the opaque ARGB value 0xFFFF0000.
		assertEquals(0xFFFF0000, msg.getCurrentTextColor());
		JXLSDKMgr.SetLoadingProgressMsg("50%");
		JXLSDKMgr.SetLoadingProgressBarColor("#00FF00");
		idle();
		assertEquals("50%", msg.getText().toString());
		// The bar colour is read from the ProgressBar's indeterminate tint, where
		// SetLoadingProgressBarColor is expected to apply it.
		assertEquals(0xFF00FF00, find(overlay, ProgressBar.class).getIndeterminateTintList().getDefaultColor());
		JXLSDKMgr.HideLoadingProgress();
		idle();
		// Hiding detaches the overlay view from the content view entirely rather than only hiding
		// it.
		assertNull(overlay.getParent());
	}

	/** Answers the open permission dialog through its result, as Android hands it back: NOTIFY as given, all others denied. */
	void answer(boolean notify) {
		// Each call to getNextStartedActivityForResult consumes one queue entry, so any earlier
		// activities started for result are skipped and dropped until the permission request
		// intent is found.
		ShadowActivity.IntentForResult dialog;
		do
			dialog = shadowOf(activity).getNextStartedActivityForResult();
		while (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(dialog.intent.getAction()));
		// The results line up with the requested names by index; for example, names [NOTIFY, X]
		// with notify true give [GRANTED, DENIED].
		String[] names = dialog.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
		int[] results = new int[names.length];
		for (int i = 0; i < results.length; i++)
			results[i] = notify && NOTIFY.equals(names[i]) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
		// The names and results travel back as the request's result extras with RESULT_OK, which
		// the activity turns into its permission callback.
		shadowOf(activity).receiveResult(dialog.intent, Activity.RESULT_OK, new Intent()
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
	}

	@Test
	public void permissionRequestGrantedAndDenied() throws Exception {
		launch();
		JXLSDKMgr.PermissionRequest(NOTIFY);
		answer(true);
		JXLSDKMgr.PermissionRequest(NOTIFY);
		answer(false);
		// Each request raises one XLSDK_PERMISSION_REQUEST event whose value is the permission
		// name, a colon and the outcome, in request order.
		assertEquals(List.of(NOTIFY + ":granted", NOTIFY + ":denied"), events("XLSDK_PERMISSION_REQUEST"));
	}

	@Test
	public void permissionStartupAsksDangerousOnesAndInterruptedRequestsGetAnswers() throws Exception {
		launch();
		// the platform's protection levels, which Robolectric's package manager does not know
		for (String name : new String[]{NOTIFY, Manifest.permission.INTERNET}) {
			PermissionInfo info = new PermissionInfo();
			info.name = name;
			info.protectionLevel = name.equals(Manifest.permission.INTERNET) ? PermissionInfo.PROTECTION_NORMAL : PermissionInfo.PROTECTION_DANGEROUS;
			shadowOf(activity.getPackageManager()).addPermissionInfo(info);
		}
		List<String> results = new ArrayList<>();
		// Init is called again with a startup-permission callback that collects each answer in
		// results.
		JXLSDKMgr.Init(activity, (JXLSDKMgr.IXLSDKStartupPermissionCB) results::add);
		JXLSDKMgr.PermissionStartup();
		// Only NOTIFY is asked for, so INTERNET, which has normal protection, is left out of the
		// startup dialog.
		assertEquals(List.of(NOTIFY), List.of(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
		// a request while the startup dialog is open: Android answers it with empty arrays
		JXLSDKMgr.PermissionRequest(NOTIFY);
		// The second request is answered as denied at once, before any dialog is answered.
		assertEquals(List.of(NOTIFY + ":denied"), events("XLSDK_PERMISSION_REQUEST"));
		answer(true);
		// Answering the startup dialog with NOTIFY granted reaches both the Init callback and an
		// XLSDK_PERMISSION_STARTUP event.
		assertEquals(List.of("granted"), results);
		assertEquals(List.of("granted"), events("XLSDK_PERMISSION_STARTUP"));
		// and the other way round: the startup asked while a request's dialog is open
		JXLSDKMgr.PermissionRequest(NOTIFY);
		JXLSDKMgr.PermissionStartup();
		// A startup check made while a request dialog is open is answered "denied" at once, while
		// the request itself still waits for answer() below.
		assertEquals(List.of("granted", "denied"), results);
		answer(false);
		assertEquals(List.of(NOTIFY + ":denied", NOTIFY + ":denied"), events("XLSDK_PERMISSION_REQUEST"));
		shadowOf(activity).grantPermissions(NOTIFY);
		// With NOTIFY already granted, no dialog is shown and the callback gets "granted" without
		// answer() being called.
		JXLSDKMgr.PermissionStartup();	// granted before asking: answered at once
		assertEquals(List.of("granted", "denied", "granted"), results);
	}

	@Test
	public void savePictureToAlbumInsertsIntoMediaStore() throws Exception {
		launch();
		// A small valid PNG is held as Base64 so the save path receives real image bytes.
		byte[] png = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", 0);
		JXLSDKMgr.savePictureToAlbum(png, png.length);
		JXLSDKMgr.savePictureToAlbum("not a picture".getBytes(), 13);
		// The valid image gives success and the arbitrary bytes give fail, reported in call order
		// as XLSDK_SAVE_PHOTO events.
		assertEquals(List.of("success", "fail"), events("XLSDK_SAVE_PHOTO"));
		ContentResolver cr = activity.getContentResolver();
		try (Cursor c = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
			// Exactly one row means the failed save left nothing behind in MediaStore.
			assertEquals(1, c.getCount());
			c.moveToFirst();
			assertEquals("image/png", c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE)));
			// IS_PENDING 0 shows the insert was completed and made visible, not left pending.
			assertEquals(0, c.getInt(c.getColumnIndexOrThrow(MediaStore.Images.Media.IS_PENDING)));
			// Column 0 of the query is read as the row id to build the item's content URI, and its
			// bytes must equal the input.
			try (InputStream in = cr.openInputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0)))) {
				assertArrayEquals(png, in.readAllBytes());
			}
		}
	}

	@Test
	public void deviceIdSchemeAndHardware() throws Exception {
		launch();
		String id = JXLSDKMgr.getDeviceID();
		assertFalse(id.isEmpty());
		Uri link = Uri.parse("com.dalrovel.aurakingdom.tw://open?from=mail");
		// A VIEW intent delivered to the running activity sets the scheme that getUrlScheme
		// returns, as the full link text.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, link));
		assertEquals(link.toString(), JXLSDKMgr.getUrlScheme());
		assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER,
				activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
		// With no keyboard or game pad configured, codes 0 and 2 both report false.
		assertFalse(JXLSDKMgr.isHardwareDeviceSupport(0));
		assertFalse(JXLSDKMgr.isHardwareDeviceSupport(2));
		// a keyboard and a game pad plugged in
		Configuration cfg = activity.getResources().getConfiguration();
		cfg.keyboard = Configuration.KEYBOARD_QWERTY;
		cfg.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_NO;
		shadowOf(activity.getSystemService(InputManager.class)).addInputDevice(new InputDevice.Builder()
				.setId(7).setName("pad").setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).build());
		// Once both devices are present, codes 0 and 2 report true while code 1 stays false.
		assertTrue(JXLSDKMgr.isHardwareDeviceSupport(0));
		assertFalse(JXLSDKMgr.isHardwareDeviceSupport(1));
		assertTrue(JXLSDKMgr.isHardwareDeviceSupport(2));
		relaunch();
		// The device ID survives a relaunch, because relaunch keeps saved preferences.
		assertEquals(id, JXLSDKMgr.getDeviceID());
	}
}
