package com.dalrovel.sdk.ibridge;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

/** Facebook login/share bridge. Events: FBLogin, FBInviteData, FBShareSuccess. */
public class FacebookHandler {
	private final static String TAG = "FacebookHandler";

	public interface OnEventListener {
		void onEventCall(String name, Object... values);
	}

	public String m_FBID = null;
	public String m_FBToken = null;
	public Button m_FBLoginBtn = null;

	private Activity m_MainAC = null;
	private OnEventListener m_Listener = null;

	public FacebookHandler(Activity _kActivity)
	{
		m_MainAC = _kActivity;
	}

	public void setOnEventListener(OnEventListener _kListener)
	{
		m_Listener = _kListener;
	}

	public void Login() {}

	public void LogOut() {}

	public boolean isLogin()
	{
		return false;
	}

	public void AppInvitesRequest(String _kTitle, String _kUrl) {}

	public void ShareHandle(int _nShareID, String _kWebUrl, String _kWebImageUrl, String _kMessage, String _kHashTag) {}

	public void onActivityResult(int _nRequestCode, int _nResultCode, Intent _kData) {}
}
