package com.dalrovel.sdk.push;

import com.dalrovel.sdk.ibridge.Firebase;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Remote push: each pushed message is shown as a notification of its own, and a new token is
 * saved and sent as Firebase.EnablePush does.
 */
public class XlMessagingService extends FirebaseMessagingService {
	// notification ids of pushed messages: counted on from the start time in seconds, clear of the game's local push ids
	private static int m_nNotifyId = (int) (System.currentTimeMillis() / 1000);

	@Override
	public void onMessageReceived(RemoteMessage _kMessage) {
		Firebase.sendNotification(++m_nNotifyId, _kMessage);
	}

	@Override
	public void onNewToken(String _kToken) {
		Firebase.onNewToken(_kToken);
	}
}
