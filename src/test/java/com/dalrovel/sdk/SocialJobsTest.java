/*
 * Covers social sign-in and sharing as the game triggers them: buttons on the startup and link
 * screens, and direct JXLSDKMgr calls. The tests check what these produce on the portal server and
 * in the game callbacks. Sign-in goes through a sign-in activity started for a result.
 * signInScreen plays that screen, finishing it with a result or with back, and feeds the result to
 * its host; signIn then waits for the game's login and matches the server request to the stored
 * account. Apple sign-in and linking instead load a web page and follow its link through the web
 * view client.
 */
package com.dalrovel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalrovel.aurakingdom.tw.R;
import com.dalrovel.sdk.ibridge.JXLSDKMgr;
import com.google.android.play.core.review.ReviewManager;
import com.twitter.sdk.android.core.Twitter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import portal.AccountStore;
import portal.PortalServer;
import standin.SignInActivity;

/** Social sign-in on the startup and link screens, sharing and Play Games, as the game runs them. */
public class SocialJobsTest extends GameTestBase {
	/** The user on the sign-in screen the host started for a result signs in (or presses back); the host gets the result. */
	void signInScreen(Activity host, boolean back) {
		// Takes the activity the host started for a result; the assertion below fails if it is not
		// the sign-in screen.
		ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(SignInActivity.class.getName(), started.intent.getComponent().getClassName());
		ActivityController<SignInActivity> screen = Robolectric.buildActivity(SignInActivity.class, started.intent);
		// For back, the screen is only created before back is pressed; otherwise setup runs its
		// whole start, during which it signs in and finishes.
		if (back)
			screen.create().get().onBackPressed();
		else
			screen.setup();
		// Both paths must finish the screen, or there would be no result to hand back.
		assertTrue(screen.get().isFinishing());
		// Delivers the screen's result code and data to the host, as the system does when the
		// screen closes.
		shadowOf(host).receiveResult(started.intent, shadowOf(screen.get()).getResultCode(), shadowOf(screen.get()).getResultIntent());
	}

	Activity startup(boolean agree) throws Exception {
		launch();
		return startup(activity, agree);
	}

	/** The register listener's mark: the account-first-make event queued for the log. */
	static long firstMakes() {
		return logged(XlHttpLog.EVENT_ACCOUNT_FIRST_MAKE);
	}

	/** Taps the button, waits for the game's login and checks the server's account for the id sent (a Twitter token starts with it). */
	PortalServer.Request signIn(Activity screen, String button, String provider, int logins) {
		view(screen, button).performClick();
		signInScreen(screen, false);
		awaitLogins(logins);
		// The n-th login matches the n-th social_login request, so counts must stay in step with
		// the buttons pressed.
		PortalServer.Request sent = PortalServer.calls("social_login").get(logins - 1);
		assertEquals(provider, sent.param("provider"));
		// Keeps the text before the first dash, for example "123-abc" gives "123"; an id without a
		// dash is used whole.
		AccountStore.Account account = AccountStore.bySocial(provider, sent.param("fbid").split("-")[0]);
		// The login callback must report the account the server stored for this provider and id.
		assertEquals(account.id, calls("GetLoginDataCB").get(logins - 1).args[0]);
		assertEquals(2, JXLSDKMgr.GetLoginStatus());
		return sent;
	}

	@Test
	public void agreementOffShowsTipAndSendsNothing() throws Exception {
		Activity screen = startup(false);
		// Each of the five buttons must show the agreement tip instead of going on.
		for (String button : new String[]{"fblogin", "sign_in_button", "twitterlogin", "linelogin", "applelogin"}) {
			view(screen, button).performClick();
			Dialog tip = ShadowDialog.getLatestDialog();
			assertTrue(tip.isShowing());
			assertEquals(str("x_startup_agreement_tip"), ((TextView) tip.findViewById(R.id.x_dialog_msg)).getText().toString());
			tip.dismiss();
		}
		idle();
		// the gate stops each tap before its "make try" event, the sign-in and the web page
		assertEquals(0, logged(XlHttpLog.EVENT_ACCOUNT_MAKE_TRY));
		assertFalse(JXLSDKMgr.IsFBLogined());
		// Neither the startup screen nor the game activity may have started anything.
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(PortalServer.calls("social_login").isEmpty());
	}

