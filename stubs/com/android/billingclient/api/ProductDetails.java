// Stand-in for Play Billing's ProductDetails (the Play Store can't run here): a catalogue product
// with one price, as a one-time offer or as a subscription's base offer.
package com.android.billingclient.api;

import java.text.NumberFormat;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

/**
 * A subscription here has exactly one offer with one pricing phase, the product's single price.
 */
public class ProductDetails {
    private final String productId;
    private final String productType;
    private final OneTimePurchaseOfferDetails price;

    ProductDetails(String productId, String productType, long priceMicros, String currency) {
        this.productId = productId;
        this.productType = productType;
        price = new OneTimePurchaseOfferDetails(priceMicros, currency);
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return BillingClient.ProductType.INAPP.equals(productType) ? price : null;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return BillingClient.ProductType.SUBS.equals(productType) ? Collections.singletonList(new SubscriptionOfferDetails()) : null;
    }

    public static class PricingPhase {
        private final long micros;
        private final String currency;

        PricingPhase(long micros, String currency) {
            this.micros = micros;
            this.currency = currency;
        }

        public String getFormattedPrice() {
            NumberFormat format = NumberFormat.getCurrencyInstance();
            format.setCurrency(Currency.getInstance(currency));
            return format.format(micros / 1e6);
        }

        public long getPriceAmountMicros() {
            return micros;
        }

        public String getPriceCurrencyCode() {
            return currency;
        }
    }

    public static class OneTimePurchaseOfferDetails extends PricingPhase {
        OneTimePurchaseOfferDetails(long micros, String currency) {
            super(micros, currency);
        }
    }

    public class PricingPhases {
        public List<PricingPhase> getPricingPhaseList() {
            return Collections.singletonList(price);
        }
    }

    public class SubscriptionOfferDetails {
        public String getOfferToken() {
            // A made-up token built from the product id, unlike Play's opaque offer tokens.
            return productId + ":base";
        }

        public PricingPhases getPricingPhases() {
            return new PricingPhases();
        }
    }
}
