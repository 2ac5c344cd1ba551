package com.dalrovel.sdk.ibridge;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

/** Google Play Games sign-in bridge: Play Games signs in with the device's Google account. */
public class PlayGamesServicesMgr {
	private final static String TAG = "PlayGamesServicesMgr";

	private Activity m_MainAC = null;
	private GoogleSignIn.GoogleSignInAccount m_Account = null;

	public PlayGamesServicesMgr(Activity _kActivity)
	{
		m_MainAC = _kActivity;
		m_Account = GoogleSignIn.getLastSignedInAccount(m_MainAC);
	}

	public void startSignInIntent()
	{
		GoogleSignIn.signIn(m_MainAC, new GoogleSignIn.Callback() {
			@Override
			public void onSignedIn(GoogleSignIn.GoogleSignInAccount _kAccount) {
				Log.i(TAG, "Sign-in success");
				m_Account = _kAccount;
			}
		});
	}

	public void signOut()
	{
		GoogleSignIn.signOut(m_MainAC);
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

	/** The stand-in sign-in answers at once, so no result comes back through here. */
	public void onActivityResult(int _nRequestCode, int _nResultCode, Intent _kData) {}
}
