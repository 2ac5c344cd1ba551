package com.dalrovel.sdk.ibridge;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Button;

import com.dalrovel.sdk.XlAccountAPI;
import com.twitter.sdk.android.core.Twitter;

/** Twitter login/share bridge. Events: TwitterLoginSuccess, TwitterLoginFail. */
public class TwitterSDK {
	private final static String TAG = "TwitterSDK";

	public interface OnEventListener {
		void onEventCall(String name, Object... values);
	}

	public String m_Token = null;
	public String m_Secret = null;
	public Button m_TwitterButton = null;

	private Activity m_MainAC = null;
	private OnEventListener m_Listener = null;
	private Twitter.AuthClient m_AuthClient = new Twitter.AuthClient();

	public TwitterSDK(Activity _kActivity)
	{
		m_MainAC = _kActivity;
	}

	public void setOnEventListener(OnEventListener _kListener)
	{
		m_Listener = _kListener;
	}

	/** Opens the Twitter authorize page; its result comes back through onActivityResult. */
	public void Login()
	{
		m_AuthClient.authorize(m_MainAC, new Twitter.Callback() {
			@Override
			public void onLoggedIn(String _kToken, String _kSecret) {
				Log.i(TAG, "Login success");
				m_Token = _kToken;
				m_Secret = _kSecret;
				if (m_Listener != null)
					m_Listener.onEventCall("TwitterLoginSuccess");
			}

			@Override
			public void onFailure(String _kMessage) {
				Log.i(TAG, "Login failed: " + _kMessage);
				if (m_Listener != null)
					m_Listener.onEventCall("TwitterLoginFail");
			}
		});
	}

	/** Ends the Twitter session. m_Token and m_Secret stay: the callers read them after. */
	public void Logout()
	{
		Twitter.logOut(m_MainAC);
	}

	public boolean IsLogin()
	{
		return Twitter.getSessionToken(m_MainAC) != null;
	}

	/** Tweets the text and url as the logged-in user; type 1 adds the image. A posted tweet is
	 * reported with its share type. */
	public void Share(int _nType, String _kText, String _kImagePath, String _kUrl)
	{
		String image = (_nType == 1 && _kImagePath != null && !_kImagePath.isEmpty()) ? _kImagePath : null;
		if (!Twitter.tweet(m_MainAC, _kText, image, _kUrl))
			Log.i(TAG, "Share failed: not logged in");
		else if (XlAccountAPI.m_Inst != null)
			XlAccountAPI.m_Inst.notifyOnEventListener(XlAccountAPI.EVENTCALL_TWITTER_SHARE_SUCC, String.valueOf(_nType));
	}

	/** The auth client takes the result of its own authorize only. */
	public void onActivityResult(int _nRequestCode, int _nResultCode, Intent _kData)
	{
		m_AuthClient.onActivityResult(_nRequestCode, _nResultCode, _kData);
	}
}
