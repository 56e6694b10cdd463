/*
 * Drives in-app billing through one shared instance: init builds a BillingClient and connects, and
 * a successful setup queries product details for the configured in-app and subscription ids and,
 * three seconds later, the in-app purchases already owned. Product details returned by the library
 * are cached by id in productDetailsMap, and purchaseWithIds needs that cache before it can start
 * a purchase flow. Purchase results arrive in PurchasesUpdatedHandler, which acknowledges
 * completed purchases, consumes in-app ones when auto-consume is on, and notifies the registered
 * listener and verifier. Most calls made while the client is not ready report an error to their
 * listener and start a reconnection through ensureConnected. Listeners are read when events fire,
 * so setupListener must be set before init to hear that Play services are unavailable.
 */
package billing.verify;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import billing.SkuDetail;
import billing.app.AppInfo;
import billing.crypto.RequestSigner;
import billing.net.HttpCall;
import billing.net.HttpCallback;
import billing.net.HttpClient;
import billing.net.HttpResponse;
import billing.util.BillingUtils;
import billing.util.BillingLog;
import billing.util.TaskScheduler;

/**
 * Billing SDK 管理
 */
public class BillingManager {
    /**
     * Created eagerly when the class loads; every setter returns it so configuration calls can be
     * chained.
     */
    private static final BillingManager INSTANCE = new BillingManager();//单例
    /**
     * Used both to build in-app detail queries and, through getSkuType, to decide whether a
     * purchased product is auto-consumed; stays empty until setInAppSkus receives a non-empty
     * array.
     */
    private List<String> inAppSkus = new ArrayList<>();//应用内购商品id
    /**
     * Subscription ids queried by querySubsInventory; getSkuType checks them only after the in-app
     * list.
     */
    private List<String> subsSkus = new ArrayList<>();//订阅商品id
    /**
     * Built once by init and then kept; it stays null until init runs with Play services
     * available, and most billing calls check it through isClientReady or ensureConnected.
     */
    private BillingClient billingClient;//BillingClient
    private BillingClient.Builder clientBuilder;//初始化builder
    private Context context;
    /**
     * Filled by ProductDetailsCallback and read by purchaseWithIds and getProductDetails; an id
     * keeps the first details received for it.
     */
    HashMap<String, ProductDetails> productDetailsMap = new HashMap<>();//商品详情
    int retryCount = 0;

    private PurchaseListener purchaseListener;//购买
    private QueryListener queryListener;//查询商品
    private ExtraListener extraListener;
    private ConsumeListener consumeListener;//消耗商品
    private QueryPurchasesCallback queryPurchasesListener;//查询已购买
    private PendingListener pendingListener;
    private SetupListener setupListener;//初始化回调
    /**
     * Optional; when set, it receives each purchase reported as PURCHASED, after the acknowledge
     * and consume steps for it have been started.
     */
    private PlayPurchaseVerifier purchaseVerifier;//校验传输给后台进行校验

    private BillingManager() {
    }

    /**
     * 是否初始化链接成功
     */
    public boolean isClientReady() {
        // A false result here is what makes callers report an error and, in most cases, reconnect.
        return billingClient != null && billingClient.isReady();
    }

