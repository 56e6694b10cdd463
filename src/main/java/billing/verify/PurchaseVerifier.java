/*
 * Runs purchase verification against a remote order service: verifyPurchase records an order,
 * keeps it in an in-memory map keyed by purchase token, and posts it through submitOrder. Each
 * reply goes to updateOrderState. A 200 ends the order and reports it to the VerifyListener. A 100
 * stores the requestToken the server returned and, while time remains, makes scheduleCheckOrder
 * run checkOrders 3000 ms later. checkOrders calls requestSignResult for each pending order, and
 * its replies go back to updateOrderState, so the loop ends only when an order gets a final code
 * or times out. init must run first, since it sets the context, the order store and the AppInfo
 * fields that every request body reads.
 */
package billing.verify;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import billing.app.AppInfo;
import billing.app.OrderStore;
import billing.crypto.RequestSigner;
import billing.device.AppVersionProvider;
import billing.device.AttributionIds;
import billing.net.ConfigRequest;
import billing.net.HttpCallback;
import billing.net.HttpCall;
import billing.net.HttpClient;
import billing.net.HttpResponse;
import billing.net.RequestDispatcher;
import billing.util.BillingUtils;
import billing.util.EasPropertiesBuilder;
import billing.util.BillingLog;
import billing.util.TaskScheduler;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Single shared instance, reached through getInstance; all order state lives in its instance
 * fields and its callbacks.
 */
public class PurchaseVerifier {
    /**
     * Orders whose purchaseCode differs from this value are skipped by checkOrders and ignored by
     * updateOrderState, so only matching orders are ever polled or finished. It is static and
     * public and starts at 0 until some caller sets it.
     */
    public static int expectedPurchaseCode;
    private static final PurchaseVerifier INSTANCE = new PurchaseVerifier();
    private Context context;
    private OrderStore orderStore;
    /**
     * The same formatter writes localTime in verifyPurchase and parses it back in
     * isWithinVerifyTime, so the two must keep one pattern.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'Z");
    private VerifyListener listener = null;
    /**
     * Pending orders keyed by purchaseToken. Created lazily in verifyPurchase, and each finished,
     * failed or timed-out order is removed from it.
     */
    private ConcurrentHashMap<String, PurchaseOrder> orders = null;
    /**
     * Guard that lets at most one delayed check be queued at a time. scheduleCheckOrder sets it
     * and checkOrders clears it.
     */
    private boolean checkingOrder = false;

    private PurchaseVerifier() {
    }

    /**
     * Runs on the scheduler after the delay. It sends a result request for every order that has
     * the expected purchaseCode and is still in state 100, and skips all others.
     */
    private void checkOrders() {
        log("[checkOrder] ");
        if (this.orders == null) {
            log("[checkOrder] orders == null");
            return;
        }
        // The map is a ConcurrentHashMap, so response callbacks that remove orders during this
        // loop do not throw ConcurrentModificationException.
        Iterator<Map.Entry<String, PurchaseOrder>> entryItr = this.orders.entrySet().iterator();
        while (entryItr.hasNext()) {
            Map.Entry<String, PurchaseOrder> entry = entryItr.next();
            PurchaseOrder order = this.orders.get(entry.getKey());
            if (order.purchaseCode != expectedPurchaseCode) {
                continue;
            }
            // State 100 means the server answered "pending". Orders with any other state are done
            // or not yet answered, and are left alone.
            if (order.responseState != 100) {
                continue;
            }
            log("[checkOrder] -> signResult - orderId: " + order.orderId);
            requestSignResult(order);

        }
        // Cleared only after all requests are sent, not after their replies. A reply that arrives
        // later and is still pending can therefore queue the next check.
        this.checkingOrder = false;
    }

    public static PurchaseVerifier getInstance() {
        return INSTANCE;
    }

