/*
 * Runs the game's purchase calls through JXLSDKMgr and checks the game callbacks the test base
 * records. The billing client's static m_bPaid flag decides whether a purchase is paid. Each test
 * calls login() to set that flag and sign in, then starts orders and waits for
 * IAPPurchaseSuccessCB, IAPPurchaseFailCB, IAPConsumeSuccessCB or IAPConsumeFailCB. XlAccountAPI's
 * static pay-check mode is reset to 0 before every test, so a value of 1 set by one test does not
 * carry into the next.
 */
package com.dalrovel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.billingclient.api.BillingClient;
import com.dalrovel.sdk.ibridge.JXLSDKMgr;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import portal.PortalServer;

/** In-app purchases through Google Play billing (the stand-in store), as a game runs them. */
public class IapJobsTest extends GameTestBase {
	/**
	 * Product ids the tests order; storeListAfterLogin expects the store list to hold exactly two
	 * entries, with GEM60 first.
	 */
	static final String GEM60 = "com.dalrovel.aurakingdom.tw.gem60", GEM300 = "com.dalrovel.aurakingdom.tw.gem300";

	@Before
	public void resetPayCheckMode() throws Exception {
		// In mode 0 a purchase is reported with its receipt and is consumed only when the game
		// calls IAP_OrderFinish, which most tests here rely on.
		setStatic(XlAccountAPI.class, "m_nPayCheckMode", 0);
	}

	/** Starts the game and logs in; paid turns on the test's payment. */
	private void login(boolean paid) throws Exception {
		// With the flag false, every order in the session fails with code -1005; with it true,
		// orders succeed and get a purchase token.
		setStatic(BillingClient.class, "m_bPaid", paid);
		launch();
		quickLogin();
	}

	@Test
	public void storeListAfterLogin() throws Exception {
		login(false);
		// The store list is filled asynchronously after login, so the test waits until its JSON
		// text names GEM300 before it parses it.
		await(() -> JXLSDKMgr.GetIAPStoreList().contains(GEM300));
		JSONArray list = new JSONArray(JXLSDKMgr.GetIAPStoreList());
		assertEquals(2, list.length());
		assertEquals(GEM60, list.getJSONObject(0).getString("productId"));
	}

	@Test
	public void unpaidPurchaseFailsAndGivesNothing() throws Exception {
		login(false);
		// IAP_OrderStart returns true once the order is handed to billing, even when the purchase
		// later fails; only noPlayStoreNoSale shows it returning false.
		assertTrue(JXLSDKMgr.IAP_OrderStart(GEM60, "order-1", 0));
		String message = (String) awaitCall("IAPPurchaseFailCB").args[0];
		// The message carries both a readable reason and the -1005 code, and is passed as the
		// assertion text so a mismatch prints it.
		assertTrue(message, message.contains("takes no payment") && message.contains("-1005"));
		assertTrue(logged(903) > 0);
		// nothing was bought, so the order can't be finished
		JXLSDKMgr.IAP_OrderFinish(GEM60, "order-1");
		// Finishing an order that never completed reports IAPConsumeFailCB, with the product id in
		// its message.
		assertTrue(((String) awaitCall("IAPConsumeFailCB").args[0]).contains(GEM60));
		assertTrue(calls("IAPPurchaseSuccessCB").isEmpty() && calls("IAPConsumeSuccessCB").isEmpty());
	}

	@Test
	public void paidPurchaseThenOrderFinish() throws Exception {
		login(true);
		assertTrue(JXLSDKMgr.IAP_OrderStart(GEM300, "order-2", 0));
		Call bought = awaitCall("IAPPurchaseSuccessCB");
		JSONObject receipt = new JSONObject((String) bought.args[0]);
		assertEquals(GEM300, receipt.getString("productId"));
		assertFalse(receipt.getString("purchaseToken").isEmpty());
		// The game's own order id comes back as the second argument, next to the store receipt, so
		// the game can match the purchase to its order.
		assertEquals("order-2", bought.args[1]);
		assertTrue(logged(904) > 0);
		JXLSDKMgr.IAP_OrderFinish(GEM300, "order-2");
		assertEquals(GEM300, awaitCall("IAPConsumeSuccessCB").args[0]);
		// consumed: buying it again is possible, and nothing is left to retry
		JXLSDKMgr.IAP_OrderRetry();
		// A consumed one-time product can be ordered again.
		assertTrue(JXLSDKMgr.IAP_OrderStart(GEM300, "order-3", 0));
		await(() -> calls("IAPPurchaseSuccessCB").size() == 2);
		assertEquals("order-3", calls("IAPPurchaseSuccessCB").get(1).args[1]);
	}