    /**
     * 启动购买 设置 accountId（用户帐号），profileId（成员号，同一家庭下不同用户）.
     *
     * @param activity
     * @param productDetails 要购买的商品详情
     * @param accountId
     * @param profile
     */
    private void launchPurchaseFlow(final Activity activity, ProductDetails productDetails, String accountId, String profile) {
        // When the client is not ready a reconnection is started, but this purchase is dropped:
        // the listener gets an error and the caller must try again after setup.
        if (!isClientReady()) {
            logError("[purchase v5] error: BillingClient is null or is not ready, try connect again!");
            ensureConnected();
            if (purchaseListener != null) {
                purchaseListener.onPurchaseError("SDK unavailable, BillingClient is null or disconnected google play services!");
            }
            return;
        }
        logInfo("start [purchase v5] type: " + productDetails.getProductType() + "  sku: " + productDetails.getProductId());

        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        BillingFlowParams.ProductDetailsParams.Builder builder = BillingFlowParams.ProductDetailsParams.newBuilder();
        builder.setProductDetails(productDetails);

        // A subscription is bought with the token of the first offer listed; if the offer list is
        // missing or empty, the exception is swallowed and the flow starts without an offer token.
        if (BillingClient.ProductType.SUBS.equals(productDetails.getProductType())) {
            //订阅商品设置 offerToken
            try {
                String offerToken = productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
                if (!TextUtils.isEmpty(offerToken)) {
                    logInfo("[purchase v5] 当前offerToken不为空 offerToken: " + offerToken);
                    builder.setOfferToken(offerToken);
                } else {
                    logInfo("[purchase v5] 当前offerToken为空 不设置");
                }
            } catch (Exception e) {
            }
        }

        productDetailsParamsList.add(builder.build());
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .setObfuscatedAccountId(accountId)
                .setObfuscatedProfileId(profile)
                .build();

        // The purchase outcome arrives asynchronously in PurchasesUpdatedHandler; the
        // BillingResult returned here is ignored.
        billingClient.launchBillingFlow(activity, params);
    }

