// Stand-in for Play Billing's BillingFlowParams (the Play Store can't run here); it is its own builder.
package com.android.billingclient.api;

import java.util.List;

/**
 * Keeps only the product list; unlike Play Billing, this stub drops the account id, profile id and
 * offer token.
 */
public class BillingFlowParams {
    List<ProductDetailsParams> products;

    public static BillingFlowParams newBuilder() {
        return new BillingFlowParams();
    }

    public BillingFlowParams setProductDetailsParamsList(List<ProductDetailsParams> list) {
        products = list;
        return this;
    }

    public BillingFlowParams setObfuscatedAccountId(String id) {
        return this;
    }

    public BillingFlowParams setObfuscatedProfileId(String id) {
        return this;
    }

    public BillingFlowParams build() {
        return this;
    }

    public static class ProductDetailsParams {
        ProductDetails details;

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private final ProductDetailsParams params = new ProductDetailsParams();

            public Builder setProductDetails(ProductDetails details) {
                params.details = details;
                return this;
            }

            public Builder setOfferToken(String token) {
                return this;
            }

            public ProductDetailsParams build() {
                return params;
            }
        }
    }
}
