// Stand-in for Play Billing's AcknowledgePurchaseResponseListener (the Play Store can't run here).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult result);
}
