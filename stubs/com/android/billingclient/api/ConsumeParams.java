// Stand-in for Play Billing's ConsumeParams (the Play Store can't run here); it is its own builder.
package com.android.billingclient.api;

public class ConsumeParams {
    String purchaseToken;

    public static ConsumeParams newBuilder() {
        return new ConsumeParams();
    }

    public ConsumeParams setPurchaseToken(String token) {
        purchaseToken = token;
        return this;
    }

    public ConsumeParams build() {
        return this;
    }
}