	@Test
	public void payCheckModeConsumesOnServerAnswer() throws Exception {
		login(true);
		setStatic(XlAccountAPI.class, "m_nPayCheckMode", 1);
		JXLSDKMgr.IAP_OrderStart(GEM60, "order-4", 0);
		Call bought = awaitCall("IAPPurchaseSuccessCB");
		// In pay-check mode the success callback carries an empty receipt; the receipt goes to the
		// server in a pay_check call, and the consume follows the server's answer without
		// IAP_OrderFinish.
		assertEquals("", bought.args[0]);
		assertEquals("order-4", bought.args[1]);
		assertEquals(GEM60, awaitCall("IAPConsumeSuccessCB").args[0]);
		PortalServer.Request check = PortalServer.calls("pay_check").get(0);
		assertEquals("1", check.param("mode"));
		assertEquals(GEM60, new JSONObject(check.param("receipt")).getString("productId"));
		assertTrue(logged(905) > 0);
		// a forged receipt: the server refuses it and nothing is consumed
		XlAccountAPI.m_Inst.OnIAPPayCheck("{\"productId\":\"" + GEM300 + "\",\"purchaseToken\":\"x\",\"orderId\":\"standin-1\"}", "order-5");
		assertTrue(((String) awaitCall("IAPConsumeFailCB").args[0]).startsWith("IAP pay_check fail"));
		assertEquals(1, calls("IAPConsumeSuccessCB").size());
	}

	@Test
	public void noPlayStoreNoSale() throws Exception {
		// With the Play Store package removed, ordering returns false and the store list is empty,
		// even without a login.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.android.vending");
		launch();
		assertFalse(JXLSDKMgr.IAP_OrderStart(GEM60, "order-6", 0));
		assertEquals("", JXLSDKMgr.GetIAPStoreList());
	}

	@Test
	public void unfinishedPurchaseIsRetriedAtGameStart() throws Exception {
		login(true);
		JXLSDKMgr.IAP_OrderStart(GEM60, "order-7", 0);
		awaitCall("IAPPurchaseSuccessCB");
		// The purchase is still unconsumed when the game restarts.
		relaunch();	// the game stopped before it gave the item
		// The pending purchase is delivered again only once game start is reported, with its
		// original order id, and it can then be finished normally.
		JXLSDKMgr.OnCallGameStart(XlAccountAPI.GetUserID(), "c1", "s1", "Hero");
		Call again = awaitCall("IAPPurchaseSuccessCB");
		assertEquals(GEM60, new JSONObject((String) again.args[0]).getString("productId"));
		assertEquals("order-7", again.args[1]);
		JXLSDKMgr.IAP_OrderFinish(GEM60, "order-7");
		awaitCall("IAPConsumeSuccessCB");
	}

	@Test
	public void subscription() throws Exception {
		login(true);
		String sub = "com.dalrovel.aurakingdom.tw.sub_month150";
		// Before any subscription is bought, the list is an empty JSON array.
		assertEquals("[]", JXLSDKMgr.IAP_GetSubscribe());
		JXLSDKMgr.IAP_OrderStart(sub, "sub-1", 0);
		String token = new JSONObject((String) awaitCall("IAPPurchaseSuccessCB").args[0]).getString("purchaseToken");
		assertEquals(sub, new JSONArray(JXLSDKMgr.IAP_GetSubscribe()).getString(0));
		// The receipt list holds the same purchase token the success callback delivered.
		assertEquals(token, new JSONArray(JXLSDKMgr.IAP_GetSubscribeReceipt()).getJSONObject(0).getString("purchaseToken"));
		// Finishing a subscription order still reports IAPConsumeSuccessCB with the product id.
		JXLSDKMgr.IAP_OrderFinish(sub, "sub-1");
		assertEquals(sub, awaitCall("IAPConsumeSuccessCB").args[0]);
	}
}
