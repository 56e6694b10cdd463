// Stand-in for Play Billing's Purchase (the Play Store can't run here): one purchase of one
// product that the store holds, with its own order id and token.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Purchase {
    private static int count;
    private final String productId;
    private final String orderId = String.format("GPA.3300-0000-0000-%05d", ++count);
    private final String purchaseToken = UUID.randomUUID().toString();
    private final long purchaseTime = System.currentTimeMillis();
    int state;
    boolean acknowledged;

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    Purchase(String productId, int state) {
        this.productId = productId;
        this.state = state;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public List<String> getSkus() {
        return getProducts();
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public int getPurchaseState() {
        return state;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    /**
     * The signature here is only the hex hash code of toString(), not the store's signature of the
     * purchase data that Play Billing returns, so no public key verifies it.
     */
    public String getSignature() {
        return Integer.toHexString(toString().hashCode());
    }

    @Override
    public String toString() {
        return "Purchase{orderId=" + orderId + ", productId=" + productId + ", state=" + state + ", token=" + purchaseToken + "}";
    }
}
