package com.dalrovel.sdk.ibridge;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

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

	public TwitterSDK(Activity _kActivity)
	{
		m_MainAC = _kActivity;
	}

	public void setOnEventListener(OnEventListener _kListener)
	{
		m_Listener = _kListener;
	}

	public void Login() {}

	public void Logout() {}

	public boolean IsLogin()
	{
		return false;
	}

	public void Share(int _nType, String _kText, String _kImagePath, String _kUrl) {}

	public void onActivityResult(int _nRequestCode, int _nResultCode, Intent _kData) {}
}
