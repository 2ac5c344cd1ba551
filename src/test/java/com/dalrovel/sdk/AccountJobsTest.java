/*
 * Drives the SDK's account screens as a player would, through JXLSDKMgr calls, view clicks and
 * deep links, while the portal test server keeps accounts in AccountStore and records each request
 * it handles. Tests seed accounts through AccountStore, then read PortalServer.calls and the game
 * callbacks recorded by GameTestBase to see which requests went out and what the game was told.
 * GetLoginStatus is checked along the way: 0 after logout or a refused login, 1 after a fast
 * login, 2 after logging in with a named account.
 */
package com.dalrovel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.dalrovel.sdk.ibridge.JXLSDKMgr;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import portal.AccountStore;
import portal.PortalServer;

/** Fast, register, login, auto login, logined view, logout, link and web login, as a game runs them. */
public class AccountJobsTest extends GameTestBase {
	/** Types the texts into the form's fields and taps its button, as shown to the player. */
	void fill(Activity a, String button, String... texts) {
		// Texts fill these fields in order, so two texts fill a login form and three a create or
		// link form; more than three would run past the array.
		String[] fields = {"x_username", "x_password", "x_password_confirm"};
		for (int i = 0; i < texts.length; i++)
			((EditText) view(a, fields[i])).setText(texts[i]);
		// Fails the test if the button is hidden, as the link button is until its form is opened.
		assertTrue(view(a, button).isShown());
		view(a, button).performClick();
		// Runs the queued main-thread work so the click's effects happen before the caller checks.
		idle();
	}

