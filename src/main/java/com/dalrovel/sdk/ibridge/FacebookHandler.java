package com.dalrovel.sdk.ibridge;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;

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
	private CallbackManager m_CallbackManager = CallbackManager.Factory.create();

	public FacebookHandler(Activity _kActivity)
	{
		m_MainAC = _kActivity;
		LoginManager.getInstance().registerCallback(m_CallbackManager, new LoginManager.Callback() {
			@Override
			public void onSuccess(String _kUserID, String _kToken) {
				Log.i(TAG, "Login success");
				m_FBID = _kUserID;
				m_FBToken = _kToken;
				SendEvent("FBLogin");
			}

			@Override
			public void onCancel() {
				Log.i(TAG, "Login canceled");
			}
		});
	}

	public void setOnEventListener(OnEventListener _kListener)
	{
		m_Listener = _kListener;
	}

	/** Opens the Facebook login page; its result comes back through onActivityResult. */
	public void Login()
	{
		LoginManager.getInstance().logIn(m_MainAC);
	}

	/** Ends the Facebook session. m_FBID and m_FBToken stay: the callers read them after logging out. */
	public void LogOut()
	{
		LoginManager.getInstance().logOut(m_MainAC);
	}

	public boolean isLogin()
	{
		return LoginManager.getInstance().getAccessToken(m_MainAC) != null;
	}

	/** Sends a game request inviting friends; its request id comes back in FBInviteData. */
	public void AppInvitesRequest(String _kTitle, String _kUrl)
	{
		ShareDialog.sendGameRequest(m_MainAC, _kTitle, _kUrl, new ShareDialog.Callback() {
			@Override
			public void onSuccess(String _kRequestID) {
				SendEvent("FBInviteData", _kRequestID);
			}
		});
	}

	/** Shares the link; FBShareSuccess carries the share id back when it is posted. */
	public void ShareHandle(final int _nShareID, String _kWebUrl, String _kWebImageUrl, String _kMessage, String _kHashTag)
	{
		ShareDialog.share(m_MainAC, _kWebUrl, _kWebImageUrl, _kMessage, _kHashTag, new ShareDialog.Callback() {
			@Override
			public void onSuccess(String _kPostID) {
				Log.i(TAG, "Share posted: " + _kPostID);
				SendEvent("FBShareSuccess", String.valueOf(_nShareID));
			}
		});
	}

	/** The login page's result: the callback manager takes it only when the request code is the login's. */
	public void onActivityResult(int _nRequestCode, int _nResultCode, Intent _kData)
	{
		m_CallbackManager.onActivityResult(_nRequestCode, _nResultCode, _kData);
	}

	private void SendEvent(String _kName, Object... _kValues)
	{
		if (m_Listener != null)
			m_Listener.onEventCall(_kName, _kValues);
	}
}
