// Stand-in for Play Billing's BillingResult (the Play Store can't run here): a response code.
package com.android.billingclient.api;

public class BillingResult {
    private final int code;

    BillingResult(int code) {
        this.code = code;
    }

    public int getResponseCode() {
        return code;
    }

    public String getDebugMessage() {
        return "code " + code;
    }
}
