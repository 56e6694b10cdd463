/*
 * Stand-in for Play Billing's BillingClient (the Play Store can't run here): a store that connects
 * at once and answers from what it holds, its catalogue and the purchases made. It sells nothing
 * unless a test's own call set the catalogue (testProduct) and the outcome of the next purchase
 * (testNextPurchase); otherwise the purchase flow ends USER_CANCELED. Callbacks are posted to the
 * main thread, as on a device.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The catalogue, held purchases and next outcome are static, so every client shares them until
 * testReset. Setup always succeeds.
 */
public class BillingClient {
    private static final String TAG = "BillingClient";
    private static final Map<String, ProductDetails> catalogue = new LinkedHashMap<>();
    private static final List<Purchase> held = new ArrayList<>();
    private static String nextPurchase;
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class FeatureType {
        public static final String PRODUCT_DETAILS = "fff";
    }

    /** Test-only: puts a product in the store's catalogue. */
    public static void testProduct(String id, String type, long priceMicros, String currency) {
        catalogue.put(id, new ProductDetails(id, type, priceMicros, currency));
    }

    /** Test-only: the next purchase flow ends "purchased", "pending" or "owned" (already owned). */
    public static void testNextPurchase(String outcome) {
        nextPurchase = outcome;
    }

    /** Test-only: the purchases the store holds (not consumed). */
    public static List<Purchase> testHeld() {
        return new ArrayList<>(held);
    }

    /** Test-only: an empty store. */
    public static void testReset() {
        catalogue.clear();
        held.clear();
        nextPurchase = null;
    }

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        /**
         * build never checks that enablePendingPurchases was called, unlike Play Billing, which
         * throws IllegalArgumentException in that case.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static Purchase purchased(String token) {
        for (Purchase p : held) {
            if (p.getPurchaseToken().equals(token) && p.state == Purchase.PurchaseState.PURCHASED) return p;
        }
        return null;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * The connection is ready at once and never drops, so onBillingServiceDisconnected is never
     * called.
     */
    public void startConnection(BillingClientStateListener l) {
        Log.i(TAG, "startConnection");
        ready = true;
        post(() -> l.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public BillingResult isFeatureSupported(String feature) {
        return new BillingResult(FeatureType.PRODUCT_DETAILS.equals(feature) ? BillingResponseCode.OK : BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.products) {
            ProductDetails d = catalogue.get(p.productId);
            if (d != null && d.getProductType().equals(p.productType)) found.add(d);
        }
        Log.i(TAG, "queryProductDetailsAsync: " + params.products.size() + " asked, " + found.size() + " found");
        post(() -> l.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), new QueryProductDetailsResult(found)));
    }

    /** A product with an unconsumed purchase is already owned; a pending one goes on with its purchase. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String id = params.products.get(0).details.getProductId();
        String outcome = nextPurchase;
        // One flow uses up the outcome, whatever it was; a second flow with no new
        // testNextPurchase ends USER_CANCELED.
        nextPurchase = null;
        Purchase p = null;
        for (Purchase h : held) {
            if (h.getProducts().contains(id)) p = h;
        }
        int code = BillingResponseCode.OK;
        if (outcome == null || !catalogue.containsKey(id)) {
            code = BillingResponseCode.USER_CANCELED;
        } else if (outcome.equals("owned") || p != null && p.state == Purchase.PurchaseState.PURCHASED) {
            if (p == null || p.state != Purchase.PurchaseState.PURCHASED) held.add(new Purchase(id, Purchase.PurchaseState.PURCHASED));
            code = BillingResponseCode.ITEM_ALREADY_OWNED;
        } else {
            // A pending purchase is reused, so a later flow for the same product turns it into
            // PURCHASED or leaves it PENDING.
            if (p == null) held.add(p = new Purchase(id, 0));
            p.state = outcome.equals("pending") ? Purchase.PurchaseState.PENDING : Purchase.PurchaseState.PURCHASED;
        }
        Log.i(TAG, "launchBillingFlow " + id + " (" + outcome + "): code " + code);
        BillingResult result = new BillingResult(code);
        List<Purchase> list = code == BillingResponseCode.OK ? Collections.singletonList(p) : null;
        post(() -> listener.onPurchasesUpdated(result, list));
        return new BillingResult(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase p : held) {
            ProductDetails d = catalogue.get(p.getProducts().get(0));
            if (d != null && d.getProductType().equals(params.productType)) list.add(p);
        }
        Log.i(TAG, "queryPurchasesAsync " + params.productType + ": " + list);
        post(() -> l.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), list));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        Purchase p = purchased(params.purchaseToken);
        // Only a PURCHASED purchase can be consumed; a PENDING one yields ITEM_NOT_OWNED here.
        held.remove(p);
        Log.i(TAG, "consumeAsync " + params.purchaseToken + (p != null ? ": consumed" : ": not owned"));
        BillingResult result = new BillingResult(p != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
        post(() -> l.onConsumeResponse(result, params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        Purchase p = purchased(params.purchaseToken);
        if (p != null) p.acknowledged = true;
        Log.i(TAG, "acknowledgePurchase " + params.purchaseToken + (p != null ? ": done" : ": not owned"));
        BillingResult result = new BillingResult(p != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
        post(() -> l.onAcknowledgePurchaseResponse(result));
    }
}
