package com.dalrovel.sdk.ibridge;

import android.app.Activity;
import android.content.Intent;

/** Google Play Games sign-in bridge. */
public class PlayGamesServicesMgr {
	private final static String TAG = "PlayGamesServicesMgr";

	private Activity m_MainAC = null;

	public PlayGamesServicesMgr(Activity _kActivity)
	{
		m_MainAC = _kActivity;
	}

	public void startSignInIntent() {}

	public void signOut() {}

	public boolean IsSignedIn()
	{
		return false;
	}

	public void onResume() {}

	public void onActivityResult(int _nRequestCode, int _nResultCode, Intent _kData) {}
}
