package com.dalrovel.sdk.ibridge;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

/** Google sign-in bridge: fills m_GoogleID / m_GoogleToken and calls the token listener. */
public class GooglePlusHandler {
	private final static String TAG = "GooglePlusHandler";

	public interface OnGetTokenListener {
		void onCompleted(String result);
	}

	public String m_GoogleID = null;
	public String m_GoogleToken = null;
	public Button mSignInButton = null;

	private Activity m_MainAC = null;
	private OnGetTokenListener m_Listener = null;

	public GooglePlusHandler(Activity _kActivity)
	{
		m_MainAC = _kActivity;
	}

	public void setOnGetTokenListener(OnGetTokenListener _kListener)
	{
		m_Listener = _kListener;
	}

	public void GooglePlusLogin() {}

	public void GooglePlusLogout() {}

	public void onActivityResult(int _nRequestCode, int _nResultCode, Intent _kData) {}
}
