// Stand-in for Play Billing's QueryProductDetailsResult (the Play Store can't run here).
package com.android.billingclient.api;

import java.util.List;

public class QueryProductDetailsResult {
    private final List<ProductDetails> list;

    QueryProductDetailsResult(List<ProductDetails> list) {
        this.list = list;
    }

    public List<ProductDetails> getProductDetailsList() {
        return list;
    }
}
