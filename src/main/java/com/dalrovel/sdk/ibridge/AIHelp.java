package com.dalrovel.sdk.ibridge;

import android.app.Activity;

import java.util.Map;

/** AIHelp customer-service bridge. */
public class AIHelp {
	private final static String TAG = "AIHelp";
	private static AIHelp m_Instance = null;

	private Activity m_MainAC = null;

	private AIHelp(Activity _kActivity)
	{
		m_MainAC = _kActivity;
	}

	public static AIHelp getInstance(Activity _kActivity)
	{
		if (m_Instance == null)
			m_Instance = new AIHelp(_kActivity);
		else if (_kActivity != null && m_Instance.m_MainAC != _kActivity)
			m_Instance.m_MainAC = _kActivity;	// the activity was re-created
		return m_Instance;
	}

	public void Init() {}

	public void ShowFAQs(Map<String, String> _kConfig) {}

	public static void setPushToken(String _kToken) {}
}
