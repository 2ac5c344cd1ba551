package com.dalrovel.sdk.ibridge;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

/** LINE login/share bridge. Event: LineLoginSuccess. */
public class LineSDK {
	private final static String TAG = "LineSDK";

	public interface OnEventListener {
		void onEventCall(String name, Object... values);
	}

	public Button m_LineButton = null;

	private Activity m_MainAC = null;
	private OnEventListener m_Listener = null;

	public LineSDK(Activity _kActivity)
	{
		m_MainAC = _kActivity;
	}

	public void setOnEventListener(OnEventListener _kListener)
	{
		m_Listener = _kListener;
	}

	public void Login() {}

	public void Share(int _nType, String _kText, String _kImagePath) {}

	public String getUserId()
	{
		return null;
	}

	public String getAccessTokenWithURLEncode()
	{
		return null;
	}

	public void onActivityResult(int _nRequestCode, int _nResultCode, Intent _kData) {}
}