	@Test
	public void backOnTheSignInScreenSendsNothing() throws Exception {
		Activity screen = startup(true);
		// Apple is left out here because it signs in on a web page, not on the sign-in screen.
		for (String button : new String[]{"fblogin", "sign_in_button", "twitterlogin", "linelogin"}) {
			view(screen, button).performClick();
			signInScreen(screen, true);
		}
		idle();
		assertTrue(PortalServer.calls("social_login").isEmpty());
		assertTrue(calls("GetLoginDataCB").isEmpty());
		// Backing out keeps the startup screen open for another try.
		assertFalse(screen.isFinishing());
	}

	@Test
	public void facebookButtonLogsInAndRegistersFirstTimeOnly() throws Exception {
		PortalServer.Request first = signIn(startup(true), "fblogin", "facebook", 1);
		assertEquals(1, firstMakes());
		// Opens the startup screen again over the game to sign in a second time with the same
		// Facebook user.
		activity.startActivity(new Intent(activity, XlStartupActivity.class));
		PortalServer.Request second = signIn(startup(activity, true), "fblogin", "facebook", 2);
		// The same fbid maps to the same account, and the first-make count stays at 1, so
		// registration is logged only for a new account.
		assertEquals(first.param("fbid"), second.param("fbid"));
		assertEquals(calls("GetLoginDataCB").get(0).args[0], calls("GetLoginDataCB").get(1).args[0]);
		assertEquals(1, firstMakes());
		assertFalse("the startup screen logs the Facebook session out", JXLSDKMgr.IsFBLogined());
		relaunch();
		awaitCall("GetLoginDataCB");	// the next start logs in as the named account
		assertEquals(2, JXLSDKMgr.GetLoginStatus());
	}

	@Test
	public void googleButtonPostsItsOwnId() throws Exception {
		PortalServer.Request sent = signIn(startup(true), "sign_in_button", "google", 1);
		// The Google request is sent as a POST that carries a non-empty access token.
		assertEquals("POST", sent.method);
		assertFalse(sent.param("accesstoken").isEmpty());
		assertEquals(1, firstMakes());
	}

	@Test
	public void lineButtonSendsItsIdAndEncodedToken() throws Exception {
		PortalServer.Request sent = signIn(startup(true), "linelogin", "line", 1);
		// The raw query must hold the token percent-encoded, checked by encoding the decoded
		// parameter again.
		assertTrue(sent.query.contains("accesstoken=" + Uri.encode(sent.param("accesstoken"))));
		assertEquals(1, firstMakes());
	}

	@Test
	public void twitterButtonGoesThroughTheSdk() throws Exception {
		// signIn's id lookup splits at the first dash, which is what a Twitter token needs.
		signIn(startup(true), "twitterlogin", "twitter", 1);
	}

	/** A fast account (OnAutoLogin(1)) on the link screen (OnAutoLogin(2)). */
	Activity linkScreen() throws Exception {
		// Without the agreement, quickLogin still makes a fast account, with status 1.
		startup(false);
		quickLogin();
		assertEquals(1, JXLSDKMgr.GetLoginStatus());
		JXLSDKMgr.OnAutoLogin(2);
		return open(activity, XlLinkActivity.class);
	}

