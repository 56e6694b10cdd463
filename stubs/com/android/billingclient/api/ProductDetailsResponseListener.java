// Stand-in for Play Billing's ProductDetailsResponseListener (the Play Store can't run here).
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult result, QueryProductDetailsResult products);
}
