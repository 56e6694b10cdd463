// Stand-in for Play Billing's BillingClientStateListener (the Play Store can't run here).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult result);

    void onBillingServiceDisconnected();
}
