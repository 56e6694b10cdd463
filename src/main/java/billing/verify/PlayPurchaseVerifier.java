/*
 * Forwards Play Billing purchases to a shared PurchaseVerifier after attaching their price data.
 * One instance is set up through chained with* calls. verifyPurchase or verifyPurchaseWithDetails
 * then looks up cached ProductDetails from BillingManager, reads the price, micros amount and
 * currency, and hands these to the verifier with the purchase's token, order id, time and signature.
 * When the product cache is empty it asks BillingManager to reload inventories and schedules one
 * retry three seconds later, guarded by a flag shared across all calls.
 */
package billing.verify;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.List;
import java.util.Map;

import billing.util.BillingLog;
import billing.util.TaskScheduler;

public class PlayPurchaseVerifier {

    /**
     * Every message goes out under the fixed tag SDK_Sample_VerifyPurchase.
     */
    private void log(String message) {
        BillingLog.log("SDK_Sample_VerifyPurchase", message);
    }

    private static final PlayPurchaseVerifier instance = new PlayPurchaseVerifier();

    private PurchaseVerifier verifier;
    /**
     * Shared by all purchases and set when a delayed retry is scheduled. It stays true during the
     * retry itself, so a retry that still finds an empty cache schedules no further one. It is
     * cleared only when details are found or the product is known to be missing.
     */
    boolean retryPending = false;

    private PlayPurchaseVerifier() {
        verifier = PurchaseVerifier.getInstance();
    }

    public static PlayPurchaseVerifier getInstance() {
        return instance;
    }

    /**
     * Initializes the wrapped verifier with the context and returns the singleton so setup calls can
     * be chained.
     */
    public PlayPurchaseVerifier withContext(Context context) {
        verifier.init(context);
        return instance;
    }

    public PlayPurchaseVerifier withTimeoutSeconds(int seconds) {
        BillingConfig.setTimeoutSeconds(seconds);
        return instance;
    }

    public PlayPurchaseVerifier withListener(PurchaseListener listener) {
        verifier.setVerifyListener(listener);
        return instance;
    }

    public void verifyPurchase(final int purchaseCode, final Purchase purchase) {
        // Verifies without a payload or extra parameter maps.
        verifyPurchaseWithDetails(purchaseCode, purchase, null, null, null);
    }

    public void verifyPurchaseWithDetails(final int purchaseCode, final Purchase purchase,
                                      final String payload, final Map params, final Map legalParams) {

        log("[verifyPurchase v5] 开始内购验证 purchaseCode:" + purchaseCode + " " + purchase);

        String formattedPrice = null;
        ProductDetails productDetails = null;
        // The first product id with cached details wins, and the remaining ids of the purchase are
        // skipped.
        for (String productId : purchase.getProducts()) {
            productDetails = BillingManager.getInstance().getProductDetails(productId);
            if (productDetails != null) break;
        }

        if (productDetails == null) {
            // An absent or empty cache means details are not loaded yet, so reload and retry. A
            // filled cache without this product means it is unknown, and verification is dropped.
            if (BillingManager.getInstance().productDetailsMap == null || BillingManager.getInstance().productDetailsMap.isEmpty()) {
                // Inventory queries start only when ensureConnected succeeds, but the retry is
                // scheduled either way.
                if (BillingManager.getInstance().ensureConnected()) {
                    BillingManager.getInstance().queryInAppInventory();
                    BillingManager.getInstance().querySubsInventory();
                }
                log("[send] skuDetail is null, 3 seconds later will try verify of this order[" + purchase.getPurchaseToken() + "] - sku[" + purchase.getProducts().toString() + "] again");
                if (!retryPending) {
                    retryPending = true;
                    TaskScheduler.getInstance().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            verifyPurchaseWithDetails(purchaseCode, purchase, payload, params, legalParams);
                        }
                    }, 3000L);
                }
            } else {
                retryPending = false;
                log("[verifyPurchase v5] can not find the skuDetail of this order[" + purchase.getPurchaseToken() + "] - sku[" + purchase.getProducts().toString() + "]");
            }
            return;
        }
        retryPending = false;

        String productType = productDetails.getProductType();
        String productId = productDetails.getProductId();
        String currency = null;
        long amount = 0;

        if (BillingClient.ProductType.SUBS.equals(productType)) {
            List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();
            log("[verifyPurchase v5] SUBS ProductDetails getSubscriptionOfferDetails size:" + offers.size());
            // Only the first offer and its first pricing phase supply the price.
            ProductDetails.SubscriptionOfferDetails offer = offers.get(0);
            log("[verifyPurchase v5] SUBS ProductDetails getPricingPhases().getPricingPhaseList() size:" + offer.getPricingPhases().getPricingPhaseList().size());
            formattedPrice = offer.getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
            // Amounts are in micros, for example 990000 for a price of 0.99.
            amount = offer.getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros();
            currency = offer.getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode();
        }
        // Any other product type leaves the price and currency null and the amount 0.
        if (BillingClient.ProductType.INAPP.equals(productType)) {
            formattedPrice = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
            amount = productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
            currency = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
        }

        String orderId = purchase.getOrderId();
        String purchaseToken = purchase.getPurchaseToken();
        long purchaseTime = purchase.getPurchaseTime();
        String signature = purchase.getSignature();

        verifier.verifyPurchase(purchaseCode, productType, productId, formattedPrice, amount, currency, purchaseToken, orderId, purchaseTime, signature, payload, params, legalParams);
    }

    /**
     * Lets callers name the listener type without referring to PurchaseVerifier's nested
     * VerifyListener; it adds no methods.
     */
    public interface PurchaseListener extends PurchaseVerifier.VerifyListener {
    }
}
