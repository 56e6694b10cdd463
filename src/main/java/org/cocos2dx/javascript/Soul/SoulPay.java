/*
 * Connects the game to Google Play Billing through one shared instance. getGoodsInfo parses
 * product ids and default prices from JSON and builds BillingManager, so it must run before any
 * other billing call. The instance then reacts to BillingManager's setup, product-query, purchase,
 * consume and verification callbacks. A purchase request first queries existing in-app purchases
 * and sends each one for consumption, then starts the billing flow for the item held in
 * mCurPayShopName. Verified or consumed purchases end in payOk, which reports each purchase token
 * once to the game and to analytics and sets local-storage flags.
 */
package org.cocos2dx.javascript.Soul;

import billing.verify.BillingManager;
import billing.verify.PurchaseOrder;
import billing.verify.PlayPurchaseVerifier;
import billing.SkuDetail;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.javascript.SDKWrapper;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoulPay implements BillingManager.SetupListener,
        BillingManager.QueryListener,
        BillingManager.ConsumeListener,
        BillingManager.PendingListener,
        PlayPurchaseVerifier.PurchaseListener,
        BillingManager.ExtraListener,
        BillingManager.QueryPurchasesCallback {

    public static String TAG = "SoulPay";
    boolean debugAble = true;
    /**
     * When false, BillingManager gets no verifier, and onPurchased calls purchaseVerifier itself.
     */
    boolean autoVerifyAble = false;
    boolean mAutoConsumeEnabled = false;
    /**
     * Item id waiting for the billing flow after the purchases query; empty means none is waiting.
     * Every purchase outcome callback clears it.
     */
    private String mCurPayShopName = "";
    boolean isPurchase = true;
    /**
     * True only when the latest successful product query returned at least one detail.
     */
    boolean loadSuc = false;
    public boolean isCanPay() {
        return loadSuc;
    }
    private static SoulPay _instance = null;
    /**
     * Purchase tokens already reported by payOk. A token that arrives through both the verify and
     * the consume paths is reported only once.
     */
    private List<String> _consumes= new ArrayList<String>();

    /**
     * Product id to store details, filled by onQuerySuccess; payItem rejects ids that are not in
     * this map.
     */
    Map<String, SkuDetail> skuDetails = new HashMap<>();
    public boolean isConnection() {
        return billingManager.isClientReady();
    }
    BillingManager billingManager = null;
    PlayPurchaseVerifier purchaseVerifier = null;
    /**
     * Latest result of the purchases query, which onConsumeSuccess uses to map a consumed token
     * back to its products.
     */
    private List<Purchase> inappPurchaseList;
    /**
     * Product id to the "price" from the config JSON, which is 0 when the key is missing.
     */
    private Map<String,Double> mDefaultCnf = new HashMap<>();
    /**
     * Expects an array of objects with "product" and "price". For example,
     * [{"product":"a","price":0.99}] gives goodsIds ["a"] and mDefaultCnf a→0.99. A parse error is
     * only logged, and billingManager stays unset.
     */
    public void getGoodsInfo(String json) {
        try {
            JSONArray jsonArray = new JSONArray(json);
            String[] goodsIds = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // An entry without "product" still adds an empty id to the list.
                String goodsId = jsonObject.optString("product", "");
                goodsIds[i] = goodsId;
                double priceAmountMicros =  jsonObject.optDouble("price", 0);
                mDefaultCnf.put(goodsId, priceAmountMicros);

            }
            //验证
            purchaseVerifier = PlayPurchaseVerifier.getInstance()
                    .withTimeoutSeconds(15)
                    .withListener(this)
                    .withContext(SDKWrapper.getInstance().getContext());

            //支付
            billingManager = BillingManager.getInstance()
                    .setLoggingEnabled(debugAble)
                    .setAutoConsume(this.mAutoConsumeEnabled)
                    .setPurchaseVerifier(autoVerifyAble ? purchaseVerifier:null)
                    .setInAppSkus(goodsIds)
                    .setSubsSkus(null)
                    .setQueryListener(this)
                    .setPendingListener(this)
                    .setConsumeListener(this)
                    .setPurchaseListener(this.onPurchaseFinishedListener)
                    .setExtraListener(this)
                    .setQueryPurchasesListener(this)
                    .setSetupListener(this)
                    .init(SDKWrapper.getInstance().getContext());
        } catch (JSONException e) {
            Log.e("firebase", "JSON parse error: " + e.getMessage());
        }
    }
    public static SoulPay getInstance() {
        if (SoulPay._instance == null) {
            SoulPay._instance = new SoulPay();
        }
        return SoulPay._instance;
    }
    public void init(){
    }
    private int reStartTimes=0;
    private Handler handler = new Handler(Looper.getMainLooper());
    // 定义一个 Runnable
    private Runnable myRunnable = () -> {
        //未连接时重新连接,否则重新查询商品详情
        if(!billingManager.isClientReady()){
            this.reStart();
            return;
        }
        billingManager.queryInAppInventory();
    };
    public void queryMakeOder () {
        this.billingManager.queryInAppPurchases();
    }
    /**
     * Returns the store's formatted price, or "???" until that product's details have loaded.
     */
    public String getPrice(String itemName) {
        if (this.skuDetails.containsKey(itemName)) {
            final SkuDetail details = this.skuDetails.get(itemName);
            return details.getPrice();
        } else {
            return "???";
        }
    }
    public void reStart() {
        if (this.billingManager != null) {
            this.billingManager.ensureConnected();
        }
    }
    /**
     * The flag is not read; this runs the same purchases query as queryMakeOder.
     */
    public void queryHistoryOder(boolean b) {
        this.billingManager.queryInAppPurchases();
    }

    @Override
    public void onSetupFail(int code) {
        System.out.print("onSetupFail");
        // Retries after 5000 ms through myRunnable.
        this.handler.postDelayed(myRunnable, 1000 * 5);
    }

    @Override
    public void onSetupSuccess() {
        System.out.print("onSetupSuccess");
    }

    @Override
    public void onSetupError() {
        System.out.print("onSetupError");
        this.handler.postDelayed(myRunnable, 1000 * 5);
    }

    @Override
    public void onQueryError() {
        System.out.print("[onQueryError] 查询商品详情error");
        this.handler.postDelayed(myRunnable, 1000 * 5);
    }

    @Override
    public void onQueryFail(int responseCode, String skuType, List<SkuDetail> allSkuDetails) {
        System.out.print("[onQueryFail] 查询商品详情失败 skuType: " + skuType + "; responseCode: " + responseCode);
        this.handler.postDelayed(myRunnable, 1000 * 5);
    }

    @Override
    public void onQuerySuccess(String skuType, List<SkuDetail> allSkuDetails) {
        System.out.print("[onQuerySuccess] 查询商品详情成功 skuType: " + skuType);
        // New details are merged into skuDetails, so entries from earlier queries stay.
        loadSuc = allSkuDetails != null && allSkuDetails.size() > 0;
        for (SkuDetail skuDetail: allSkuDetails) {
            this.skuDetails.put(skuDetail.getSku(), skuDetail);
        }
    }

    @Override
    public void onConsumeSuccess(String purchaseToken) {
        // Finds the purchase that has this token in the last query result and reports each of its
        // products to payOk with order type 2.
        if (null == this.inappPurchaseList
                || this.inappPurchaseList.isEmpty()) {
            return;
        }
        for (Purchase purchase: this.inappPurchaseList) {
            if (!purchase.getPurchaseToken().equals(purchaseToken)) {
                continue;
            }
            final List<String> skus = purchase.getSkus();
            for (String sku: skus) {
                System.out.print("onConsumeSuccess orderId=" +  purchase.getOrderId() + ",purchaseToken=" +  purchase.getPurchaseToken());
                this.payOk(sku,  purchase.getOrderId(), 2,purchase.getPurchaseToken());
            }
            break;
        }
    }

    @Override
    public void onConsumeFail(int responseCode, String purchaseToken) {
        System.out.println("onConsumeFail:" + purchaseToken);
        // A consume failure for a pending purchase is not reported as a failed payment.
        if (this.isHasPendingPurchase(purchaseToken)) {
            return;
        }
        SDKWrapper.getInstance().event("SOUl_SDK_PAY_ITEM_FAIL",this.mCurPayShopName);
        mCurPayShopName = "";
    }

    @Override
    public void onRepeatConsume(String purchaseToken) {
        System.out.print("onRepeatConsume");
    }

    public void onQueryUnConsumeSuccess(int code, List<PurchaseOrder> unConsumeOrder) {
        System.out.print("onQueryUnConsumeSuccess");
    }


    public void onQueryUnConsumeFail(int code, String msg) {
        System.out.print("onQueryUnConsumeFail");
    }

    public  void onQuerySubValidFail(String orderId, int code, String msg) {
        System.out.print("onQuerySubValidFail");
    }

    public  void onQuerySubValidFinish(PurchaseOrder orderId) {
        System.out.print("onQuerySubValidFinish");
    }

    public void onPurchaseHistoryResponse(String skuType, int responseCode, List<Purchase> purchases) {
        System.out.print("onPurchaseHistoryResponse");
    }

    /**
     * Does not buy directly: it stores the id and queries existing purchases, and
     * onQueryPurchasesAsyncCallback then consumes leftovers and starts the flow.
     */
    public void payItem(String itemId) {
        Log.e("SoulPay", "payItem + 购买商品:" + itemId);

       if (!this.skuDetails.containsKey(itemId)){
           Log.e(TAG, "商品不存在" + itemId);
           return;
       }
       mCurPayShopName = itemId;
       isPurchase = true;
       billingManager.queryInAppPurchases();
    }

    @Override
    public void onQueryPurchasesAsyncCallback(String skuType, List<Purchase> purchases) {
        System.out.print("onQueryPurchasesAsyncCallback 异步查询完成");
        // Kept so that later consume successes can be matched to their purchases by token.
        inappPurchaseList = purchases;
        //修改所有订单的消耗状态
        for (Purchase purchase: purchases) {
            // Each purchase returned is sent for consumption; each success then reaches payOk
            // through onConsumeSuccess.
            billingManager.consumeWithRetry(purchase.getPurchaseToken());
        }
        // The flow starts only when payItem left an item waiting, so queries from queryMakeOder or
        // queryHistoryOder only consume.
        if (!this.mCurPayShopName.isEmpty()) {
            billingManager.purchase(Cocos2dxHelper.getActivity(), this.mCurPayShopName);
        }
    }

    /**
     * Purchase callbacks handed to BillingManager in getGoodsInfo.
     */
    BillingManager.PurchaseListener onPurchaseFinishedListener = new BillingManager.PurchaseListener(){

        @Override
        public void onPurchased(int responseCode, Purchase purchase) {
            System.out.print("[onPurchaseSuccess] 购买成功 responseCode: " + responseCode);
            // A completed purchase is no longer pending, so later consume failures for its token
            // count as failures again.
            delPendingPurchases(purchase.getPurchaseToken());
            BillingManager.getInstance().updateDeliveryStatus(purchase.getOrderId(), purchase.getPurchaseState());
            // Manual verification, whose result arrives in onVerifyFinish.
            if (!autoVerifyAble) {
                purchaseVerifier.verifyPurchase(responseCode, purchase);
            }
            SoulPay.getInstance().mCurPayShopName = "";
        }

        @Override
        public void onPurchaseFailed(int responseCode) {
            System.out.print("[onPurchaseFailed] 购买失败 responseCode: " + responseCode);
            SDKWrapper.getInstance().event("SOUl_SDK_PAY_ITEM_FAIL",SoulPay.getInstance().mCurPayShopName);
            SoulPay.getInstance().mCurPayShopName = "";
            // The item is already owned, so purchases are queried again on the UI thread to
            // consume it. mCurPayShopName was cleared just before, so no new flow starts.
            if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                SDKWrapper.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isPurchase = false;
                        billingManager.queryInAppPurchases();
                    }
                });
               
            }
        }

        @Override
        public void onPurchaseCanceled() {
            System.out.print("[onPurchaseCanceled] 取消购买");
            SDKWrapper.getInstance().event("SOUl_SDK_PAY_ITEM_CANCEL",SoulPay.getInstance().mCurPayShopName);
            SoulPay.getInstance().mCurPayShopName = "";
        }

        @Override
        public void onPurchaseError(String message) {
            SDKWrapper.getInstance().event("SOUl_SDK_PAY_ITEM_FAIL",SoulPay.getInstance().mCurPayShopName);
            SoulPay.getInstance().mCurPayShopName = "";
            System.out.print("[onPurchaseError] 购买出现异常");
        }
        @Override
        public void onPurchasePending(int responseCode, Purchase purchase) {
            System.out.print("[onPurchasePending] Purchase on Pending，等待用户完成购买:");
            // A pending purchase is recorded and announced once per token, and the event carries
            // its first product id.
            if (!isHasPendingPurchase(purchase.getPurchaseToken()) ) {
                pendingPurchasList.add(purchase);
                SDKWrapper.getInstance().event("SOUl_SDK_PAY_ITEM_PENDING",purchase.getProducts().get(0));
            }
            SoulPay.getInstance().mCurPayShopName = "";
        }
    };

    @Override
    public void onVerifyFinish(PurchaseOrder purchaseOrder) {
        System.out.print("[onVerifyFinish] 订单验证完成 sku: " + purchaseOrder.getSku());
        System.out.print("[onVerifyFinish] 订单验证完成 getOrderId: " + purchaseOrder.getOrderId());
        System.out.print("[onVerifyFinish] 订单验证完成 getPurchaseToken: " + purchaseOrder.getPurchaseToken());
        // Status -1 means not yet verified, 2 means a timeout pseudo-verification, and values
        // other than -1, 0 and 2 mean invalid; these are only logged. Only 0 leads to consumption
        // and payOk.
        if (purchaseOrder.getStatus() == -1) {
            System.out.print("[onVerifyFinish] 还未验证");
        } else if (purchaseOrder.getStatus() == 0) {
            System.out.print("[onVerifyFinish] 订单有效");
            // The later consume success calls payOk again with the same token, and _consumes stops
            // that second report.
            billingManager.consumeWithRetry(purchaseOrder.getPurchaseToken());
            this.payOk(purchaseOrder.getSku(), purchaseOrder.getOrderId(), purchaseOrder.getOrderType(),purchaseOrder.getPurchaseToken());
        } else if (purchaseOrder.getStatus() == 2) {
            System.out.print("[onVerifyFinish] 超时时伪验证");
        }else{
            System.out.print("[onVerifyFinish] 订单无效");
        }

    }

    @Override
    public void onVerifyError(int responseCode, PurchaseOrder purchaseOrder) {
        System.out.print("[onVerifyError] 订单验证错误 sku: " + purchaseOrder.getSku());
        System.out.print("[onVerifyError] 订单验证错误 getOrderId: " + purchaseOrder.getOrderId());
    }

    /**
     * Returns at once for a null token or one already in _consumes; otherwise it records the token
     * and sends payment events.
     */
    void payOk(String sku, String orderId, int type,String purToken) {
        if (null == purToken || this._consumes.contains(purToken)){
            return;
        }
        this._consumes.add(purToken);
        SkuDetail skuDetail = skuDetails.get(sku);
        // Converts micros to currency units, for example 990000 → 0.99.
        double price = skuDetail.getPriceAmountMicros() / 1000000.000000;
        String priceCurrencyCode = skuDetail.getPriceCurrencyCode();
        Map<String, Object> map = new HashMap<>();
        map.put("prod_id", sku);
        map.put("prod_name", sku);
        map.put("order_id", orderId);
        map.put("order_type", type);
        map.put("price", price);
        map.put("currency", priceCurrencyCode);
        
        // price_default and is_first_time are added only for products listed in the config JSON.
        if(mDefaultCnf.containsKey(sku)){
            map.put("price_default",mDefaultCnf.get(sku));
            map.put("is_first_time",!Cocos2dxLocalStorage.hasKey("SOUL_PAYED_GOODS"));
        }
        Bundle bundle = new Bundle();
        // The Firebase value is the config price, not the store price.
        bundle.putDouble("value",mDefaultCnf.get(sku));
        SoulEvnt.event_firebase_map("iap_ad",bundle);
        SDKWrapper.getInstance().event("SOUl_SDK_PAY_ITEM_SUC", sku);
        try {
            SoulEvnt.onEventObject("pay_result", new JSONObject(map).toString());
        } catch (Exception e) {
            System.out.print("[payOk] pay_result json转换异常");
            e.printStackTrace();
        }

        // This storage flag lets the event fire only on the first reported payment on this device.
        if(!Cocos2dxLocalStorage.hasKey("chpnwf")){
            SoulEvnt.event_adjust("chpnwf");
            Cocos2dxLocalStorage.setItem("chpnwf","1");
        }
        
        Date now = new Date();
        // The first payment sets first_pay_time once, and each later payment updates
        // last_pay_time.
        if(!Cocos2dxLocalStorage.hasKey("first_pay_time")){
            HashMap fristPay = new HashMap();
            fristPay.put("first_pay_time",now.getTime());
            SoulEvnt._trackUserSetOnce(fristPay); //first time
            Cocos2dxLocalStorage.setItem("first_pay_time","1");
        }
        else{
            HashMap lastPay = new HashMap();
            lastPay.put("last_pay_time",now.getTime());
            SoulEvnt._trackUserSet(lastPay);
        }
        
        // The key is not compared with sku, so each of these events fires once on the first payOk,
        // whichever product was bought.
        if(!Cocos2dxLocalStorage.hasKey("com.hdsoul.minisurvival.android.1dvip.pack.099")){
            SoulEvnt.event_adjust("k4bxjt");
            Cocos2dxLocalStorage.setItem("com.hdsoul.minisurvival.android.1dvip.pack.099","1");
        }

        if(!Cocos2dxLocalStorage.hasKey("com.hdsoul.minisurvival.android.box2.399")){
            SoulEvnt.event_adjust("2n4s56");
            Cocos2dxLocalStorage.setItem("com.hdsoul.minisurvival.android.box2.399","1");
        }
        if(!Cocos2dxLocalStorage.hasKey("com.hdsoul.minisurvival.android.newbie.pack.199")){
            SoulEvnt.event_adjust("io1gcm");
            Cocos2dxLocalStorage.setItem("com.hdsoul.minisurvival.android.newbie.pack.199","1");
        }
        if(!Cocos2dxLocalStorage.hasKey("com.hdsoul.minisurvival.android.mp5.pack.299")){
            SoulEvnt.event_adjust("f9w23h");
            Cocos2dxLocalStorage.setItem("com.hdsoul.minisurvival.android.mp5.pack.299","1");
        }
        if(!Cocos2dxLocalStorage.hasKey("com.hdsoul.minisurvival.android.partner.pack.699")){
            SoulEvnt.event_adjust("3oe1wf");
            Cocos2dxLocalStorage.setItem("com.hdsoul.minisurvival.android.partner.pack.699","1");
        }
        if(!Cocos2dxLocalStorage.hasKey("com.hdsoul.minisurvival.android.pass.999")){
            SoulEvnt.event_adjust("wd14wb");
            Cocos2dxLocalStorage.setItem("com.hdsoul.minisurvival.android.pass.999","1");
        }
    }

    /**
     * Purchases reported as pending, removed when onPurchased receives the same token.
     */
    private List<Purchase> pendingPurchasList = new ArrayList<>();
    /**
     * Linear search by purchase token over the pending list.
     */
    boolean isHasPendingPurchase(String purToken) {
        for (Purchase purchase: this.pendingPurchasList) {
            if (purchase.getPurchaseToken().equals(purToken)) {
                return true;
            }
        }
        return false;
    }

    Purchase getPendingPurchase(String purToken) {
        for (Purchase purchase: this.pendingPurchasList) {
            if (purchase.getPurchaseToken().equals(purToken)) {
                return purchase;
            }
        }
        return null;
    }

    void delPendingPurchases(String purToken) {
        Purchase purchase = this.getPendingPurchase(purToken);
        if (null != purchase) {
            this.pendingPurchasList.remove(purchase);
        }
    }

}
