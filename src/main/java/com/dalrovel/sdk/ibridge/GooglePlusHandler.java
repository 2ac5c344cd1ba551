/*
 * Runs Google sign-in for the game. GooglePlusLogin starts the sign-in activity with its own
 * request code. The host activity must forward its results to onActivityResult, which ignores
 * other codes. On success, onActivityResult stores the account id and ID token in public fields
 * and passes the token to the listener.
 */
package com.dalrovel.sdk.ibridge;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Button;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.tasks.Task;

/** Google sign-in bridge: fills m_GoogleID / m_GoogleToken and calls the token listener. */
public class GooglePlusHandler {
	private final static String TAG = "GooglePlusHandler";
	/**
	 * Differs from 9002 (PlayGamesServicesMgr) and 9003 (LineSDK), so each handler can tell its
	 * own result apart when the host forwards every result to all of them.
	 */
	private final static int RC_SIGN_IN = 9001;

	public interface OnGetTokenListener {
		void onCompleted(String result);
	}

	public String m_GoogleID = null;
	public String m_GoogleToken = null;
	public Button mSignInButton = null;

	private Activity m_MainAC = null;
	private OnGetTokenListener m_Listener = null;
	private GoogleSignIn.GoogleSignInClient m_Client = null;

	public GooglePlusHandler(Activity _kActivity)
	{
		m_MainAC = _kActivity;
		m_Client = GoogleSignIn.getClient(m_MainAC);
	}

	public void setOnGetTokenListener(OnGetTokenListener _kListener)
	{
		m_Listener = _kListener;
	}

	/** Opens the Google sign-in; its result comes back through onActivityResult. */
	public void GooglePlusLogin()
	{
		m_MainAC.startActivityForResult(m_Client.getSignInIntent(), RC_SIGN_IN);
	}

	/** Signs out of Google. m_GoogleID and m_GoogleToken stay: the callers read them after. */
	public void GooglePlusLogout()
	{
		m_Client.signOut();
	}

	public void onActivityResult(int _nRequestCode, int _nResultCode, Intent _kData)
	{
		// Results meant for other handlers return here untouched.
		if (_nRequestCode != RC_SIGN_IN)
			return;
		Task<GoogleSignIn.GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(_kData);
		if (!task.isSuccessful()) {
			// On failure the fields keep their earlier values and the listener is not called.
			Log.i(TAG, "Sign-in failed: " + task.getException().getMessage());
			return;
		}
		Log.i(TAG, "Sign-in success");
		// Both public fields are overwritten only on success. GooglePlusLogout does not clear
		// them.
		m_GoogleID = task.getResult().getId();
		m_GoogleToken = task.getResult().getIdToken();
		// The listener gets the ID token, not the account id, and may be left unset.
		if (m_Listener != null)
			m_Listener.onCompleted(m_GoogleToken);
	}
}
