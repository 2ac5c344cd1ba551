package com.dalrovel.sdk.ibridge;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.tasks.Task;

/** Google Play Games sign-in bridge: Play Games signs in with the device's Google account. */
public class PlayGamesServicesMgr {
	private final static String TAG = "PlayGamesServicesMgr";
	private final static int RC_SIGN_IN = 9002;

	private Activity m_MainAC = null;
	private GoogleSignIn.GoogleSignInAccount m_Account = null;

	public PlayGamesServicesMgr(Activity _kActivity)
	{
		m_MainAC = _kActivity;
		m_Account = GoogleSignIn.getLastSignedInAccount(m_MainAC);
	}

	/** Opens the Google sign-in; its result comes back through onActivityResult. */
	public void startSignInIntent()
	{
		m_MainAC.startActivityForResult(GoogleSignIn.getClient(m_MainAC).getSignInIntent(), RC_SIGN_IN);
	}

	public void signOut()
	{
		GoogleSignIn.getClient(m_MainAC).signOut();
		m_Account = null;
	}

	public boolean IsSignedIn()
	{
		return m_Account != null;
	}

	/** Picks up the account signed in or out while the game was away (silent sign-in). */
	public void onResume()
	{
		m_Account = GoogleSignIn.getLastSignedInAccount(m_MainAC);
	}

	public void onActivityResult(int _nRequestCode, int _nResultCode, Intent _kData)
	{
		if (_nRequestCode != RC_SIGN_IN)
			return;
		Task<GoogleSignIn.GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(_kData);
		if (!task.isSuccessful()) {
			Log.i(TAG, "Sign-in failed: " + task.getException().getMessage());
			return;
		}
		Log.i(TAG, "Sign-in success");
		m_Account = task.getResult();
	}
}
