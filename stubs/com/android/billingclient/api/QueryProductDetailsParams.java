// Stand-in for Play Billing's QueryProductDetailsParams (the Play Store can't run here); each class is its own builder.
package com.android.billingclient.api;

import java.util.List;

public class QueryProductDetailsParams {
    List<Product> products;

    public static QueryProductDetailsParams newBuilder() {
        return new QueryProductDetailsParams();
    }

    public QueryProductDetailsParams setProductList(List<Product> list) {
        products = list;
        return this;
    }

    /**
     * build() checks nothing here, while Play Billing's build() throws when the product list is
     * unset or empty.
     */
    public QueryProductDetailsParams build() {
        return this;
    }

    public static class Product {
        String productId;
        String productType;

        public static Product newBuilder() {
            return new Product();
        }

        public Product setProductId(String id) {
            productId = id;
            return this;
        }

        public Product setProductType(String type) {
            productType = type;
            return this;
        }

        public Product build() {
            return this;
        }
    }
}
