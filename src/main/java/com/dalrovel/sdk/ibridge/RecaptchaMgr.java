package com.dalrovel.sdk.ibridge;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.dalrovel.sdk.XlAccountAPI;
import com.dalrovel.sdk.XlUtil;

/**
 * reCAPTCHA bridge: WebviewRecaptcha(1) opens the reCAPTCHA page (setting xlrecaptcha_url) in the
 * browser; the page ends with the deep link mode=recaptcha&data=<token>, which ParsingDeepLink hands
 * on as XLSDK_RECAPTCHA. With no page to open the listener answers XLSDK_RECAPTCHA with "" at once.
 */
public class RecaptchaMgr {
	private final static String TAG = "RecaptchaMgr";
	private final static String XL_EVENT_RECAPTCHA = "XLSDK_RECAPTCHA";
	private static RecaptchaMgr m_Instance = null;

	public interface OnEventListener {
		void onEventCall(String name, String... values);
	}

	private Activity m_MainAC = null;
	private OnEventListener m_Listener = null;
	private String m_kPageUrl = "";

	private RecaptchaMgr(Activity _kActivity)
	{
		m_MainAC = _kActivity;
	}

	public static RecaptchaMgr getInstance(Activity _kActivity)
	{
		if (m_Instance == null)
			m_Instance = new RecaptchaMgr(_kActivity);
		else if (_kActivity != null)
			m_Instance.m_MainAC = _kActivity;	// the activity was re-created
		return m_Instance;
	}

	public void Init()
	{
		int nResId = XlUtil.GetResourseIdByName(m_MainAC, "string", "xlrecaptcha_url");
		m_kPageUrl = nResId == 0 ? "" : m_MainAC.getResources().getString(nResId);
	}

	public void setOnEventListener(OnEventListener _kListener)
	{
		m_Listener = _kListener;
	}

	public void WebviewRecaptcha(int _nEnable)
	{
		if (_nEnable != 1 || m_kPageUrl.isEmpty()) {
			Log.i(TAG, "no reCAPTCHA page: " + _nEnable + " " + m_kPageUrl);
			if (m_Listener != null)
				m_Listener.onEventCall(XL_EVENT_RECAPTCHA, "");
			return;
		}
		Uri page = Uri.parse(m_kPageUrl).buildUpon().appendQueryParameter("appid", XlAccountAPI.GetAppid()).build();
		Log.i(TAG, "open " + page);
		XlUtil.OpenCustomTab(m_MainAC, page);
	}

	public void onDestroy()
	{
		m_MainAC = null;
	}
}