    /**
     * 重试调用消费接口（延迟3秒）
     * @param purchaseToken
     */
    private void scheduleConsumeRetry(final String purchaseToken) {
        logInfo("[consumeRetry] 3 seconds later try consume purchase again!");
        // The retry calls consumePurchase with retryOnFail false, so each consumeWithRetry call
        // retries a token at most once: fail, wait 3000 ms, try again.
        TaskScheduler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                consumePurchase(purchaseToken, false);
            }
        }, 3000);
    }

    /**
     * 异步消耗商品，结果通过 ConsumeResponseListener 返回。
     *
     * @param purchaseToken
     * @param retryOnFail 重试
     */
    private void consumePurchase(final String purchaseToken, boolean retryOnFail) {
        // When the client is not ready and retryOnFail is set, the consume is rescheduled after a
        // reconnect attempt; otherwise the listener gets code 204 and the token is not consumed.
        if (!isClientReady()) {
            logError("[consumeAsync] error: BillingClient is null or is not ready, try connect again!");
            ensureConnected();
            if (retryOnFail) {
                logError("[consumeAsync] error: BillingClient is null or is not ready, 3 seconds later will consume again!");
                scheduleConsumeRetry(purchaseToken);
            } else {
                if (consumeListener != null) {
                    consumeListener.onConsumeFail(204, purchaseToken);
                }
            }
            return;
        }
        logInfo("[consumeAsync] purchaseToken: " + purchaseToken);

        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();

        // The callback carries retryOnFail so that a failed response can choose between one
        // delayed retry and reporting the failure.
        billingClient.consumeAsync(consumeParams, new ConsumeCallback(retryOnFail));
    }

    /**
     * Called for newly completed purchases and for every owned purchase a query returns: it
     * acknowledges an unacknowledged purchase first, then may consume it.
     */
    private void handlePurchase(final Purchase purchase) {
        if (purchase == null) {
            logInfo("purchase is null");
            return;
        }
        logInfo(purchase.toString());

        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            // The acknowledge outcome is only logged; no listener hears about it.
            AcknowledgePurchaseResponseListener listener =//采购确认
                    new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(final BillingResult result) {
                            logInfo(purchase.getProducts().toString() + "_[acknowledgePurchase]: " + result.getResponseCode());
                        }
                    };
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
        } else {
            logInfo("purchase is Acknowledged ");
        }

        // Consumption works per purchase token, so the loop stops at the first product that
        // getSkuType classifies as in-app. With products [a, b] where only b is in inAppSkus, the
        // token is consumed once, when b is reached. Ids found only in subsSkus, or in neither
        // list, do not trigger consumption.
        for (String sku : purchase.getProducts()) {
            String skuType = getSkuType(sku);
            //应用内商品自动消耗
            if (BillingClient.ProductType.INAPP.equals(skuType) && BillingConfig.isAutoConsume()) {
                consumeWithRetry(purchase.getPurchaseToken());
                break;
            }
        }
    }

    private void logInfo(String txt) {
        BillingLog.info("SDK_Sample_Billing", txt);
    }

    private void logError(String txt) {
        BillingLog.error("SDK_Sample_Billing", txt);
    }

    /**
     * notify decides whether queryPurchasesListener hears the outcome; the silent form runs after
     * setup and after an already-owned error, only so owned purchases get acknowledged and
     * consumed.
     */
    private void queryPurchases(final String type, final boolean notify) {
        logInfo("[queryPurchases v5] " + type);
        if (!isClientReady()) {
            logError("[queryPurchases v5] error: BillingClient is null or is not ready, try connect again!");
            ensureConnected();
            // With notify set, a client that is not ready is reported as a null purchase list.
            if (queryPurchasesListener != null && notify) {
                queryPurchasesListener.onQueryPurchasesAsyncCallback(type, null);
            }
        } else {
            billingClient.queryPurchasesAsync(//查询购买
                    QueryPurchasesParams.newBuilder().setProductType(type).build(),
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) { //查询后
                            int responseCode = result.getResponseCode();
                            // Owned purchases are processed only on OK, but the listener is called
                            // for any response code with whatever list arrived.
                            if (responseCode == BillingResponseCode.OK) {
                                if (purchases != null) {
                                    logInfo("[queryPurchases v5] size= " + purchases.size());
                                    //逐个处理已购买的订单
                                    for (Purchase purchase : purchases) {
                                        handlePurchase(purchase);
                                    }
                                } else {
                                    logInfo("[queryPurchases v5] size is " + (purchases != null ? purchases.size() : null));
                                }
                            }
                            if (queryPurchasesListener != null && notify) {
                                queryPurchasesListener.onQueryPurchasesAsyncCallback(type, purchases);
                            }
                        }
                    });
        }
    }

    /**
     * Builds one product entry per configured id of the given type; a type other than in-app or
     * subscription yields an empty product list.
     */
    private void queryInventory(final String type) {
        try {
            // A client that is not ready here only triggers onQueryError; no reconnection is
            // started.
            if (!isClientReady()) {
                logError(type + " [queryInventory v5] error: BillingClient is null or is not ready, try connect again!");
                if (queryListener != null) {
                    queryListener.onQueryError();
                }
                return;
            }

            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            if (type.equals(BillingClient.ProductType.INAPP)) { //一次性商品信息查询
                for (String skuId : inAppSkus) {
                    logError("queryInventory v5  当前需要查询的商品id:" + skuId);
                    productList.add(
                            QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId(skuId)
                                    .setProductType(BillingClient.ProductType.INAPP)
                                    .build());
                }
            } else if (type.equals(BillingClient.ProductType.SUBS)) { //订阅信息查询
                for (String skuId : subsSkus) {
                    logError("queryInventory v5 当前需要查询的订阅id:" + skuId);
                    productList.add(
                            QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId(skuId)
                                    .setProductType(BillingClient.ProductType.SUBS)//订阅
                                    .build());
                }
            }

            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                    .setProductList(productList)
                    .build();
            // The listener current at this moment is captured in the callback, so replacing
            // queryListener later does not redirect an answer already on its way.
            billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsCallback(queryListener, type));
        } catch (Exception e) {
            // An exception while building or sending the query is only printed, and no listener is
            // told.
            e.printStackTrace();
        }
    }

    public static BillingManager getInstance() {
        return INSTANCE;
    }

    /**
     * 添加在线商品支付
     *
     * @param activity
     * @param skuid    商品id
     */
    public void purchase(Activity activity, String skuid) {//单独商品支付  使用这个方法
        purchaseWithIds(activity, skuid, null, null);
    }

    /**
     * 购买应用内商品
     *
     * @param activity
     * @param skuid      商品id
     * @param accountId  用户账号
     * @param profile    同一家庭不同用户
     */
    public void purchaseWithIds(final Activity activity, String skuid, String accountId, String profile) {
        // The checks run in order, and each failure ends the call with onPurchaseError: empty id,
        // empty cache, id not cached, product not in-app.
        if (TextUtils.isEmpty(skuid)) {
            if (purchaseListener != null) {
                purchaseListener.onPurchaseError("skuid is null!");
            }
            return;
        }
        // An empty cache means details have not arrived yet or setup failed; besides reporting the
        // error, this re-queries in-app details so that a later attempt can succeed.
        if (productDetailsMap == null || productDetailsMap.isEmpty()) {//初始化失败
            if (purchaseListener != null) {
                purchaseListener.onPurchaseError("SDK init fail or SDK is initing!");
            }
            queryInAppInventory();
            return;
        }
        // An id is missing when it was not configured or the details query did not return it.
        final ProductDetails productDetails = productDetailsMap.get(skuid);
        if (productDetails == null) {//没有商品
            if (purchaseListener != null) {
                purchaseListener.onPurchaseError("This skuid was't seted when sdk init!");
            }
            return;
        }
        // Only in-app products pass, so a cached subscription id is refused here.
        if (!BillingClient.ProductType.INAPP.equals(productDetails.getProductType())) {//非应用内商品
            if (purchaseListener != null) {
                purchaseListener.onPurchaseError("This skuid's type is not 'inapp'!");
            }
            return;
        }
        launchPurchaseFlow(activity, productDetails, accountId, profile);//启动购买
    }

    /**
     * 查询应用内商品详情
     */
    public void queryInAppInventory() {
        // Nothing is queried until setInAppSkus has stored at least one id; a missing
        // configuration is only logged.
        if (inAppSkus != null && inAppSkus.size() > 0) {
            queryInventory(BillingClient.ProductType.INAPP);
        } else {
            logError("Please set inAppSKUS config first!");
        }
    }

    /**
     * 查询订阅商品
     */
    public void querySubsInventory() {
        if (subsSkus != null && subsSkus.size() > 0) {
            queryInventory(BillingClient.ProductType.SUBS);
        } else {
            logError("Please set subsSKUS config first!");
        }
    }

    /**
     * 查询应用内已购买商品
     */
    public void queryInAppPurchases() {
        // This public form always notifies queryPurchasesListener, including a null list when the
        // client is not ready.
        queryPurchases(BillingClient.ProductType.INAPP, true);
    }

    /**
     * 是否自动消费
     */
    public BillingManager setAutoConsume(boolean autoConsume) {
        // Stored in BillingConfig and read at event time, so the setting can change after init and
        // still take effect.
        BillingConfig.setAutoConsume(autoConsume);
        return INSTANCE;
    }

    /**
     * 设置验证支付
     *
     * @param purchaseVerifier
     */
    public BillingManager setPurchaseVerifier(PlayPurchaseVerifier purchaseVerifier) {
        this.purchaseVerifier = purchaseVerifier;
        return INSTANCE;
    }

    /**
     * 日志打印
     *
     * @param enabled true or false
     */
    public BillingManager setLoggingEnabled(boolean enabled) {
        BillingConfig.setLogging(enabled);
        return INSTANCE;
    }

    /**
     * 设置应用内商品数组（单独商品）
     *
     * @param array
     */
    public BillingManager setInAppSkus(String[] array) {
        // A null or empty array keeps the earlier list rather than clearing it; new ids are
        // queried only at the next queryInAppInventory or setup.
        if (array != null && array.length > 0) {
            inAppSkus = Arrays.asList(array);
        }
        return INSTANCE;
    }

    public BillingManager setConsumeListener(ConsumeListener listener) {
        consumeListener = listener;
        return INSTANCE;
    }

    public BillingManager setPurchaseListener(PurchaseListener listener) {
        purchaseListener = listener;
        return INSTANCE;
    }

    public BillingManager setQueryListener(QueryListener listener) {
        queryListener = listener;
        return INSTANCE;
    }

    public BillingManager setExtraListener(ExtraListener listener) {
        extraListener = listener;
        return INSTANCE;
    }

    public BillingManager setQueryPurchasesListener(QueryPurchasesCallback listener) {
        queryPurchasesListener = listener;
        return INSTANCE;
    }

    public BillingManager setPendingListener(PendingListener listener) {
        pendingListener = listener;
        return INSTANCE;
    }

    public BillingManager setSetupListener(SetupListener listener) {
        setupListener = listener;
        return INSTANCE;
    }

    /**
     * 设置订阅商品数组（多个）
     *
     * @param array
     */
    public BillingManager setSubsSkus(String[] array) {
        // Same rule as setInAppSkus: a null or empty array leaves the current subscription ids
        // unchanged.
        if (array != null && array.length > 0) {
            subsSkus = Arrays.asList(array);
        }
        return INSTANCE;
    }

    /**
     * 通知后台更新发货状态
     *
     * @param orderId
     * @param deliveryStatus
     */
    public void updateDeliveryStatus(String orderId, int deliveryStatus) {
        // Reports the delivery status of an order to the backend without waiting for it: the
        // outcome is only logged, and nothing is returned or called back.
        try {
            JSONObject jo = new JSONObject();
            jo.put("market", 1);
            jo.put("orderId", orderId);
            jo.put("status", deliveryStatus);
            jo.put("packageName", AppInfo.packageName);

            String body = jo.toString();
            logInfo("--- updateStatus request: " + body);

            // The request carries only the value RequestSigner.sign produces from the JSON above,
            // under the key sign; the order fields are not sent alongside it.
            String requestSign = RequestSigner.sign(body);//签名

            JSONObject joRequest = new JSONObject();
            joRequest.put("sign", requestSign);

            String url = "https://billing.example/iap/purchase/deliveryStatus";
            logInfo("onConsumeResponse 更新发货状态url：" + url);
            HttpClient.post(url, joRequest.toString(), new HttpCallback() {
                @Override
                public void onResponse(HttpResponse rsp) {//成功
                    try {
                        // The response is read as UTF-8 text, passed through RequestSigner.decrypt
                        // and parsed as JSON.
                        String encodedBody = new String(rsp.body, "utf-8");
                        String responseText = RequestSigner.decrypt(encodedBody);
                        logInfo("[updateStatus] onResponse ==>" + responseText);
                        JSONObject responseJson = new JSONObject(responseText);
                        // A missing code reads as 0, and anything other than 200 is logged
                        // together with its msg.
                        int resCode = responseJson.optInt("code");
                        if (resCode == 200) {
                            logInfo("[updateStatus] onResponse send success!");
                        } else {
                            final String msg = responseJson.optString("msg");
                            logInfo("[updateStatus] onResponse code==>" + resCode + " , msg==>" + msg + ", next will Resend.");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpCall call, final IOException e) {
                    // Network failures are only logged.
                    logInfo("[updateStatus] onFailure ==>" + e.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 未连接时建立连接
     *
     * @return 已连接返回 true
     */
    public boolean ensureConnected() {
        // Returns true only when the client is already connected. Otherwise it either reports a
        // missing client or starts an asynchronous connection and returns false before that
        // connection finishes, so callers must not assume the client is ready afterwards.
        if (billingClient == null) {
            logError("初始化失败:mBillingClient==null");
            return false;
        } else if (!billingClient.isReady()) { //未连接
            // Every reconnect, including those started by failing calls, reruns the full setup
            // sequence below on success, so details and owned purchases are queried again.
            billingClient.startConnection(new BillingClientStateListener() { //建立链接
                @Override
                public void onBillingServiceDisconnected() { //中断
                    // A dropped service connection is reported as onSetupError; no reconnection is
                    // started from here.
                    logError("初始化失败:onBillingServiceDisconnected");
                    if (setupListener != null) {
                        setupListener.onSetupError();
                    }
                }

                @Override
                public void onBillingSetupFinished(BillingResult result) {
                    logError("[初始化成功] isFeatureSupported 检查是否支持v5版本:" + BillingUtils.checkFeatureSupport(billingClient));
                    retryCount = 0;
                    int responseCode = result.getResponseCode();
                    // On OK both detail queries are started and onSetupSuccess fires at once,
                    // before any details arrive, so purchaseWithIds may still see an empty cache
                    // right after this callback.
                    if (responseCode == BillingResponseCode.OK) {//准备完毕
                        queryInAppInventory();//应用商品内信息
                        querySubsInventory();//订阅商品信息
                        // After 3000 ms a silent owned-purchase query runs, acknowledging the
                        // account's owned purchases and, with auto-consume on, consuming in-app
                        // ones.
                        TaskScheduler.getInstance().postDelayed(new Runnable() {//3秒后查询已购买商品
                            @Override
                            public void run() {
                                queryPurchases(BillingClient.ProductType.INAPP, false);
                            }
                        }, 3000);
                        if (setupListener != null) {
                            setupListener.onSetupSuccess();//成功
                        }
                    } else {//失败
                        logError("初始化失败:onError:code=" + responseCode);
                        if (setupListener != null) {
                            setupListener.onSetupFail(responseCode);//失败
                        }
                    }
                }
            });
            return false;
        }
        return true;
    }

    /**
     * 初始化Billing SDK BillingClient
     */
    public BillingManager init(Context context) {
        logInfo("Sample Google Purchase SDK Version: " + BillingConfig.getSdkVersion());
        // Runs only while no client exists, so once a client has been built, a repeated init just
        // logs the version; the stored context is the application's, not the caller's.
        if (billingClient == null) {
            this.context = context.getApplicationContext();
            // If Play services are unavailable, the client stays null, onSetupError fires, and a
            // later init checks availability again.
            if (BillingUtils.isGooglePlayAvailable(this.context)) {
                clientBuilder = BillingClient.newBuilder(this.context); //初始化builder
                // 启用对可在一段时间内分摊的预付计划的支持
                PendingPurchasesParams.Builder ppBuilder = PendingPurchasesParams.newBuilder();
                // Pending purchases are enabled for one-time products and prepaid plans, so such
                // purchases can arrive in PENDING state and reach onPurchasePending.
                ppBuilder.enableOneTimeProducts();//一次性支持
                ppBuilder.enablePrepaidPlans();
                billingClient = clientBuilder.setListener(new PurchasesUpdatedHandler())//购买监听
                        .enablePendingPurchases(ppBuilder.build())
                        .build();

                // The connection starts here; everything else waits for onBillingSetupFinished.
                ensureConnected();
            } else {
                logError("警告:GooglePlay服务处于不可用状态，请检查");
                if (setupListener != null) {
                    setupListener.onSetupError();
                }
            }
        }

        return INSTANCE;
    }

    /**
     * 消耗商品，失败时延迟重试一次
     */
    public void consumeWithRetry(String purchaseToken) {
        // Public entry that allows one delayed retry; consumePurchase covers the not-ready case
        // and ConsumeCallback covers the failed-response case.
        consumePurchase(purchaseToken, true);
    }

    /**
     * 获取指定id的商品详情
     */
    public ProductDetails getProductDetails(String productId) {
        // Returns null both for ids not in the cache and before any details have been cached.
        if (productDetailsMap == null) {
            return null;
        }
        try {
            return productDetailsMap.get(productId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Classifies by the configured lists, not by the library: an id in both lists counts as
     * in-app, and an id in neither gives null.
     */
    public String getSkuType(String skuId) {
        if (inAppSkus != null && inAppSkus.contains(skuId)) {
            return BillingClient.ProductType.INAPP;
        } else if (subsSkus != null && subsSkus.contains(skuId)) {
            return BillingClient.ProductType.SUBS;
        }
        return null;
    }

    /**
     * onSetupSuccess and onSetupFail(code) come from the setup result; onSetupError comes from
     * Play services being unavailable in init or from a dropped connection.
     */
    public interface SetupListener {
        void onSetupSuccess();

        void onSetupFail(int code);

        void onSetupError();
    }

    public interface PendingListener {
    }

    public interface ExtraListener {
    }

    /**
     * onPurchaseError carries local precondition failures as text before any flow starts;
     * onPurchaseFailed carries a library response code, including ITEM_ALREADY_OWNED.
     */
    public interface PurchaseListener {
        void onPurchased(int code, Purchase purchase);

        void onPurchasePending(int code, Purchase purchase);

        void onPurchaseCanceled();

        void onPurchaseFailed(int code);

        void onPurchaseError(String message);
    }

    /**
     * onConsumeFail receives either a library response code or 204 when the client was not ready
     * and no retry was allowed.
     */
    public interface ConsumeListener {
        void onConsumeSuccess(String purchaseToken);

        void onConsumeFail(int code, String purchaseToken);

        /**
         * 重复消费
         *
         * @param purchaseToken
         */
        void onRepeatConsume(String purchaseToken);
    }

    /**
     * onQueryFail also receives whatever details were converted, which may be an empty list.
     */
    public interface QueryListener {
        /**
         * 查询成功
         *
         * @param productType
         * @param productList
         */
        void onQuerySuccess(String productType, List<SkuDetail> productList);

        /**
         * 查询失败
         *
         * @param code
         * @param productType
         */
        void onQueryFail(int code, String productType, List<SkuDetail> productList);

        /**
         * Called when the client was not ready, so no query was sent.
         */
        void onQueryError();
    }

    /**
     * 已购买商品查询结果回调
     */
    public interface QueryPurchasesCallback {
        /**
         * This method is called when {@link BillingClient#queryPurchasesAsync(QueryPurchasesParams, PurchasesResponseListener)} completes.
         *
         * @param type       The type of purchase queried for. This parameter can be one of a
         *                   an in-app purchase or subscription.
         * @param purchases purchase 实例列表
         */
        void onQueryPurchasesAsyncCallback(String type, List<Purchase> purchases);
    }
    
    /**
     * Carries the retry flag of the consume call that created it.
     */
    private class ConsumeCallback implements ConsumeResponseListener {
        boolean retryOnFail;

        public ConsumeCallback(boolean retryOnFail) {
            this.retryOnFail = retryOnFail;
        }

        //消耗结果回调
        @Override
        public void onConsumeResponse(BillingResult result, String purchaseToken) {
            // A missing listener only produces a warning; the response is still processed,
            // including any retry.
            if (consumeListener == null) {
                logError("警告:接收到消耗商品回调，但消耗商品接口为Null，请设置消耗商品回调接口。eg:setOnConsumeFinishedListener()");
            }
            int responseCode = result.getResponseCode();
            logInfo("[onConsumeResponse] responseCode: " + responseCode);
            if (responseCode == BillingResponseCode.OK) {//消费成功
                if (consumeListener != null) {
                    consumeListener.onConsumeSuccess(purchaseToken);
                }
            } else {//消费失败
                // Any failure with a disconnected client starts a reconnection, whatever the retry
                // choice below.
                if (!isClientReady()) {//未链接成功
                    ensureConnected();//重新链接
                }

                // ITEM_NOT_OWNED is treated as the token having been consumed already: it goes to
                // onRepeatConsume and is never retried.
                if (responseCode == BillingResponseCode.ITEM_NOT_OWNED) {//重复消费
                    if (consumeListener != null) {
                        consumeListener.onRepeatConsume(purchaseToken);
                    }
                } else {
                    // Example: consumeWithRetry gets ERROR and schedules a retry; the retry's
                    // callback has retryOnFail false, so a second ERROR reaches onConsumeFail.
                    if (responseCode != BillingResponseCode.ITEM_NOT_OWNED && retryOnFail) {//需要重试
                        scheduleConsumeRetry(purchaseToken);//重试一次
                    } else if (consumeListener != null) {//不需要重试
                        consumeListener.onConsumeFail(responseCode, purchaseToken);
                    }
                }
            }
        }
    }

    /**
     * Turns one details response into SkuDetail objects for the listener captured at query time,
     * and fills the shared cache.
     */
    private class ProductDetailsCallback implements ProductDetailsResponseListener {
        private QueryListener listener;//查询监听
        private String type;//类型

        public ProductDetailsCallback(QueryListener listener, String type) {
            this.listener = listener;
            this.type = type;
        }

        @Override
        public void onProductDetailsResponse(BillingResult result, QueryProductDetailsResult queryProducts) {//返回产品详情
            List<ProductDetails> productList = queryProducts.getProductDetailsList();
            int responseCode = result.getResponseCode();

            List<SkuDetail> productsList = new ArrayList<>();
            try {
                if (productDetailsMap == null) {
                    productDetailsMap = new HashMap<>();
                }

                if (productList != null) {
                    for (ProductDetails productDetails : productList) { //详情转换成自己的商品信息
                        // Only ids not yet cached are stored, so the first details received for an
                        // id stay even when a later query returns others.
                        if (!productDetailsMap.containsKey(productDetails.getProductId())) { //不包含商品
                            productDetailsMap.put(productDetails.getProductId(), productDetails);
                        }
                        
                        SkuDetail skuDetail = new SkuDetail();
                        skuDetail.setProductDetails(productDetails);//赋值
                        productsList.add(skuDetail);
                    }
                }
            } catch (Exception e) {
                // A conversion error is printed, and the listener still gets the items converted
                // before it.
                e.printStackTrace();
            }

            // Without a listener the cache is still filled, so purchases can proceed.
            if (listener == null) {//回调没有设置
                logError("警告:接收到查询商品回调，但查询商品接口为Null，请设置购买接口。eg:setOnQueryFinishedListener()");
                return;
            }
            // Success needs both an OK code and a non-null list; an OK response with an empty list
            // still counts as success, with an empty product list.
            if (responseCode == BillingResponseCode.OK && productList != null) {//查询成功
                listener.onQuerySuccess(type, productsList);
            } else {//查询失败
                logInfo("[onQueryFail  v5] responseCode: " + responseCode + "\n" + result.getDebugMessage());
                listener.onQueryFail(responseCode, type, productsList);
            }
        }
    }

    // 处理购买更新通知
    private class PurchasesUpdatedHandler implements PurchasesUpdatedListener {
        /**
         * Receives the outcome of each purchase flow started by launchPurchaseFlow.
         */
        @Override
        public void onPurchasesUpdated(BillingResult result, List<Purchase> purchaseList) { //新购买 或 续订
            if (purchaseListener == null) {
                logError("警告:接收到购买回调，但购买商品接口为Null，请设置购买接口。eg:setOnPurchaseFinishedListener()");
            }
            int responseCode = result.getResponseCode();
            // An OK code with a null list does not match here; it falls to the last branch and is
            // reported through onPurchaseFailed with the OK code.
            if (responseCode == BillingResponseCode.OK && purchaseList != null) { //购买成功（商品列表不为NULL）
                for (Purchase purchase : purchaseList) { //多个购买商品
                    // For each completed purchase, acknowledge and consume are started first, then
                    // the listener and verifier are told, before those asynchronous steps finish;
                    // purchases in other states are skipped.
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) { //已购买
                        handlePurchase(purchase); //确认购买商品
                        if (purchaseListener != null) {
                            purchaseListener.onPurchased(responseCode, purchase); //购买回调
                        }
                        if (purchaseVerifier != null) {
                            logInfo("onPurchaseCompleted -> AutoVerifyPurchase");
                            purchaseVerifier.verifyPurchase(responseCode, purchase); //校验传输给后台进行校验
                        }
                    } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) { //待定购买
                        // Pending purchases are neither acknowledged nor consumed in this handler;
                        // only the listener hears of them.
                        logInfo("[onPurchasePending] responseCode: " + responseCode);
                        if (purchaseListener != null) {
                            purchaseListener.onPurchasePending(responseCode, purchase); //购买待定中
                        }
                    }
                }
            } else if (responseCode == BillingResponseCode.USER_CANCELED) {//用户取消购买
                if (purchaseListener != null) {
                    purchaseListener.onPurchaseCanceled();
                }
            } else {//购买异常
                logError("[onPurchaseFailed] responseCode: " + responseCode);
                // With auto-consume on, an already-owned error triggers a silent owned-purchase
                // query, which consumes the owned in-app item; the listener is still told of the
                // failure.
                if (responseCode == BillingResponseCode.ITEM_ALREADY_OWNED && BillingConfig.isAutoConsume()) {
                    queryPurchases(BillingClient.ProductType.INAPP, false); //重复购买
                }
                if (purchaseListener != null) {
                    purchaseListener.onPurchaseFailed(responseCode); //购买失败
                }
            }
        }
    }
}
