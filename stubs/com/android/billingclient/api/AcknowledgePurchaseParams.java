// Stand-in for Play Billing's AcknowledgePurchaseParams (the Play Store can't run here); it is its own builder.
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    String purchaseToken;

    public static AcknowledgePurchaseParams newBuilder() {
        return new AcknowledgePurchaseParams();
    }

    public AcknowledgePurchaseParams setPurchaseToken(String token) {
        purchaseToken = token;
        return this;
    }

    public AcknowledgePurchaseParams build() {
        return this;
    }
}
