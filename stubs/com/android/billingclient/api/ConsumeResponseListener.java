// Stand-in for Play Billing's ConsumeResponseListener (the Play Store can't run here).
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult result, String purchaseToken);
}
