/*
 * Wraps one Google Play BillingClient for buying, finishing and listing products. The constructor
 * connects at once. A successful setup fetches product details that were asked for while offline,
 * then reloads owned purchases into m_Owned (in-app products) and m_Subs (subscriptions).
 * PurchaseItem saves the payload and auto-consume flag per product, gets product details if
 * needed, and launches the flow. Play answers in purchasesUpdated, which reports the receipt and
 * may consume it. Every Play call is asynchronous, so follow-up work is chained as Runnables, and
 * outcomes reach the listener through notify.
 */
package com.dalrovel.sdk.ibridge;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Google Play billing bridge. Results go to the listener with step 0:
 * result 1 purchase fail (message), 2 purchased (receipt JSON, payload), 3 consume fail (message),
 * 4 consumed (product id). A message ends in "(response: code)": -1005 when the player canceled,
 * -1002 when Play billing can't be reached (account or network), else Play's response code. */
public class IAPHandler {
	private final static String TAG = "IAPHandler";
	/**
	 * Kept in SharedPreferences so a payload survives a restart and RetryItem can report it for a
	 * purchase finished in a later session.
	 */
	private final static String PAYLOAD_PREFS = "xl_IAP_payload";	// product id to the payload of its last order

	public interface OnEventListener {
		void onEventCall(int step, int result, String... values);
	}

	// the store can sell: set when billing is set up OK, cleared when billing is unavailable
	public boolean bHasGoogleAccount = false;

	/**
	 * Static, so shared by all instances. It is overwritten by each product detail received, so it
	 * holds the currency of the last product received.
	 */
	private static String m_kStoreCurrency = "";

	private Activity m_MainAC = null;
	private OnEventListener m_Listener = null;
	private BillingClient m_Billing = null;
	/**
	 * True while startConnection has not yet answered. onResume checks it so a second connection
	 * attempt is not started on top of one in progress.
	 */
	private boolean m_bConnecting = false;
	/**
	 * Product ids asked for while billing was not ready. getIAPSkuDetailsList replaces the list
	 * instead of adding to it, and a successful setup queries it.
	 */
	private List<String> m_PendingSkus = new ArrayList<String>();
	private final Map<String, SkuDetails> m_SkuDetails = new HashMap<String, SkuDetails>();
	private final Map<String, Purchase> m_Owned = new LinkedHashMap<String, Purchase>();	// unconsumed in-app purchases
	private final Map<String, Purchase> m_Subs = new LinkedHashMap<String, Purchase>();	// subscriptions
	/**
	 * Product id to the auto-consume flag given to PurchaseItem. Only 1 consumes, and each entry
	 * is used by one purchase update only.
	 */
	private final Map<String, Integer> m_AutoConsume = new HashMap<String, Integer>();

	public IAPHandler(Activity _kActivity, int _nMode)
	{
		Log.i(TAG, "IAPHandler mode: " + _nMode);
		m_MainAC = _kActivity;
		m_Billing = BillingClient.newBuilder(_kActivity).setListener(new PurchasesUpdatedListener() {
			@Override
			public void onPurchasesUpdated(BillingResult _kResult, List<Purchase> _kPurchases) {
				purchasesUpdated(_kResult, _kPurchases);
			}
		}).enablePendingPurchases().build();
		connect();
	}

	public void setOnEventListener(OnEventListener _kListener)
	{
		m_Listener = _kListener;
	}

	private void notify(int _nResult, String... _kValues)
	{
		if (m_Listener != null)
			m_Listener.onEventCall(0, _nResult, _kValues);
	}

	private static String message(String _kWhat, BillingResult _kResult)
	{
		int code = _kResult.getResponseCode();
		// Maps Play codes onto the game's codes. For example, USER_CANCELED gives "IAP purchase
		// fail: <debug message> (response: -1005)". Other codes, such as ITEM_ALREADY_OWNED, pass
		// through as Play's own number.
		if (code == BillingResponseCode.USER_CANCELED)
			code = -1005;
		else if (code == BillingResponseCode.SERVICE_DISCONNECTED || code == BillingResponseCode.SERVICE_UNAVAILABLE
				|| code == BillingResponseCode.BILLING_UNAVAILABLE)
			code = -1002;
		return String.format("%s: %s (response: %d)", _kWhat, _kResult.getDebugMessage(), code);
	}

