// Stand-in for Play Billing's PurchasesUpdatedListener: told how a purchase screen ended, with the purchases it made.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