	/** Confirms the link dialog; the game logs in again with the fast account, now status 2. */
	AccountStore.Account linked() {
		// The link confirmation dialog appears only after the sign-in result arrives, so the test
		// waits for it.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		confirm();
		awaitLogins(2);
		assertEquals(2, JXLSDKMgr.GetLoginStatus());
		// Both logins report the same id, so linking upgrades the fast account instead of making a
		// new one.
		assertEquals(calls("GetLoginDataCB").get(0).args[0], calls("GetLoginDataCB").get(1).args[0]);
		return AccountStore.byId((String) calls("GetLoginDataCB").get(0).args[0]);
	}

	/** Loads the web page the SDK opened, as its web view would, and follows its sign-in link; returns the uid. */
	String signInOnWebPage() throws Exception {
		XlWebViewActivity web = open(activity, XlWebViewActivity.class);
		WebView view = web.m_Imp.m_WebView;
		// Fetches the page last loaded into the web view from the test server and picks the link
		// whose query holds mode=sociallogin.
		String link = href(fetch(shadowOf(view).getLastLoadedUrl()), "mode=sociallogin");
		// The web view client must take over the link, returning true, and close the web screen.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link));
		assertTrue(web.isFinishing());
		return Uri.parse(link).getQueryParameter("uid");
	}

	@Test
	public void linkingFastAccountToFacebookMakesItStatus2() throws Exception {
		Activity link = linkScreen();
		assertTrue(view(link, "xlfblink").isShown());
		view(link, "xlfblink").performClick();
		signInScreen(link, false);
		AccountStore.Account account = linked();
		// The id sent to social_mapping is stored on the account under facebook.
		assertEquals(PortalServer.calls("social_mapping").get(0).param("socialid"), account.social.get("facebook"));
		assertTrue(link.isFinishing());
		relaunch();
		awaitCall("GetLoginDataCB");	// the next start logs in as the named account
		assertEquals(2, JXLSDKMgr.GetLoginStatus());
	}

	@Test
	public void appleButtonSignsInOnTheWebPage() throws Exception {
		view(startup(true), "applelogin").performClick();
		String uid = signInOnWebPage();
		awaitCall("GetLoginDataCB");
		assertEquals(AccountStore.bySocial("apple", uid).id, calls("GetLoginDataCB").get(0).args[0]);
		// Signing in with a new Apple id makes a new account, so the first-make event is logged
		// once.
		assertEquals(1, firstMakes());
	}

	@Test
	public void appleLinkOnTheWebPageLinksTheFastAccount() throws Exception {
		View apple = view(linkScreen(), "xlapplelink");
		assertTrue(apple.isShown());
		apple.performClick();
		String uid = signInOnWebPage();
		// Linking stores the page's uid on the fast account under apple.
		assertEquals(uid, linked().social.get("apple"));
	}

	@Test
	public void fbLoginThenLogout() throws Exception {
		launch();
		JXLSDKMgr.FBLogin();
		signInScreen(activity, false);
		awaitCall("FBLoginedCB");
		assertTrue(JXLSDKMgr.IsFBLogined());
		JXLSDKMgr.FBLogout();
		// The logout callback has already fired when FBLogout returns, so no wait is needed.
		assertEquals(1, calls("FBLogoutCB").size());
		assertFalse(JXLSDKMgr.IsFBLogined());
	}

	@Test
	public void fbShareReportsSuccessAndInviteHandsBackItsRequest() throws Exception {
		launch();
		JXLSDKMgr.FBShare(7, "https://game.example/event", "https://game.example/a.png", "Join me", "#aura");
		// The share id passed in, 7, comes back as the event's payload.
		assertEquals("7", awaitEvent("XLSDK_FB_SHARE_SUCC"));
		JXLSDKMgr.SendFBInvite("Play with me", "https://game.example/invite");
		assertFalse(((String) awaitCall("FBInviteDataCB").args[0]).isEmpty());
	}

