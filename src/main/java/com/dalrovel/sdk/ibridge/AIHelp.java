package com.dalrovel.sdk.ibridge;

import android.app.Activity;

import net.aihelp.init.AIHelpSupport;

import java.util.Map;

/**
 * AIHelp customer-service bridge: ShowFAQs opens the FAQs with the player's details from the
 * portal's aihelp config (null when the config call failed: the FAQs still open, for a guest).
 */
public class AIHelp {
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
		else if (_kActivity != null)
			m_Instance.m_MainAC = _kActivity;	// the activity was re-created
		return m_Instance;
	}

	public void Init()
	{
		AIHelpSupport.init(m_MainAC);
	}

	public void ShowFAQs(final Map<String, String> _kConfig)
	{
		final Activity activity = m_MainAC;
		if (activity == null) return;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AIHelpSupport.updateUserInfo(_kConfig);
				AIHelpSupport.showFAQs(activity);
			}
		});
	}

	public static void setPushToken(String _kToken)
	{
		AIHelpSupport.setPushToken(_kToken);
	}
}