	private static BillingResult result(int _nCode, String _kMessage)
	{
		// Builds a local BillingResult so that failures detected here use the same message format
		// as Play's own failures.
		return BillingResult.newBuilder().setResponseCode(_nCode).setDebugMessage(_kMessage).build();
	}

	private SharedPreferences payloads()
	{
		return m_MainAC.getSharedPreferences(PAYLOAD_PREFS, 0);
	}

	private void connect()
	{
		m_bConnecting = true;
		m_Billing.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult _kResult) {
				m_bConnecting = false;
				Log.i(TAG, "billing setup: " + _kResult.getResponseCode() + " " + _kResult.getDebugMessage());
				// Only BILLING_UNAVAILABLE clears the flag. Other errors leave it as it was, and
				// the client can be connected again through onResume.
				if (_kResult.getResponseCode() == BillingResponseCode.BILLING_UNAVAILABLE)
					bHasGoogleAccount = false;
				if (_kResult.getResponseCode() != BillingResponseCode.OK)
					return;
				bHasGoogleAccount = true;
				// Runs on every successful setup, so reconnecting also fetches products requested
				// while offline. The details are queried as in-app products only.
				queryDetails(m_PendingSkus, SkuType.INAPP, null);
				refreshPurchases(false, null);
			}

			@Override
			public void onBillingServiceDisconnected() {
				m_bConnecting = false;
				Log.i(TAG, "billing service disconnected");
			}
		});
	}

	/** Asks the store for the products not known yet; then runs _kThen. */
	private void queryDetails(List<String> _kSkus, String _kType, final Runnable _kThen)
	{
		// An empty list calls no Play API, but _kThen still runs, so callers can chain without
		// checking.
		if (_kSkus.isEmpty()) {
			if (_kThen != null)
				_kThen.run();
			return;
		}
		SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(_kSkus).setType(_kType).build();
		m_Billing.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
			@Override
			public void onSkuDetailsResponse(BillingResult _kResult, List<SkuDetails> _kList) {
				// On failure the cache is not changed, and _kThen still runs. Callers such as
				// PurchaseItem must check the cache again afterwards.
				if (_kResult.getResponseCode() == BillingResponseCode.OK && _kList != null) {
					for (SkuDetails kDetails : _kList) {
						m_SkuDetails.put(kDetails.getSku(), kDetails);
						m_kStoreCurrency = kDetails.getPriceCurrencyCode();
					}
				} else
					Log.w(TAG, "sku details: " + _kResult.getResponseCode() + " " + _kResult.getDebugMessage());
				if (_kThen != null)
					_kThen.run();
			}
		});
	}

	/** Reloads the account's unconsumed in-app purchases and its subscriptions, reporting the
	 * unfinished ones again when _bRetry; then runs _kThen. */
	private void refreshPurchases(final boolean _bRetry, final Runnable _kThen)
	{
		// While not ready, nothing is reloaded and the cached maps stay as they were. _kThen still
		// runs, so a waiting consume goes on to its final attempt.
		if (!m_Billing.isReady()) {
			if (_kThen != null)
				_kThen.run();
			return;
		}
		m_Billing.queryPurchasesAsync(SkuType.INAPP, new PurchasesResponseListener() {
			@Override
			public void onQueryPurchasesResponse(BillingResult _kResult, List<Purchase> _kList) {
				fill(m_Owned, _kResult, _kList, _bRetry);
				// Subscriptions are queried only after the in-app reply, so _kThen runs once,
				// after both maps are filled.
				m_Billing.queryPurchasesAsync(SkuType.SUBS, new PurchasesResponseListener() {
					@Override
					public void onQueryPurchasesResponse(BillingResult _kSubsResult, List<Purchase> _kSubsList) {
						fill(m_Subs, _kSubsResult, _kSubsList, _bRetry);
						if (_kThen != null)
							_kThen.run();
					}
				});
			}
		});
	}

	private void fill(Map<String, Purchase> _kInto, BillingResult _kResult, List<Purchase> _kList, boolean _bRetry)
	{
		// A failed or empty query keeps the previous map instead of wiping what is known.
		if (_kResult.getResponseCode() != BillingResponseCode.OK || _kList == null)
			return;
		_kInto.clear();
		for (Purchase kPurchase : _kList) {
			// Keyed by the first product id of each purchase, so a purchase holding several
			// products is stored under the first one only.
			String kSku = kPurchase.getSkus().get(0);
			_kInto.put(kSku, kPurchase);
			// Only bought, unacknowledged purchases are reported again. Pending ones are not. The
			// payload falls back to "" if none was saved or it was already removed.
			if (_bRetry && kPurchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !kPurchase.isAcknowledged())
				notify(2, kPurchase.getOriginalJson(), payloads().getString(kSku, ""));
		}
	}

	public void PurchaseItem(final String _kProductID, String _kPayload, int _nAutoConsume)
	{
		if (!m_Billing.isReady()) {
			// Fails at once without saving the payload or auto-consume flag.
			notify(1, message("IAP purchase fail", result(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected.")));
			return;
		}
		// Saved before the flow starts, because purchasesUpdated can only read it back by product
		// id. A second order of the same product overwrites it.
		payloads().edit().putString(_kProductID, _kPayload).apply();
		m_AutoConsume.put(_kProductID, _nAutoConsume);
		final Runnable kLaunch = new Runnable() {
			@Override
			public void run() {
				SkuDetails kDetails = m_SkuDetails.get(_kProductID);
				// A product still unknown after both queries fails with ITEM_UNAVAILABLE. A
				// successful launch reports nothing here; the outcome arrives in purchasesUpdated.
				BillingResult kResult = kDetails == null ? result(BillingResponseCode.ITEM_UNAVAILABLE, "Unknown product " + _kProductID)
						: m_Billing.launchBillingFlow(m_MainAC, BillingFlowParams.newBuilder().setSkuDetails(kDetails).build());
				if (kResult.getResponseCode() != BillingResponseCode.OK)
					IAPHandler.this.notify(1, message("IAP purchase fail", kResult));
			}
		};
		// Unknown products are tried as in-app first, then as subscriptions. kLaunch runs after
		// the second query whatever its result.
		if (m_SkuDetails.containsKey(_kProductID))
			kLaunch.run();
		else	// an in-app product, else a subscription
			queryDetails(Collections.singletonList(_kProductID), SkuType.INAPP, new Runnable() {
				@Override
				public void run() {
					if (m_SkuDetails.containsKey(_kProductID))
						kLaunch.run();
					else
						queryDetails(Collections.singletonList(_kProductID), SkuType.SUBS, kLaunch);
				}
			});
	}

	private void purchasesUpdated(BillingResult _kResult, List<Purchase> _kPurchases)
	{
		// Covers cancel and errors for the whole update, with the code mapped by message, for
		// example -1005 for a cancel.
		if (_kResult.getResponseCode() != BillingResponseCode.OK || _kPurchases == null) {
			notify(1, message("IAP purchase fail", _kResult));
			return;
		}
		for (Purchase kPurchase : _kPurchases) {
			if (kPurchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED)
				continue;	// pending: RetryItem reports it once it is paid
			String kSku = kPurchase.getSkus().get(0);
			SkuDetails kDetails = m_SkuDetails.get(kSku);
			(kDetails != null && SkuType.SUBS.equals(kDetails.getType()) ? m_Subs : m_Owned).put(kSku, kPurchase);
			String kPayload = payloads().getString(kSku, "");
			notify(2, kPurchase.getOriginalJson(), kPayload);
			// The flag is removed even when it is not 1, so a later update for the same product
			// does not auto-consume.
			Integer nAuto = m_AutoConsume.remove(kSku);
			if (nAuto != null && nAuto == 1)
				ConsumeItem(kSku, kPayload);
		}
	}

	/** Finishes an order: consumes an in-app product, acknowledges a subscription. */
	public void ConsumeItem(String _kProductID, String _kPayload)
	{
		consume(_kProductID, true);
	}

	private void consume(final String _kProductID, boolean _bReload)
	{
		// In-app products are consumed, and subscriptions are only acknowledged. An already
		// acknowledged subscription counts as nothing to finish.
		Purchase kOwned = m_Owned.get(_kProductID), kSub = m_Subs.get(_kProductID);
		if (kOwned != null)
			m_Billing.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(kOwned.getPurchaseToken()).build(), new ConsumeResponseListener() {
				@Override
				public void onConsumeResponse(BillingResult _kResult, String _kToken) {
					consumed(_kProductID, _kResult);
				}
			});
		else if (kSub != null && !kSub.isAcknowledged())
			m_Billing.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(kSub.getPurchaseToken()).build(), new AcknowledgePurchaseResponseListener() {
				@Override
				public void onAcknowledgePurchaseResponse(BillingResult _kResult) {
					consumed(_kProductID, _kResult);
				}
			});
		else if (_bReload)
			refreshPurchases(false, new Runnable() {
				@Override
				public void run() {
					consume(_kProductID, false);
				}
			});
		else
			notify(3, message("IAP consume fail " + _kProductID, result(BillingResponseCode.ITEM_NOT_OWNED, "No unfinished purchase.")));
	}

	private void consumed(String _kProductID, BillingResult _kResult)
	{
		if (_kResult.getResponseCode() != BillingResponseCode.OK) {
			notify(3, message("IAP consume fail " + _kProductID, _kResult));
			return;
		}
		// On success the purchase and its payload are dropped, and both maps are reloaded from
		// Play before code 4 is reported.
		m_Owned.remove(_kProductID);
		payloads().edit().remove(_kProductID).apply();
		refreshPurchases(false, null);
		notify(4, _kProductID);
	}

	/** Reports again each purchase that was paid and never finished (consumed or acknowledged). */
	public void RetryItem()
	{
		// Reports each bought but unfinished purchase with code 2, even one the game already got
		// in an earlier purchase update.
		refreshPurchases(true, null);
	}

	/** The store's products of _kSkuList as a JSON array of SkuDetails objects (productId, price,
	 * price_amount_micros, price_currency_code, ...); those not known yet are asked for. */
	public String getIAPSkuDetailsList(List<String> _kSkuList)
	{
		List<String> kMissing = new ArrayList<String>();
		JSONArray kList = new JSONArray();
		for (String kSku : _kSkuList) {
			SkuDetails kDetails = m_SkuDetails.get(kSku);
			if (kDetails == null) {
				kMissing.add(kSku);
				continue;
			}
			try {
				// Returns only products already cached. Missing ones are fetched in the
				// background, so a later call can include them.
				kList.put(new JSONObject(kDetails.getOriginalJson()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// When ready the missing ids are queried now, otherwise they are left for the next
		// successful setup.
		if (m_Billing.isReady())
			queryDetails(kMissing, SkuType.INAPP, null);
		else
			m_PendingSkus = kMissing;
		return kList.toString();
	}

	public SkuDetails getIAPStoreSkuDetails(String _kProductID)
	{
		return m_SkuDetails.get(_kProductID);
	}

	/** The product ids of the account's subscriptions, as a JSON array. */
	public String getSubsItems()
	{
		return new JSONArray(subscriptions().keySet()).toString();
	}

	/** The receipts (purchase JSON) of the account's subscriptions, as a JSON array. */
	public String getSubscribeReceipt()
	{
		JSONArray kList = new JSONArray();
		try {
			for (Purchase kSub : subscriptions().values())
				kList.put(new JSONObject(kSub.getOriginalJson()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return kList.toString();
	}

	private Map<String, Purchase> subscriptions()
	{
		Map<String, Purchase> kSubs = new LinkedHashMap<String, Purchase>();
		// Only subscriptions in the PURCHASED state count. The LinkedHashMap keeps the order in
		// which Play listed them.
		for (Map.Entry<String, Purchase> kEntry : m_Subs.entrySet())
			if (kEntry.getValue().getPurchaseState() == Purchase.PurchaseState.PURCHASED)
				kSubs.put(kEntry.getKey(), kEntry.getValue());
		return kSubs;
	}

	public void onResume()
	{
		// Reconnects only when the client is not ready and no attempt is already waiting for an
		// answer.
		if (m_Billing.isReady())
			refreshPurchases(false, null);
		else if (!m_bConnecting)
			connect();
	}

	public void onDestroy()
	{
		m_Billing.endConnection();
	}

	/** The currency of the store's prices (ISO 4217), "" until the store has sent a product. */
	public static String getStoreCurrency()
	{
		return m_kStoreCurrency;
	}
}
