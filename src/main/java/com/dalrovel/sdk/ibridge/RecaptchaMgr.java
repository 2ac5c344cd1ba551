package com.dalrovel.sdk.ibridge;

import android.app.Activity;

/** reCAPTCHA bridge; the token comes back by deep link (mode recaptcha). */
public class RecaptchaMgr {
	private final static String TAG = "RecaptchaMgr";
	private static RecaptchaMgr m_Instance = null;

	public interface OnEventListener {
		void onEventCall(String name, String... values);
	}

	private Activity m_MainAC = null;
	private OnEventListener m_Listener = null;

	private RecaptchaMgr(Activity _kActivity)
	{
		m_MainAC = _kActivity;
	}

	public static RecaptchaMgr getInstance(Activity _kActivity)
	{
		if (m_Instance == null)
			m_Instance = new RecaptchaMgr(_kActivity);
		else if (_kActivity != null && m_Instance.m_MainAC != _kActivity)
			m_Instance.m_MainAC = _kActivity;	// the activity was re-created
		return m_Instance;
	}

	public void Init() {}

	public void setOnEventListener(OnEventListener _kListener)
	{
		m_Listener = _kListener;
	}

	public void WebviewRecaptcha(int _nEnable) {}

	public void onDestroy() {}
}
