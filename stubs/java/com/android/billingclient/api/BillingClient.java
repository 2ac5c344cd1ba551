// Stand-in for Play Billing's BillingClient: the Play store of this machine. Any product id is on
// sale; an id holding "sub" is a subscription; the price is the id's last number in TWD, else NT$30.
// It takes no payment: every purchase closes unpaid (USER_CANCELED) unless test code switches
// m_bPaid on (by reflection). Purchases stay in SharedPreferences "billing_standin" ("<type>:<token>"
// -> purchase JSON) until consumed. Billing is unavailable without the Play Store app
// (com.android.vending). Listeners run on the main thread after the call returns.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    /** Off: every purchase ends unpaid. Nothing in the app or here turns it on. */
    static boolean m_bPaid = false;

    private final Context m_Context;
    private final PurchasesUpdatedListener m_Listener;
    private final Handler m_Main = new Handler(Looper.getMainLooper());
    private boolean m_bReady;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        m_Context = context.getApplicationContext();
        m_Listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context m_Context;
        private PurchasesUpdatedListener m_Listener;

        private Builder(Context context) {
            m_Context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            m_Listener = listener;
            return this;
        }

        /**
         * Does nothing here, whereas Play Billing's build throws IllegalArgumentException unless
         * this was called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (m_Listener == null)
                throw new IllegalArgumentException("a BillingClient needs a purchases listener");
            return new BillingClient(m_Context, m_Listener);
        }
    }

    public boolean isReady() {
        return m_bReady;
    }

    public void startConnection(final BillingClientStateListener listener) {
        boolean store;
        try {
            // Only checks that the Play Store app is installed, whereas Play Billing binds to its
            // billing service; onBillingServiceDisconnected is never called here.
            m_Context.getPackageManager().getPackageInfo("com.android.vending", 0);
            store = true;
        } catch (PackageManager.NameNotFoundException e) {
            store = false;
        }
        final boolean ready = store;
        m_Main.post(() -> {
            m_bReady = ready;
            listener.onBillingSetupFinished(ready ? result(BillingResponseCode.OK, "")
                    : result(BillingResponseCode.BILLING_UNAVAILABLE, "no Play Store app on this device"));
        });
    }

    public void endConnection() {
        m_bReady = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> list = new ArrayList<>();
        try {
            // Every requested id of the asked type gets details here, unlike Play Billing, which
            // returns only the products set up for the app.
            for (String sku : params.getSkusList())
                if (typeOf(sku).equals(params.getSkuType()))
                    list.add(details(sku));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        final BillingResult r = m_bReady ? ok() : disconnected();
        final List<SkuDetails> found = m_bReady ? list : null;
        m_Main.post(() -> listener.onSkuDetailsResponse(r, found));
    }

    /**
     * The activity is ignored and no screen opens, unlike Play Billing, which shows its purchase
     * screen over it; the outcome reaches only the purchases listener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!m_bReady)
            return disconnected();
        SkuDetails sku = params.getSkuDetails();
        if (sku.getType().equals(SkuType.INAPP) && owns(sku.getSku()))
            updated(result(BillingResponseCode.ITEM_ALREADY_OWNED, "bought before and not consumed yet"), null);
        else if (!m_bPaid)
            updated(result(BillingResponseCode.USER_CANCELED, "The purchase screen was closed unpaid: this store takes no payment."), null);
        else
            try {
                String token = UUID.randomUUID().toString().replace("-", "");
                String json = new JSONObject().put("orderId", "standin-" + token.substring(0, 8))
                        .put("packageName", m_Context.getPackageName()).put("productId", sku.getSku())
                        .put("purchaseToken", token).put("acknowledged", false).toString();
                prefs().edit().putString(sku.getType() + ":" + token, json).apply();
                updated(ok(), Collections.singletonList(new Purchase(json)));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        return ok();
    }

    private void updated(BillingResult r, List<Purchase> purchases) {
        m_Main.post(() -> m_Listener.onPurchasesUpdated(r, purchases));
    }

    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener listener) {
        final List<Purchase> list = new ArrayList<>();
        try {
            for (Map.Entry<String, ?> e : prefs().getAll().entrySet())
                if (e.getKey().startsWith(skuType + ":"))
                    list.add(new Purchase((String) e.getValue()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        final BillingResult r = m_bReady ? ok() : disconnected();
        m_Main.post(() -> listener.onQueryPurchasesResponse(r, list));
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final String token = params.getPurchaseToken();
        final BillingResult r = finish(SkuType.INAPP + ":" + token, false);
        m_Main.post(() -> listener.onConsumeResponse(r, token));
    }

    /** The app acknowledges subscriptions only (it consumes in-app products). */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        // Only keys under subs are looked up, so an in-app token gives ITEM_NOT_OWNED; Play
        // Billing acknowledges both kinds.
        final BillingResult r = finish(SkuType.SUBS + ":" + params.getPurchaseToken(), true);
        m_Main.post(() -> listener.onAcknowledgePurchaseResponse(r));
    }

    /** Consumes (removes) the owned purchase kept under key, or marks it acknowledged. */
    private BillingResult finish(String key, boolean acknowledge) {
        String json = prefs().getString(key, null);
        if (!m_bReady)
            return disconnected();
        if (json == null)
            return result(BillingResponseCode.ITEM_NOT_OWNED, "no such purchase to finish");
        try {
            SharedPreferences.Editor edit = prefs().edit();
            (acknowledge ? edit.putString(key, new JSONObject(json).put("acknowledged", true).toString()) : edit.remove(key)).apply();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return ok();
    }

    private SharedPreferences prefs() {
        return m_Context.getSharedPreferences("billing_standin", 0);
    }

    private boolean owns(String sku) {
        for (Map.Entry<String, ?> e : prefs().getAll().entrySet())
            if (e.getKey().startsWith(SkuType.INAPP + ":") && ((String) e.getValue()).contains("\"productId\":\"" + sku + "\""))
                return true;
        return false;
    }

    private static String typeOf(String sku) {
        return sku.contains("sub") ? SkuType.SUBS : SkuType.INAPP;
    }

    /** The catalogue entry of {@code sku}: its price is the id's last number in TWD, else NT$30. */
    private static SkuDetails details(String sku) throws Exception {
        // For example, "gems_120" gives 120, so NT$120 and 120000000 micros, while "gold" has no
        // digits and gives NT$30.
        Matcher m = Pattern.compile("(\\d{1,6})\\D*$").matcher(sku);
        long price = m.find() ? Long.parseLong(m.group(1)) : 30;
        return new SkuDetails(new JSONObject().put("productId", sku).put("type", typeOf(sku))
                .put("price", "NT$" + price).put("price_amount_micros", price * 1000000L)
                .put("price_currency_code", "TWD").toString());
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private static BillingResult ok() {
        return result(BillingResponseCode.OK, "");
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected to the stand-in store");
    }
}