    /**
     * Returns false once the time since the order's localTime, plus a 3000 ms margin, exceeds the
     * configured timeout. For example, with a 60000 ms timeout and 58000 ms elapsed, 58000 + 3000
     * = 61000 > 60000 gives false. The 3000 is the same span scheduleCheckOrder waits before the
     * next check.
     */
    private boolean isWithinVerifyTime(PurchaseOrder order) {
        try {
            Date date = dateFormat.parse(order.localTime);
            long timeLong = date.getTime();
            long current = System.currentTimeMillis();
            if (current - timeLong + 3000 > BillingConfig.getTimeoutMillis()) {
                return false;
            } else {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return true;
        }
    }

    private void log(String msg) {
        BillingLog.log("SDK_Example_VerifyHelper", msg);
    }

    /**
     * Saves the order under its purchase token only when the store has no record for that token
     * yet. It returns the store's result, and returns false when there is no store (before init),
     * when the token already exists, or on any exception.
     */
    private boolean storeIfAbsent(final PurchaseOrder order) {
        try {
            if (this.orderStore == null) {
                log("数据库操作对象为空");
                return false;
            }
            if (!this.orderStore.contains(order.getPurchaseToken())) {
                log("本地不存在此订单id，保存记录：" + order.getPurchaseToken());
                return this.orderStore.save(order.getPurchaseToken(), order.getOrderId(), order);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * First step for a new order. It builds the full JSON body from the order and the AppInfo
     * device fields, signs it, and posts it to the submit endpoint. The reply is handled through
     * updateOrderState or the error callbacks.
     */
    private void submitOrder(final PurchaseOrder order) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", order.orderId);
            json.put("packageName", order.packageName);
            json.put("purchaseTime", order.purchaseTime);
            json.put("purchaseToken", order.purchaseToken);
            // Non-in-app product types send their id under subscriptionId instead of productId.
            // requestSignResult uses the same split.
            if (BillingConfig.inAppType.equals(order.productType)){
                json.put("productId", order.productId);
            }else {
                json.put("subscriptionId", order.productId);
            }
            json.put("billingResponse", order.purchaseCode);
            json.put("localTime", order.localTime);
            json.put("expandInfo", order.expandInfo);

            json.put("appVersion", AppInfo.appVersion);
            json.put("sdkVersion", BillingConfig.getSdkVersion());
            json.put("price", order.price);
            json.put("priceAmountMicros", order.priceAmountMicros);
            json.put("priceCurrencyCode", order.priceCurrencyCode);
            json.put("platform", AppInfo.platform);
            json.put("gaid", AppInfo.gaid);
            json.put("appsflyerId", AppInfo.appsflyerId);

            // When auto-acknowledge is on and no adjustId is known yet, one is fetched and cached
            // into AppInfo before it goes into the body.
            if (BillingConfig.isAutoAcknowledge() && !AttributionIds.hasAdjustId()) {
                AppInfo.adjustId = AttributionIds.fetchAdjustId();
            }
            json.put("adjustId", AppInfo.adjustId);
            json.put("fineboostId", "");
            json.put("osv", AppInfo.osVersion);
            json.put("model", AppInfo.model);
            json.put("language", AppInfo.language);
            json.put("country", AppInfo.country);

            json.put("mmpCondition", order.mmpCondition);
            json.put("callbackConfig", order.callbackConfig);
            // Failure to build easProperties only drops that one key. The request is still sent.
            try {
                // 读取属性配置
                JSONObject easProperties = EasPropertiesBuilder.build(context);
                json.put("easProperties", easProperties.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            String body = json.toString();
            log("--- send request: " + body);

            // The plain body is passed through RequestSigner.sign, and only that result is sent,
            // wrapped under the single key "sign".
            String encodedBody = RequestSigner.sign(body);

            JSONObject signedRequest = new JSONObject();
            signedRequest.put("sign", encodedBody);

            String requestUrl = "https://iap.example/iap/purchase/google/submit";
            // Subscription orders go to the subscribe endpoint. Every other product type uses the
            // purchase endpoint.
            if (BillingConfig.subsType.equals(order.productType)) {
                requestUrl = "https://iap.example/iap/subscribe/google/submit";
            }

            log("[send] requestUrl==>" + requestUrl);
            HttpClient.post(requestUrl, signedRequest.toString(), new HttpCallback() {
                @Override
                public void onResponse(HttpResponse response) {
                    try {
                        // The response body is decoded as UTF-8 and passed through
                        // RequestSigner.decrypt before JSON parsing. Any failure in this block
                        // lands in the catch below with error 203.
                        String responseText = RequestSigner.decrypt(new String(response.body, "utf-8"));
                        log("[send] respContent==>" + responseText);
                        JSONObject respJson = new JSONObject(responseText);
                        int code = respJson.optInt("code");
                        String msg = "";
                        String token = order.purchaseToken;
                        String requestToken = order.getRequestToken();
                        int purchaseState = -1;

                        // In a 200 reply, data holds the final result. purchaseToken falls back to
                        // the local token, and purchaseState becomes 0 if absent, which
                        // updateOrderState treats as success.
                        if (code == 200) {
                            JSONObject data = respJson.optJSONObject("data");
                            if (data != null) {
                                token = data.optString("purchaseToken", token);
                                purchaseState = data.optInt("purchaseState");
                                // purchaseType defaults to 2 when the server omits it.
                                order.purchaseType = data.optInt("purchaseType", 2);
                                if (BillingConfig.inAppType.equals(order.productType)) {
                                    // If consumptionState is omitted for in-app items, it falls
                                    // back to 1 when auto-consume is on and 0 otherwise.
                                    int consumptionState = BillingConfig.isAutoConsume() ? 1 : 0;
                                    order.consumptionState = data.optInt("consumptionState", consumptionState);
                                } else {
                                    // 订阅
                                    long startTimeMillis = data.optLong("startTimeMillis");
                                    long expiryTimeMillis = data.optLong("expiryTimeMillis");
                                    long serverTimeMillis = data.optLong("serverTimeMillis");
                                    boolean autoRenewing = data.optBoolean("autoRenewing");
                                    order.startTimeMillis = startTimeMillis;
                                    order.expiryTimeMillis = expiryTimeMillis;
                                    order.serverTimeMillis = serverTimeMillis;
                                    order.autoRenewing = autoRenewing;
                                }
                            }
                        } else if (code == 100) {
                            // A 100 reply carries the requestToken as the plain data string. It is
                            // stored on the order only when non-empty, so the earlier token
                            // survives an empty one.
                            requestToken = respJson.optString("data");
                            if (requestToken != null && !TextUtils.isEmpty(requestToken)) {
                                order.setRequestToken(requestToken);
                                log("VERIFY requestToken order 地址：" + order.hashCode() + " requestToken:" + requestToken);
                            }
                        } else {
                            // Any other code keeps purchaseState at -1 and passes the code on, so
                            // updateOrderState removes the order and reports the error (or
                            // onVerifyFinish for 500).
                            msg = respJson.optString("msg");
                            log("[onResponse] code==>" + code + " , msg==>" + msg + ", next will check order again with google");
                        }

                        // The state update is keyed by the token, which may be the server-returned
                        // purchaseToken rather than the local one.
                        updateOrderState(token, code, purchaseState, requestToken);

                    } catch (Exception e) {
                        // Unparsable or undecryptable replies end verification for this order with
                        // error code 203.
                        e.printStackTrace();
                        orders.remove(order.purchaseToken);
                        log("订单结果处理异常 移除验证订单 orderid:" + order.orderId + " " + e.getMessage());
                        if (listener != null) {
                            listener.onVerifyError(203, order);
                        }
                    }

                }

                @Override
                public void onFailure(HttpCall call, IOException e) {
                    // Network failure ends verification for this order with error code 204. There
                    // is no retry from here.
                    e.printStackTrace();
                    log("[onFailure]: " + e.getMessage());
                    orders.remove(order.purchaseToken);
                    log("提交订单失败 移除验证订单 orderid:" + order.orderId);
                    if (listener != null) {
                        listener.onVerifyError(204, order);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Polling step for an order still in state 100. It sends the same body as submitOrder plus the
     * stored requestToken to the result endpoint, and feeds the reply to updateOrderState.
     */
    private void requestSignResult(final PurchaseOrder order) {
        if (order == null) {
            return;
        }
        String requestToken = order.getRequestToken();
        log("signResult requestToken order 地址：" + order.hashCode() + " requestToken:" + requestToken);
        // Without a requestToken, the result cannot be asked for, so the order is dropped with
        // error code 305 and no request is sent.
        if (requestToken == null) {
            orders.remove(order.purchaseToken);
            log("获取验证结果失败 requestToken is null 移除验证订单 orderid:" + order.orderId);
            log("[signResult] - requestToken is null");
            if (this.listener != null) {
                this.listener.onVerifyError(305, order);
            }
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("requestToken", requestToken);
            json.put("orderId", order.orderId);
            json.put("packageName", order.packageName);
            json.put("purchaseTime", order.purchaseTime);
            json.put("purchaseToken", order.purchaseToken);
            if (BillingConfig.inAppType.equals(order.productType)){
                json.put("productId", order.productId);
            }else {
                json.put("subscriptionId", order.productId);
            }
            json.put("billingResponse", order.purchaseCode);
            json.put("localTime", order.localTime);
            json.put("expandInfo", order.expandInfo);

            json.put("appVersion", AppInfo.appVersion);
            json.put("sdkVersion", BillingConfig.getSdkVersion());
            json.put("price", order.price);
            json.put("priceAmountMicros", order.priceAmountMicros);
            json.put("priceCurrencyCode", order.priceCurrencyCode);
            json.put("platform", AppInfo.platform);
            json.put("gaid", AppInfo.gaid);
            json.put("appsflyerId", AppInfo.appsflyerId);
            if (BillingConfig.isAutoAcknowledge() && !AttributionIds.hasAdjustId()) {
                AppInfo.adjustId = AttributionIds.fetchAdjustId();
            }
            json.put("adjustId", AppInfo.adjustId);
            json.put("fineboostId", "");
            json.put("osv", AppInfo.osVersion);
            json.put("model", AppInfo.model);
            json.put("language", AppInfo.language);
            json.put("country", AppInfo.country);

            json.put("mmpCondition", order.mmpCondition);
            json.put("callbackConfig", order.callbackConfig);
            try {
                // 读取属性配置
                JSONObject easProperties = EasPropertiesBuilder.build(context);
                json.put("easProperties", easProperties.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            String body = json.toString();
            log("--- [signResult] request: " + body);
            String encodedBody = RequestSigner.sign(body);

            JSONObject signedRequest = new JSONObject();
            signedRequest.put("sign", encodedBody);

            String requestUrl = "https://iap.example/iap/purchase/google/result";
            if (BillingConfig.subsType.equals(order.productType)) {
                requestUrl = "https://iap.example/iap/subscribe/google/result";
            }
            log("[signResult] requestUrl==>" + requestUrl);
            // Reply handling matches submitOrder, including error codes 203 and 204 for bad
            // replies and network failures.
            HttpClient.post(requestUrl, signedRequest.toString(), new HttpCallback() {
                @Override
                public void onResponse(HttpResponse response) {
                    try {
                        String responseText = RequestSigner.decrypt(new String(response.body, "utf-8"));
                        log("[signResult] respContent==>" + responseText);
                        JSONObject respJson = new JSONObject(responseText);
                        int code = respJson.optInt("code");
                        String msg = "";
                        // Starts from the order's current requestToken, so a reply without a new
                        // one keeps the old token for the next poll.
                        String requestTokenResult = order.getRequestToken();
                        String token = order.purchaseToken;
                        int purchaseState = -1;

                        if (code == 200) {
                            JSONObject data = respJson.optJSONObject("data");
                            if (data != null) {
                                token = data.optString("purchaseToken", token);
                                purchaseState = data.optInt("purchaseState");
                                order.purchaseType = data.optInt("purchaseType", 2);
                                if (BillingConfig.inAppType.equals(order.productType)) {
                                    int consumptionState = BillingConfig.isAutoConsume() ? 1 : 0;
                                    order.consumptionState = data.optInt("consumptionState", consumptionState);
                                } else {
                                    // 订阅
                                    long startTimeMillis = data.optLong("startTimeMillis");
                                    long expiryTimeMillis = data.optLong("expiryTimeMillis");
                                    long serverTimeMillis = data.optLong("serverTimeMillis");
                                    boolean autoRenewing = data.optBoolean("autoRenewing");
                                    order.startTimeMillis = startTimeMillis;
                                    order.expiryTimeMillis = expiryTimeMillis;
                                    order.serverTimeMillis = serverTimeMillis;
                                    order.autoRenewing = autoRenewing;
                                }
                            }
                        } else if (code == 100) {
                            // A new non-empty requestToken from a still-pending reply replaces the
                            // stored one before the next poll.
                            requestTokenResult = respJson.optString("data");
                            if (requestTokenResult != null && !TextUtils.isEmpty(requestTokenResult)) {
                                order.setRequestToken(requestTokenResult);
                                log("VERIFY signResult  requestToken order 地址：" + order.hashCode() + " requestToken:" + requestToken);
                            }
                        } else {
                            msg = respJson.optString("msg");
                            log("[onResponse] code==>" + code + " , msg==>" + msg + ", next will check order again with google");
                        }
                        // Code 100 again leads updateOrderState to schedule another check while
                        // time remains.
                        updateOrderState(token, code, purchaseState, requestTokenResult);

                    } catch (Exception e) {
                        e.printStackTrace();
                        orders.remove(order.purchaseToken);
                        log("订单结果处理异常 移除验证订单 orderid:" + order.orderId + " " + e.getMessage());
                        if (listener != null) {
                            listener.onVerifyError(203, order);
                        }
                    }

                }

                @Override
                public void onFailure(HttpCall call, IOException e) {
                    e.printStackTrace();
                    log("[onFailure]: " + e.getMessage());
                    orders.remove(order.purchaseToken);
                    log("订单结果获取失败 移除验证订单 orderid:" + order.orderId);
                    if (listener != null) {
                        listener.onVerifyError(204, order);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues one checkOrders run 3000 ms later. Calls made while one is queued or running return
     * at once, so several pending replies share one check.
     */
    private void scheduleCheckOrder() {
        if (this.checkingOrder) {
            log("[startCheckOrder] onCheckingOrder is true, return");
            return;
        }
        this.checkingOrder = true;
        log("[startCheckOrder]");
        TaskScheduler.getInstance().schedule(new Runnable() {
            public void run() {
                log("[scheduleTask] to checkOrder -->");
                PurchaseVerifier.this.checkOrders();
            }
        }, 3000);
    }

    /**
     * Central state machine for a reply. It merges the reply into the stored order, persists final
     * states, and then chooses among: report success or failure, schedule another poll, or time
     * out. Orders with another purchaseCode, or with a token mismatch, are left unchanged.
     */
    private void updateOrderState(String purchaseToken, int responseState, int purchaseState, String requestToken) {
        log("[updateOrderState] purchaseToken: " + purchaseToken + "; responseState: " + responseState + "; purchaseState: " + purchaseState + " requestToken:" + requestToken);
        if (this.orders == null) {
            log("[updateOrderState] orders == null");
            return;
        }
        // The lookup uses the token passed in, so the stored order must be keyed by that same
        // value.
        PurchaseOrder orderInfo = this.orders.get(purchaseToken);
        if (orderInfo.purchaseCode != expectedPurchaseCode) {
            return;
        }
        if (!purchaseToken.equals(orderInfo.purchaseToken)) {
            return;
        }
        // An empty requestToken never overwrites a stored one.
        if (!TextUtils.isEmpty(requestToken)) {
            orderInfo.requestToken = requestToken;
        }
        orderInfo.responseState = responseState;
        // purchaseState stays -1 while replies are pending, since pending replies pass -1. So this
        // is true until the first final reply, and the first final purchaseState is the one kept.
        boolean hasNotChecked = orderInfo.purchaseState == -1;
        if (hasNotChecked) {
            orderInfo.purchaseState = purchaseState;
        }
        orderInfo.updateTime = System.currentTimeMillis();
        // Only non-pending states are written to the store. While pending, the map alone holds the
        // updated order.
        if (orderInfo.responseState != 100) {
            try {
                if (orderStore.update(orderInfo.getPurchaseToken(), orderInfo)) {
                    log("[updateOrderState] 验证完成，更新验证状态成功 state：" + responseState + " purchaseState:" + purchaseState);
                } else {
                    log("[updateOrderState] 验证完成，更新验证状态失败 state：" + responseState + " purchaseState:" + purchaseState);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            log("[updateOrderState] 验证中 state" + responseState + " purchaseState:" + purchaseState + " orderId:" + orderInfo.orderId + orderInfo.orderId);
        }
        // A 200 is reported only when this call set the first purchaseState. purchaseState 0 goes
        // to onVerifyFinish, and any other value to onVerifyError with code 200.
        if (orderInfo.responseState == 200) {
            if (hasNotChecked) {
                if (purchaseState == 0) {
                    orders.remove(orderInfo.purchaseToken);
                    log("[updateOrderState] onVerifyFinish移除当前订单对象 - 验证成功，结果成功：" + orderInfo.responseState + " orderid:" + orderInfo.orderId);
                    log("[updateOrderState] onVerifyFinish - " + orderInfo.orderId);
                    if (this.listener != null) {
                        this.listener.onVerifyFinish(orderInfo);
                    }
                } else {
                    orders.remove(orderInfo.purchaseToken);
                    log("[updateOrderState] onVerifyError移除当前订单对象 - 验证成功，结果失败" + orderInfo.responseState + " orderid:" + orderInfo.orderId);
                    log("[updateOrderState] onVerifyError" + " - " + orderInfo.orderId);
                    if (this.listener != null) {
                        this.listener.onVerifyError(orderInfo.responseState, orderInfo);
                    }
                }
            } else {
                log("[updateOrderState] hasNotChecked: " + hasNotChecked + " or mVerifyPurchaseListener == null");
            }
        } else if (orderInfo.responseState == 100) {
            // Pending orders are polled again only while isWithinVerifyTime holds and no final
            // purchaseState has been recorded yet.
            boolean withinTimeout = this.isWithinVerifyTime(orderInfo);
            log("[updateOrderState] hasNotChecked: " + hasNotChecked + "; maxVerifyTime= " + BillingConfig.getTimeoutMillis() + "; isNotMax= " + withinTimeout);
            if (hasNotChecked) {
                // try to get order later
                if (withinTimeout) {
                    this.scheduleCheckOrder();
                } else {
                    log("[updateOrderState] verify purchase time out, finish verify action!");
                    // On timeout, the order is marked state 200 with purchaseState 2, and
                    // auto-consumed in-app items also get consumptionState 1. It is then removed
                    // and passed to onVerifyFinish, not onVerifyError.
                    orderInfo.responseState = 200;
                    orderInfo.purchaseState = 2;
                    if (BillingConfig.inAppType.equals(orderInfo.productType) && BillingConfig.isAutoConsume()){
                        orderInfo.consumptionState = 1;
                    }
                    orders.remove(orderInfo.purchaseToken);
                    log("[updateOrderState] onVerifyError移除当前订单对象 - 超时时伪验证" + orderInfo.responseState + " orderid:" + orderInfo.orderId);
                    if (this.listener != null) {
                        this.listener.onVerifyFinish(orderInfo);
                    }
                }
            }
        } else if (orderInfo.responseState == 500) {
            // A 500 reply also removes the order and reports it through onVerifyFinish, with
            // responseState still 500.
            orders.remove(orderInfo.purchaseToken);
            log("[updateOrderState] onVerifyError移除当前订单对象 - 验证失败，服务器错误" + orderInfo.responseState + " orderid:" + orderInfo.orderId);
            if (this.listener != null) {
                this.listener.onVerifyFinish(orderInfo);
            }
        } else {
            // Every other code removes the order and reports that code through onVerifyError.
            orders.remove(orderInfo.purchaseToken);
            log("[updateOrderState] onVerifyError移除当前订单对象 - 验证失败，服务器其他错误" + orderInfo.responseState + " orderid:" + orderInfo.orderId);
            if (this.listener != null) {
                this.listener.onVerifyError(orderInfo.responseState, orderInfo);
            }
        }
    }
    /**************************** public method ***************************************/


    public void init(Context context) {
        // The context is kept for building easProperties in every later request.
        this.context = context;

        AppInfo.platform = "1";
        AppInfo.language = Locale.getDefault().getLanguage();
        AppInfo.country = Locale.getDefault().getCountry();
        AppInfo.osVersion = Build.VERSION.RELEASE;
        AppInfo.model = Build.MODEL;

        // packageName and appVersion set here are copied into each order and request body, so init
        // must precede verifyPurchase.
        AppInfo.packageName = context.getPackageName();
        AppInfo.appVersion = AppVersionProvider.getAppVersion(context);

        if (BillingConfig.isLoggingEnabled()) {
            AppInfo.appsflyerId = AttributionIds.getAppsflyerId(context);
        }

        // Until this runs, storeIfAbsent saves nothing and returns false.
        this.orderStore = OrderStore.create(context);

        // The gaid is fetched asynchronously when sandbox is enabled, so requests sent before the
        // callback fires carry whatever AppInfo.gaid held before.
        if (BillingConfig.isSandboxEnabled()) {
            try {
                BillingUtils.fetchGaid(context.getApplicationContext(), new BillingUtils.GaidCallback() {
                    @Override
                    public void onGaidFetched(String gaid) {
                        AppInfo.gaid = gaid;
                    }
                });
            } catch (Exception e) {
                log(e.getLocalizedMessage());
            }
        }

        // Attribution ids are set up only when auto-acknowledge is on. submitOrder and
        // requestSignResult read them under the same condition.
        if (BillingConfig.isAutoAcknowledge()) {
            AttributionIds.init();
        }

        // Verifier体系
        PurchaseRetryVerifier.getInstance().init(context);

        // 请求调控配置
        ConfigRequest configRequest = new ConfigRequest(7, BillingConfig.getSdkVersion());
        // Sends one ConfigRequest built from the value 7 and the SDK version, with the package
        // name, through RequestDispatcher.
        List<ConfigRequest> list = new ArrayList<>();
        list.add(configRequest);
        RequestDispatcher.dispatch(context, AppInfo.packageName, list);
    }

    public void setVerifyListener(VerifyListener listener) {
        this.listener = listener;
    }

    /**
     * Entry point for one purchase. It builds a PurchaseOrder with state taken from the arguments
     * and the clock, saves it if its token is new, registers it in the pending map, and submits
     * it. Results arrive later through the VerifyListener.
     */
    public void verifyPurchase(int purchaseCode, String productType, String productId, String price, long priceAmountMicros, String priceCurrencyCode, String purchaseToken, String orderId, long purchaseTime, String signature, String payload, Map mmpCondition, Map callbackConfig) {
        log("[verifyPurchase] 发起订单验证purchaseCode: " + purchaseCode);
        // An empty map is replaced as well as a null one. This only happens when no orders are
        // pending, so no pending order is lost.
        if (this.orders == null || this.orders.size() == 0) {
            this.orders = new ConcurrentHashMap<>();
        }
        log("[verifyPurchase] 发起订单验证 订单列表数量 " + orders.size());
        final PurchaseOrder orderInfo = new PurchaseOrder();
        if (mmpCondition != null) {
            try {
                // The two maps are stored as JSON text. Conversion errors leave the field at its
                // default and do not stop the order.
                orderInfo.mmpCondition = new JSONObject(mmpCondition).toString();
            } catch (Exception e) {
            }
        }
        log("send order mmpCondition：" + orderInfo.mmpCondition);
        if (callbackConfig != null) {
            try {
                orderInfo.callbackConfig = new JSONObject(callbackConfig).toString();
            } catch (Exception e) {
            }
        }
        log("send order callbackConfig：" + orderInfo.callbackConfig);
        orderInfo.productType = productType;
        orderInfo.signature = signature;
        orderInfo.price = price;
        orderInfo.priceAmountMicros = priceAmountMicros;
        orderInfo.priceCurrencyCode = priceCurrencyCode;
        orderInfo.productId = productId;
        orderInfo.orderId = orderId;
        orderInfo.packageName = AppInfo.packageName;
        orderInfo.purchaseTime = purchaseTime;
        orderInfo.purchaseToken = purchaseToken;
        orderInfo.purchaseCode = purchaseCode;
        orderInfo.localTime = this.dateFormat.format(new Date());
        orderInfo.consumptionState = BillingConfig.isAutoConsume() ? 1 : 0;
        // Only the first 50 characters of the payload are kept. For example, an 80-character
        // payload keeps characters 0 to 49, and an empty or null payload leaves expandInfo unset.
        if (!TextUtils.isEmpty(payload)) {
            if (payload.length() > 50) {
                orderInfo.expandInfo = payload.substring(0, 50);
            } else {
                orderInfo.expandInfo = payload;
            }
        }
        // The store result is ignored, so a token already stored is still registered and submitted
        // again.
        this.storeIfAbsent(orderInfo);
        // A second call with the same purchase token replaces the earlier map entry.
        this.orders.put(orderInfo.purchaseToken, orderInfo);
        log("send order 地址：" + orderInfo.hashCode());
        this.submitOrder(orderInfo);
    }

    /**
     * Callbacks for final outcomes. onVerifyError codes are 203 (bad reply), 204 (network
     * failure), 305 (no requestToken) or the server's response code.
     */
    public interface VerifyListener {
        void onVerifyFinish(PurchaseOrder orderInfo);

        void onVerifyError(int errorCode, PurchaseOrder orderInfo);
    }
}
