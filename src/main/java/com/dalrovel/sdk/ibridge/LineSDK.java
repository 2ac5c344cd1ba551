/*
 * Handles LINE login and sharing. Login starts LINE's login activity with request code 9003. The
 * host activity must forward results to onActivityResult, which stores the user id and access
 * token and fires LineLoginSuccess on success. Share sends either an image through the LINE app or
 * text through LINE's share web address, using the request code defined by XlAccountAPI. The
 * stored token is read back URL-encoded for the caller.
 */
package com.dalrovel.sdk.ibridge;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Button;

import androidx.core.content.FileProvider;

import com.dalrovel.sdk.XlAccountAPI;
import com.linecorp.linesdk.auth.LineLoginApi;

import java.io.File;
import java.net.URLEncoder;

/** LINE login/share bridge. Event: LineLoginSuccess. */
public class LineSDK {
	private final static String TAG = "LineSDK";
	/**
	 * Differs from 9001 (GooglePlusHandler) and 9002 (PlayGamesServicesMgr), so each handler picks
	 * out its own forwarded result.
	 */
	private final static int REQUEST_CODE = 9003;

	public interface OnEventListener {
		void onEventCall(String name, Object... values);
	}

	public Button m_LineButton = null;

	private Activity m_MainAC = null;
	private OnEventListener m_Listener = null;
	/**
	 * Set only by a successful login and never cleared here, so they keep the last login's values.
	 */
	private String m_UserID = null;
	private String m_AccessToken = null;

	public LineSDK(Activity _kActivity)
	{
		m_MainAC = _kActivity;
	}

	public void setOnEventListener(OnEventListener _kListener)
	{
		m_Listener = _kListener;
	}

	/** Opens the LINE login; its result comes back through onActivityResult. */
	public void Login()
	{
		m_MainAC.startActivityForResult(LineLoginApi.getLoginIntent(m_MainAC), REQUEST_CODE);
	}

	/** Shares through the LINE app: type 1 sends the image, any other type the text. Its result
	 * (LINE_REQUEST_CODE) is the social share's finish. */
	public void Share(int _nType, String _kText, String _kImagePath)
	{
		Intent intent;
		if (_nType == 1) {
			// The authority must match a FileProvider declared for the app under
			// "<package>.xlprovider", and the file must lie in one of its configured paths.
			// Otherwise getUriForFile throws IllegalArgumentException, which the catch below does
			// not cover.
			Uri uri = FileProvider.getUriForFile(m_MainAC, m_MainAC.getPackageName() + ".xlprovider", new File(_kImagePath));
			intent = new Intent(Intent.ACTION_SEND);
			// Restricted to the LINE app, so without LINE installed this throws
			// ActivityNotFoundException.
			intent.setPackage("jp.naver.line.android");
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			// Grants LINE read access to the content URI for this send only.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			// Uri.encode escapes spaces and reserved characters, so text such as "a&b" stays one
			// parameter.
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://line.me/R/share?text=" + Uri.encode(_kText)));
		}
		try {
			m_MainAC.startActivityForResult(intent, XlAccountAPI.LINE_REQUEST_CODE);
		} catch (ActivityNotFoundException e) {
			Log.i(TAG, "Share failed: " + e.getLocalizedMessage());
		}
	}

	public String getUserId()
	{
		return m_UserID;
	}

	public String getAccessTokenWithURLEncode()
	{
		// Null until a login has succeeded.
		if (m_AccessToken == null)
			return null;
		try {
			// If encoding throws, the raw token is returned instead, so callers always get either
			// the encoded token, the raw token, or null.
			return URLEncoder.encode(m_AccessToken, "UTF-8");
		} catch (Exception e) {
			return m_AccessToken;
		}
	}

	public void onActivityResult(int _nRequestCode, int _nResultCode, Intent _kData)
	{
		if (_nRequestCode != REQUEST_CODE)
			return;
		LineLoginApi.LineLoginResult result = LineLoginApi.getLoginResultFromIntent(_kData);
		// A failed or canceled login leaves the earlier user id and token in place and fires no
		// event.
		if (!result.isSuccess()) {
			Log.i(TAG, "Login canceled");
			return;
		}
		Log.i(TAG, "Login success");
		m_UserID = result.getUserId();
		m_AccessToken = result.getAccessToken();
		if (m_Listener != null)
			m_Listener.onEventCall("LineLoginSuccess");
	}
}