	static String dialogText() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Gives "" when no dialog has been shown, so await keeps polling instead of failing on
		// null.
		return d == null ? "" : shadowOf(d).getMessage().toString();
	}

	@Test
	public void fastCreateThenTheNextStartLogsInSilently() throws Exception {
		launch();
		// With no saved account the first launch opens the startup screen.
		assertEquals(XlStartupActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		Call login = quickLogin();
		// The login callback's first argument is the account id and its second the login info as
		// JSON.
		String id = (String) login.args[0];
		assertEquals(1, PortalServer.calls("create_account_quickly").size());
		// A fast account has no name until it is linked.
		assertEquals("", AccountStore.byId(id).name);
		JSONObject info = new JSONObject((String) login.args[1]);
		assertEquals(0, info.getInt("vip"));
		assertTrue(info.has("fcm_token") && info.has("remote"));
		assertEquals(1, JXLSDKMgr.GetLoginStatus());

		relaunch();
		// The second start logs in with the saved id through account_login and opens no screen;
		// the awaited callback's first argument starts with that id.
		await(() -> calls("GetLoginDataCB").stream().anyMatch(c -> String.valueOf(c.args[0]).startsWith(id)));
		assertEquals(id, PortalServer.calls("account_login").get(0).param("id"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void registerLogOutAndLogInAgain() throws Exception {
		launch();
		Activity startup = startup(activity, true);
		view(startup, "x_reg").performClick();
		Activity create = open(startup, XlCreateActivity.class);
		fill(create, "x_create_btn", "player01", "secret99", "secret99");
		awaitLogins(1);
		assertEquals(2, JXLSDKMgr.GetLoginStatus());
		assertEquals("player01", PortalServer.calls("create_account").get(0).param("mid"));
		assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
		// Hands the create screen's RESULT_OK back to the startup screen, which then finishes.
		shadowOf(startup).receiveResult(create.getIntent(), Activity.RESULT_OK, null);
		assertTrue(startup.isFinishing());

		JXLSDKMgr.OnLogout();
		// OnLogout only asks; the logout event and status 0 come after confirm.
		assertEquals(str("x_logout_confirm"), dialogText());
		confirm();
		assertEquals(1, events("XLSDK_LOGOUT").size());
		assertEquals(0, JXLSDKMgr.GetLoginStatus());

		JXLSDKMgr.OnLogin();
		startup = startup(activity, true);
		view(startup, "x_login").performClick();
		Activity login = open(startup, XlLoginActivity.class);
		fill(login, "x_login_btn", "player01", "secret99");
		awaitLogins(2);
		assertEquals(2, JXLSDKMgr.GetLoginStatus());
		assertEquals("player01", PortalServer.calls("account_login").get(0).param("mid"));
		assertTrue(login.isFinishing());
	}

	@Test
	public void formsRejectBadInputAndShowServerErrors() throws Exception {
		AccountStore.create("player02", "secret99");
		// player03 gets a voided order, so its login is answered with an error that leads to the
		// rebuy list.
		AccountStore.voidOrder(AccountStore.create("player03", "secret99").id, "standin-1234", "gem60");
		launch();
		Activity startup = startup(activity, true);
		view(startup, "x_reg").performClick();
		// abcde is refused on the device with x_err_ac before any create_account request goes out.
		fill(open(startup, XlCreateActivity.class), "x_create_btn", "abcde", "secret99", "secret99");
		assertEquals(str("x_err_ac"), dialogText());
		assertTrue(PortalServer.calls("create_account").isEmpty());

		view(startup, "x_login").performClick();
		Activity login = open(startup, XlLoginActivity.class);
		fill(login, "x_login_btn", "player02", "wrongpw1");
		// The dialog shows the server's result code in parentheses before the message.
		await(() -> dialogText().equals("(-11012) " + str("x_rescode_err_11012")));
		assertEquals(0, JXLSDKMgr.GetLoginStatus());

		fill(login, "x_login_btn", "player03", "secret99");
		await(() -> dialogText().startsWith("(-11036) "));
		confirm();
		// Confirming that error opens XlReBuy from the game activity, with one row per voided
		// order showing its order id.
		Activity rebuy = open(activity, XlReBuy.class);
		LinearLayout list = (LinearLayout) view(rebuy, "x_rebuy_list");
		await(() -> list.getChildCount() == 1);
		assertTrue(((TextView) list.getChildAt(0)).getText().toString().contains("standin-1234"));
		assertEquals(AccountStore.byName("player03").id, PortalServer.calls("order_void_list").get(0).param("id"));
		// The refused login never reaches the game.
		assertTrue(calls("GetLoginDataCB").isEmpty());
	}

	@Test
	public void loginedViewEntersAndLinksTheFastAccount() throws Exception {
		launch();
		String id = (String) quickLogin().args[0];

		JXLSDKMgr.OnLogin();
		// When already logged in, OnLogin opens the logined screen for result with
		// LOGINED_REQUEST_CODE.
		assertEquals(XlAccountAPI.LOGINED_REQUEST_CODE, shadowOf(activity).peekNextStartedActivityForResult().requestCode);
		Activity logined = open(activity, XlLoginedActivity.class);
		assertTrue(((TextView) view(logined, "x_logined_id")).getText().toString().contains(id));
		view(logined, "x_logined_enter").performClick();
		// Enter logs in again with the same id, the second login of this test.
		awaitLogins(2);
		assertEquals(id, PortalServer.calls("account_login").get(0).param("id"));

		JXLSDKMgr.OnLogin();
		logined = open(activity, XlLoginedActivity.class);
		view(logined, "x_logined_link").performClick();
		Activity link = open(activity, XlLinkActivity.class);
		// The link button stays hidden until the account form is opened.
		assertFalse(view(link, "x_LinkBtn").isShown());
		view(link, "xlcreate").performClick();	// "Account and password" opens the form
		fill(link, "x_LinkBtn", "player05", "secret99", "secret99");
		await(() -> dialogText().equals(str("x_link_account_ok")));
		confirm();
		awaitLogins(3);
		assertEquals(2, JXLSDKMgr.GetLoginStatus());
		// Linking keeps the account id and gives it the new name.
		assertEquals("player05", AccountStore.byId(id).name);
		assertTrue(link.isFinishing());
	}

	@Test
	public void startupBackCancelsThenWebLoginAndPromotion() throws Exception {
		AccountStore.Account account = AccountStore.create("player04", "secret99");
		AccountStore.create("player05", "secret99");
		// a deep link in test mode that names another server does not move the api there
		launch(new Intent(Intent.ACTION_VIEW, Uri.parse("game://?mode=apitest&url=" + Uri.encode("http://localhost:18080/api/account_api.php"))));
		// Checked through the log: no XlAccountAPI line names the host from the link.
		assertTrue(ShadowLog.getLogsForTag("XlAccountAPI").stream().noneMatch(l -> l.msg.contains("localhost")));
		Activity startup = open(activity, XlStartupActivity.class);
		// Back on the startup screen reports XLSDK_LOGIN_CANCEL to the game and closes the screen.
		startup.onBackPressed();
		assertEquals(1, events("XLSDK_LOGIN_CANCEL").size());
		assertTrue(startup.isFinishing());

		// Type 1 is set only once the log shows the SDK's own SetLoginType: 0, so that call cannot
		// override it.
		await(() -> ShadowLog.getLogsForTag("XlAccountAPI").stream().anyMatch(l -> l.msg.equals("SetLoginType: 0")));
		XlAccountAPI.SetLoginType(1);
		JXLSDKMgr.OnLogin();
		// With login type 1, OnLogin opens the portal's login page in the browser instead of a
		// screen.
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// the player logs in on the portal's page, which ends in the app's deep link; a link whose
		// login data lies on another server is not followed
		String other = webLogin(browser, "player05").replace("127.0.0.1", "localhost");
		// player05's link, pointed at localhost, goes in first; the callback must still carry
		// player04's id, which shows it was ignored.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(other)));
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(webLogin(browser, "player04"))));
		assertEquals(account.id, awaitCall("GetLoginDataCB").args[0]);
		assertEquals(2, JXLSDKMgr.GetLoginStatus());

		// The promotion link waits until the game reports its start; then one promotion request
		// carries the event id and the account's token.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getPackageName() + "://?mode=promotion&eventid=E7")));
		JXLSDKMgr.OnCallGameStart(account.id, "c1", "s1", "hero");
		await(() -> ShadowLog.getLogsForTag("XlAccountAPI").stream().anyMatch(l -> l.msg.equals("DeeplinkPromotionResult success.")));
		PortalServer.Request promotion = PortalServer.calls("promotion").get(0);
		assertEquals("E7", promotion.param("eventid"));
		assertEquals(account.token, promotion.param("token"));
	}

	/** Logs in on the portal's web login page; returns the deep link the page ends in. */
	private static String webLogin(Intent browser, String account) throws Exception {
		// POSTs the login form; the scheme is copied from the browser URL so the page's final link
		// uses the app's scheme.
		HttpURLConnection page = (HttpURLConnection) new URL(browser.getData().toString()).openConnection();
		page.setDoOutput(true);
		try (OutputStream out = page.getOutputStream()) {
			out.write(("account=" + account + "&password=secret99&scheme=" + browser.getData().getQueryParameter("scheme")).getBytes("UTF-8"));
		}
		return href(new String(page.getInputStream().readAllBytes(), "UTF-8"), "");
	}

	@Test
	public void fragmentModeRegisterLogoutAndLogin() throws Exception {
		launch();
		XlAccountAPI.m_bIsFragment = true;  // a game with xllogin_subview 1
		XlAccountAPI.setIsLogin(false);
		JXLSDKMgr.OnLogin();
		idle();
		((Switch) view(activity, "x_startup_switch")).setChecked(true);
		view(activity, "x_reg").performClick();
		idle();
		fill(activity, "x_create_btn", "player01", "secret99", "secret99");
		awaitLogins(1);
		assertEquals(2, JXLSDKMgr.GetLoginStatus());
		// Once logged in, the form is taken out of the view tree, so the lookup gives null.
		assertNull(view(activity, "x_create_btn"));

		JXLSDKMgr.OnLogin();
		idle();
		// The link entry is hidden for a named account.
		assertEquals(View.GONE, view(activity, "x_logined_link").getVisibility());
		// The switch entry asks to log out; confirm sends XLSDK_LOGOUT and the logined view goes
		// away.
		view(activity, "x_logined_switch").performClick();
		idle();
		confirm();
		assertEquals(1, events("XLSDK_LOGOUT").size());
		assertNull(view(activity, "x_logined_switch"));

		JXLSDKMgr.OnLogin();
		idle();
		((Switch) view(activity, "x_startup_switch")).setChecked(true);
		view(activity, "x_login").performClick();
		idle();
		fill(activity, "x_login_btn", "player01", "secret99");
		awaitLogins(2);
		assertEquals(2, JXLSDKMgr.GetLoginStatus());
		assertNull(view(activity, "x_login_btn"));
	}
}
