// Stand-in for Play Billing's QueryPurchasesParams (the Play Store can't run here); it is its own builder.
package com.android.billingclient.api;

public class QueryPurchasesParams {
    String productType;

    public static QueryPurchasesParams newBuilder() {
        return new QueryPurchasesParams();
    }

    public QueryPurchasesParams setProductType(String type) {
        productType = type;
        return this;
    }

    public QueryPurchasesParams build() {
        return this;
    }
}