	@Test
	public void socialShareStartsChooserWithTextAndProviderImage() throws Exception {
		launch();
		// Drains any activity started during launch, so the next lookup returns the share's
		// intent.
		shadowOf(activity).getNextStartedActivity();
		// With an empty image path only text is shared: the text and the URL joined by a newline,
		// inside the chooser's EXTRA_INTENT.
		JXLSDKMgr.SocialShare("Come play", "https://game.example", "");
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Come play\nhttps://game.example", send.getStringExtra(Intent.EXTRA_TEXT));
		File shot = new File(activity.getFilesDir(), "shot.png");
		try (FileOutputStream out = new FileOutputStream(shot)) {
			out.write(new byte[]{1, 2, 3});
		}
		JXLSDKMgr.SocialShare("Come play", "https://game.example", shot.getPath());
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/*", send.getType());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content://com.dalrovel.aurakingdom.tw.xlprovider/files/shot.png", uri.toString());
	}

	@Test
	public void storeCommentOpensMarketOrRunsReviewFlow() throws Exception {
		launch();
		shadowOf(activity).getNextStartedActivity();
		JXLSDKMgr.openStoreComment(false);
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.dalrovel.aurakingdom.tw", market.getDataString());
		int before = ReviewManager.launchCount;
		// true runs the in-app review flow, which raises the launch count, instead of opening the
		// store page.
		JXLSDKMgr.openStoreComment(true);
		assertEquals(before + 1, ReviewManager.launchCount);
	}

	@Test
	public void playGamesLoginAndLogout() throws Exception {
		launch();
		assertFalse(JXLSDKMgr.IsPlayGamesLogined());
		JXLSDKMgr.PlayGamesLogin();
		signInScreen(activity, false);
		assertTrue(JXLSDKMgr.IsPlayGamesLogined());
		JXLSDKMgr.PlayGamesLogout();
		assertFalse(JXLSDKMgr.IsPlayGamesLogined());
	}

	@Test
	public void twitterShareLogsInFirstThenTweets() throws Exception {
		launch();
		int before = Twitter.tweets.size();
		JXLSDKMgr.TwitterShare(1, "My castle", "/sdcard/castle.png", "https://game.example");
		// The first share has no Twitter session, so it only signs in and posts nothing.
		signInScreen(activity, false);
		assertEquals(before, Twitter.tweets.size());
		JXLSDKMgr.TwitterShare(1, "My castle", "/sdcard/castle.png", "https://game.example");
		// Each recorded tweet keeps the text at index 1 and the image path at index 2; the share
		// id, 1, returns once as the success event.
		String[] tweet = Twitter.tweets.get(before);
		assertEquals("My castle", tweet[1]);
		assertEquals("/sdcard/castle.png", tweet[2]);
		assertEquals(List.of("1"), events("XLSDK_TWITTER_SHARE_SUCC"));
	}

	@Test
	public void lineShareAndOpenSocialAppStartTheirIntents() throws Exception {
		launch();
		shadowOf(activity).getNextStartedActivity();
		JXLSDKMgr.LineShare(0, "Hi & bye", "");
		ShadowActivity.IntentForResult line = shadowOf(activity).getNextStartedActivityForResult();
		// The share text is URL-encoded into the LINE address: a space becomes %20 and & becomes
		// %26.
		assertEquals("https://line.me/R/share?text=Hi%20%26%20bye", line.intent.getDataString());
		// The LINE screen is started for a result, and an OK result is reported as one social
		// share success.
		shadowOf(activity).receiveResult(line.intent, Activity.RESULT_OK, null);	// back from LINE
		assertEquals(1, events("XLSDK_SOCIAL_SHARE_SUCC").size());
		// For VIEW the string becomes the intent's data; for SEND it goes into EXTRA_TEXT.
		JXLSDKMgr.OpenSocialApp(Intent.ACTION_VIEW, "https://example.com/page");
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("https://example.com/page", open.getDataString());
		JXLSDKMgr.OpenSocialApp(Intent.ACTION_SEND, "see you in game");
		assertEquals("see you in game", shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}
}
