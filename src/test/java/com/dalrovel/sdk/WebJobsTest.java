package com.dalrovel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;

import com.dalrovel.sdk.ibridge.JXLSDKMgr;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import portal.PortalServer;
import portal.WebApi;

/** Web pages, first-view announcements and web payment, as a logged-in game runs them. */
public class WebJobsTest extends GameTestBase {
	/**
	 * Tests append a page number to this URL, and the SDK adds its own query parameters after an
	 * "&".
	 */
	static final String PAGE = PortalServer.BASE + "/notice?n=";

	/** The game started, with account 1001 logged in and character 5 on server 7. */
	void loggedIn() throws Exception {
		launch();
		XlAccountAPI.SaveUserID("1001");
		XlAccountAPI.SetToken("tok9");
		XlAccountAPI.m_Inst.SetWorldid("7");
		XlAccountAPI.m_Inst.SetCharid("5");
	}

	<T extends Activity> T open(Class<T> type) {
		// Builds the activity from the intent the game was asked to start for that type, so the
		// SDK's extras reach it.
		return Robolectric.buildActivity(type, started(type)).setup().get();
	}

	static String loaded(View root) {
		return shadowOf(find(root, WebView.class)).getLastLoadedUrl();
	}

	static String loaded(Activity a) {
		return loaded(a.getWindow().getDecorView());
	}

	/** The page navigates to url, as a tap on its link would. */
	static void navigate(Activity a, String url) {
		WebView web = find(a.getWindow().getDecorView(), WebView.class);
		// A true result means the SDK's client handles the URL itself instead of letting the
		// WebView load it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
		idle();
	}

	static void tapClose(Activity a) {
		find(a.getWindow().getDecorView(), Button.class).performClick();
		idle();
	}

