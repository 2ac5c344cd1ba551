/*
 * Starts the SDK for this activity and passes its lifecycle, result, permission, intent, key and
 * motion events on to the static JXLSDKMgr methods. In onCreate, the SDK callback is a dynamic
 * proxy, so each callback method, whatever its name, is only written to the log. Init runs first
 * in onCreate, so each forwarded event reaches JXLSDKMgr after it.
 */
package com.dalrovel.mobileClient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dalrovel.sdk.ibridge.JXLSDKMgr;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * The game's start: initialises the SDK with a Java callback that logs every callback it gets,
 * forwards the activity's events to JXLSDKMgr, then logs in as a game does at start.
 */
public class MainActivity extends Activity {
	static final String TAG = "MainActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JXLSDKMgr.IXLSDKCallBack kCallBack = (JXLSDKMgr.IXLSDKCallBack) Proxy.newProxyInstance(
				getClassLoader(), new Class<?>[]{JXLSDKMgr.IXLSDKCallBack.class}, new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						// The proxy also receives Object's equals, hashCode and toString. They are
						// answered by identity, and toString by TAG, so the proxy behaves as a
						// plain object in maps and logs instead of being logged as a callback.
						if (method.getDeclaringClass() == Object.class)
							return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : TAG;
						// Builds "name(arg, arg)". A call foo("a", a 3-byte array, null) logs
						// foo(a, byte[3], null). args is null for a method without parameters,
						// which gives foo().
						StringBuilder kText = new StringBuilder(method.getName()).append('(');
						for (int i = 0; args != null && i < args.length; i++)
							kText.append(i > 0 ? ", " : "").append(args[i] instanceof byte[] ? "byte[" + ((byte[]) args[i]).length + "]" : args[i]);
						Log.i(TAG, kText.append(')').toString());
						return null;
					}
				});
		// Init gets the activity and the callback before OnAutoLogin starts the login.
		JXLSDKMgr.Init(this, kCallBack);
		JXLSDKMgr.OnAutoLogin(0);
	}

	@Override
	protected void onStart() {
		super.onStart();
		JXLSDKMgr.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		JXLSDKMgr.onResume();
	}

	/**
	 * On the way down the SDK is told before super, the reverse of onStart and onResume, where it
	 * is told after super.
	 */
	@Override
	protected void onPause() {
		JXLSDKMgr.onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		JXLSDKMgr.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		JXLSDKMgr.onDestroy(this);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		JXLSDKMgr.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		JXLSDKMgr.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this intent instead of the one that first
		// launched the activity.
		setIntent(intent);
		JXLSDKMgr.onNewIntent(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The SDK's answer is not used, and the key always goes on to the default handling.
		JXLSDKMgr.onKeyDown(keyCode, event);
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		JXLSDKMgr.onKeyUp(keyCode, event);
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		JXLSDKMgr.onGenericMotionEvent(event);
		return super.onGenericMotionEvent(event);
	}
}
