/*
 * Wraps a Play ProductDetails given through setProductDetails and reads its product id and its
 * one-time offer's formatted price, micros amount and currency code. Each getter reads the details
 * when called, so setProductDetails must come first.
 */
package billing;

import com.android.billingclient.api.ProductDetails;

/**
 * A one-time product's id and price, read from Play's ProductDetails.
 */
public class SkuDetail {
    private ProductDetails details;

    public void setProductDetails(ProductDetails details) {
        this.details = details;
    }

    public String getSku() {
        return details.getProductId();
    }

    public String getPrice() {
        return details.getOneTimePurchaseOfferDetails().getFormattedPrice();
    }

    public long getPriceAmountMicros() {
        return details.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
    }

    public String getPriceCurrencyCode() {
        return details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
    }
}
