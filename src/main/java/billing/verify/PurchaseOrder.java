/*
 * Holds one purchase under verification: its Play data and price, plus the server's answers as
 * PurchaseRetryVerifier writes them. The getters only return fields; getSku returns productId,
 * getStatus purchaseState and getOrderType purchaseType.
 */
package billing.verify;

/**
 * One purchase under verification with the server. purchaseState is -1 until the server has
 * answered for it.
 */
public class PurchaseOrder {
    public int purchaseCode;
    /**
     * The code of the latest server answer: updateOrderState treats 100 as pending, 200 as done
     * and anything else as an error.
     */
    public int responseState;
    /**
     * Set only while still -1, so the first answer with data decides it; 0 then means verified.
     */
    public int purchaseState = -1;
    public int purchaseType;
    public int consumptionState;
    public String productType;
    public String productId;
    public String price;
    public long priceAmountMicros;
    public String priceCurrencyCode;
    public String orderId;
    public String packageName;
    public long purchaseTime;
    public String purchaseToken;
    public String requestToken;
    public String localTime;
    /**
     * At most 50 characters, as createOrder cuts longer input.
     */
    public String expandInfo;
    public String signature;
    public String mmpCondition;
    public String callbackConfig;
    public long updateTime;
    public long startTimeMillis;
    public long expiryTimeMillis;
    public long serverTimeMillis;
    public boolean autoRenewing;

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getRequestToken() {
        return requestToken;
    }

    public void setRequestToken(String requestToken) {
        this.requestToken = requestToken;
    }

    public int getResponseState() {
        return responseState;
    }

    public String getSku() {
        return productId;
    }

    public int getStatus() {
        return purchaseState;
    }

    public int getOrderType() {
        return purchaseType;
    }
}
