// Stand-in for Play Billing's PurchasesUpdatedListener (the Play Store can't run here).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);
}