	@Test
	public void firstViewShowsStoredPagesAndEndsWithCloseCmd() throws Exception {
		WebApi.addPage("default", 1, PAGE + "1", 0, 0);
		// Page 2's fourth value, 3, is what FirstViewFinishCB reports at the end.
		WebApi.addPage("default", 2, PAGE + "2", 3, 0);
		loggedIn();
		JXLSDKMgr.FirstView();
		Intent request = started(XlFirstViewActivity.class);
		XlFirstViewActivity page = Robolectric.buildActivity(XlFirstViewActivity.class, request).setup().get();
		String url = loaded(page);
		// Page 1 comes first, its URL extended with platform, channel, account 1001 and a device
		// id.
		assertTrue(url, url.startsWith(PAGE + "1&platform=Android&channel=google&account_id=1001&deviceid="));
		tapClose(page);
		assertTrue(loaded(page).startsWith(PAGE + "2&"));
		// Closing one page moves on to the next, and the game hears nothing while pages remain.
		assertTrue(calls("FirstViewFinishCB").isEmpty());
		// Taps until the activity finishes, so the test does not depend on how many taps are left.
		while (!page.isFinishing())
			tapClose(page);
		// The page was built apart from the game activity, so its result code and intent are
		// handed back by hand, and FirstViewFinishCB follows.
		shadowOf(activity).receiveResult(request, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		assertEquals("[default, 3]", Arrays.toString(calls("FirstViewFinishCB").get(0).args));
	}

	@Test
	public void pageMarkedDontShowAgainIsSkippedNextTime() throws Exception {
		WebApi.addPage("default", 1, PAGE + "1", 0, 1);
		WebApi.addPage("default", 2, PAGE + "2", 0, 1);
		loggedIn();
		JXLSDKMgr.FirstView();
		XlFirstViewActivity page = open(XlFirstViewActivity.class);
		// Only page 1 is closed with the box ticked. Page 2 still opens next time, so the mark
		// applied to page 1 alone.
		find(page.getWindow().getDecorView(), CheckBox.class).setChecked(true);
		tapClose(page);
		tapClose(page);
		assertTrue(page.isFinishing());

		JXLSDKMgr.FirstView();
		page = open(XlFirstViewActivity.class);
		assertTrue(loaded(page).startsWith(PAGE + "2&"));
	}

	@Test
	public void groupWithoutPagesFinishesAtOnce() throws Exception {
		WebApi.addPage("default", 1, PAGE + "1", 0, 0);
		loggedIn();
		JXLSDKMgr.FirstViewPatched();
		// The patched group has no pages, so the finish callback arrives at once with 0.
		assertEquals("[patched, 0]", Arrays.toString(awaitCall("FirstViewFinishCB").args));
	}

	@Test
	public void firstViewInGameRootView() throws Exception {
		WebApi.addPage("logined", 4, PAGE + "4", 2, 0);
		loggedIn();
		// With m_bIsFragment set, the page goes into XlAccountAPI.m_ParentView instead of a new
		// activity, so the test waits for a WebView to appear there.
		XlAccountAPI.m_bIsFragment = true;
		JXLSDKMgr.FirstViewLogined();
		ViewGroup root = XlAccountAPI.m_ParentView;
		await(() -> find(root, WebView.class) != null);
		assertTrue(loaded(root).startsWith(PAGE + "4&"));
		find(root, Button.class).performClick();
		assertEquals("[logined, 2]", Arrays.toString(awaitCall("FirstViewFinishCB").args));
		// Closing the page removes the WebView from the root view again.
		assertEquals(null, find(root, WebView.class));
	}

	@Test
	public void openWebViewOnRedirectPage() throws Exception {
		loggedIn();
		JXLSDKMgr.OpenWebView("news", "&x=1");
		String url = loaded(open(XlWebViewActivity.class));
		Uri uri = Uri.parse(url);
		assertEquals("mobile.redir", uri.getQueryParameter("method"));
		// The loaded URL is a mobile.redir call carrying the target, account, server, character
		// and token, with the extra "&x=1" appended as given.
		assertEquals("news|1001|7|5|tok9|1", uri.getQueryParameter("target") + "|" + uri.getQueryParameter("aid") + "|"
				+ uri.getQueryParameter("sid") + "|" + uri.getQueryParameter("cid") + "|" + uri.getQueryParameter("token") + "|" + uri.getQueryParameter("x"));
		String html = fetch(url);
		assertTrue(html, html.contains("<h3>news</h3><p>account 1001, server 7, character 5, token tok9"));

		JXLSDKMgr.OnShowPayRuleView();
		// OnShowPayRuleView opens the same redirect page with target payrule.
		assertEquals("payrule", Uri.parse(loaded(open(XlWebViewActivity.class))).getQueryParameter("target"));
	}

	@Test
	public void openBrowserViewAndErrorDialogUrlStartViewIntents() throws Exception {
		launch();
		JXLSDKMgr.OpenBrowserView("https://help.example/faq");
		// The browser intent carries the given URL as its data.
		assertEquals("https://help.example/faq", started(null).getDataString());

		XlAccountAPI.showAPIConnectionErrDialog(activity, "-10902", new JSONObject("{\"errmsg\":\"Update\",\"openurl\":\"https://store.example/app\"}"));
		// Confirming this error dialog opens the openurl taken from the JSON.
		confirm();
		assertEquals("https://store.example/app", started(null).getDataString());
	}

	@Test
	public void webOrderRetryThenVerify() throws Exception {
		WebApi.Order order = WebApi.addOrder("1001", "gem_1", "pl-9");
		// The order is already paid on the portal, so a retry reports success with no payment
		// page.
		order.paid = true;
		loggedIn();
		JXLSDKMgr.Web_OrderRetry();
		Call success = awaitCall("IAPPurchaseSuccessCB");
		assertTrue(success.args[0].toString().contains(order.key));
		assertEquals("pl-9", success.args[1]);

		JXLSDKMgr.Web_OrderVerify();
		await(() -> !PortalServer.calls("pay_check").isEmpty());
		PortalServer.Request check = PortalServer.calls("pay_check").get(0);
		// The pay_check request must carry payment xlstore and the order's account, product, key,
		// id, payload and receipt.
		assertEquals("xlstore|1001|gem_1|" + order.key + "|" + order.id + "|pl-9|" + order.receipt, check.param("payment") + "|" + check.param("id") + "|"
				+ check.param("productId") + "|" + check.param("order_key") + "|" + check.param("orderId") + "|" + check.param("payload") + "|" + check.param("receipt-data"));
	}

	@Test
	public void openDepositSignsTheStoreUrl() throws Exception {
		loggedIn();
		JXLSDKMgr.OpenDeposit(5, 7);
		Uri url = Uri.parse(loaded(open(XlDepositActivity.class)));
		assertEquals("1001|7|5", url.getQueryParameter("aid") + "|" + url.getQueryParameter("sid") + "|" + url.getQueryParameter("cid"));
		// The sig is the MD5 of prefix, app id, account, a literal 1, server, character and
		// suffix, joined in that order.
		assertEquals(PortalServer.md5("SIG_PREFIX_PLACEHOLDER" + PortalServer.APPID + "1001" + "1" + "7" + "5" + "SIG_SUFFIX_PLACEHOLDER"),
				url.getQueryParameter("sig"));
	}

	@Test
	public void webOrderPaidOnPaymentPage() throws Exception {
		loggedIn();
		JXLSDKMgr.Web_OrderStart("Gems", "gem_1", "pl-1");
		XlDepositActivity page = open(XlDepositActivity.class);
		String html = fetch(loaded(page));
		// The store page links to the payment page by order_key. The order stored under that key
		// keeps the product and payload given to Web_OrderStart.
		String pay = href(html, PortalServer.BASE + "/web/pay?order_key=");
		WebApi.Order order = WebApi.order("1001", Uri.parse(pay).getQueryParameter("order_key"));
		assertEquals("gem_1|pl-1", order.product + "|" + order.payload);
		// Until the order is paid, the payment page answers with result=fail.
		assertTrue(fetch(pay).contains("result=fail"));
		order.paid = true;
		// Once the order is paid, the page links to the app's own scheme with result=success.
		// Following that link closes the page and reports the purchase.
		navigate(page, href(fetch(pay), activity.getPackageName() + "://webpay?mode=webpay&result=success"));
		assertTrue(page.isFinishing());
		assertEquals("pl-1", awaitCall("IAPPurchaseSuccessCB").args[1]);
		// Waits until the portal has marked the order finished after the SDK's pay_success call.
		await(() -> order.finished);
		assertEquals(order.key, PortalServer.calls("pay_success").get(0).param("orderkey"));

		JXLSDKMgr.Web_OrderFinish("gem_1", "pl-1");
		// No await is used here, so the consume callback must already have fired when
		// Web_OrderFinish returns.
		assertEquals("pl-1", calls("IAPConsumeSuccessCB").get(0).args[0]);
	}

	@Test
	public void closingThePaymentPageFailsTheOrder() throws Exception {
		loggedIn();
		JXLSDKMgr.Web_OrderStart("Gems", "gem_1", "pl-1");
		XlDepositActivity page = open(XlDepositActivity.class);
		tapClose(page);
		assertTrue(page.isFinishing());
		// Closing an unpaid page fails the purchase with a message containing "cancelled", and
		// pay_success is never sent.
		assertTrue(awaitCall("IAPPurchaseFailCB").args[0].toString().contains("cancelled"));
		assertFalse(PortalServer.requests.toString().contains("pay_success"));
	}
}
