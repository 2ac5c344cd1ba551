package com.dalrovel.sdk.ibridge;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Button;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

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

	public void GooglePlusLogin()
	{
		GoogleSignIn.signIn(m_MainAC, new GoogleSignIn.Callback() {
			@Override
			public void onSignedIn(GoogleSignIn.GoogleSignInAccount _kAccount) {
				Log.i(TAG, "Sign-in success");
				m_GoogleID = _kAccount.getId();
				m_GoogleToken = _kAccount.getIdToken();
				if (m_Listener != null)
					m_Listener.onCompleted(m_GoogleToken);
			}
		});
	}

	/** Signs out of Google. m_GoogleID and m_GoogleToken stay: the callers read them after. */
	public void GooglePlusLogout()
	{
		GoogleSignIn.signOut(m_MainAC);
	}

	/** The stand-in sign-in answers at once, so no result comes back through here. */
	public void onActivityResult(int _nRequestCode, int _nResultCode, Intent _kData) {}
}
