/*
 * Wraps a string key and hands it unchanged to the base-class constructor.
 */
package app.product;

import base.ProductKeyBase;

public class ProductKey extends ProductKeyBase {
    public ProductKey(String str) {
        super(str);
    }
}
