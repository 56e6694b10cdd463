/*
 * Sends purchases to a verification server and reports each result to one listener. createOrder
 * builds a PurchaseOrder, keeps it in a map keyed by purchase token and posts it through
 * submitOrder; every answer goes to updateOrderState, which finishes the order, reports an error,
 * or for a pending code 100 schedules checkOrders to ask queryOrderResult again three seconds
 * later, until the timeout. A Timer started by init also replays the oldest order OrderStore holds
 * without a state, one at a time, guarded by verifyIdle. init must run first, since the store and
 * context come from it.
 */
package billing.verify;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import billing.app.AppInfo;
import billing.app.OrderStore;
import billing.device.AttributionIds;
import billing.crypto.RequestSigner;
import billing.net.HttpCall;
import billing.net.HttpCallback;
import billing.net.HttpClient;
import billing.net.HttpResponse;
import billing.util.EasPropertiesBuilder;
import billing.util.BillingLog;
import billing.util.TaskScheduler;

public class PurchaseRetryVerifier {

    /**
     * One shared value: verifyPurchase passes it as the order's code, and checkOrders and
     * updateOrderState skip any order whose purchaseCode differs from it at that moment.
     */
    public static int purchaseCode;
    private static final PurchaseRetryVerifier instance = new PurchaseRetryVerifier();
    /**
     * Second precision with a literal Z followed by the numeric zone offset; localTime is written
     * and parsed back with this same pattern, so isNotExpired depends on both matching.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'Z");
    /**
     * One listener serves every order, and sendNextUnverified replaces it with its own.
     */
    private VerifyListener listener = null;
    /**
     * Orders awaiting an answer, keyed by purchase token; null until the first createOrder, and
     * each final answer or failure removes its entry.
     */
    private ConcurrentHashMap<String, PurchaseOrder> orders = null;
    private Context appContext;
    /**
     * Created by init; final states are written through it and the timer reads unfinished rows
     * from it.
     */
    OrderStore orderStore = null;
    /**
     * Non-null only while the replay loop runs; sendNextUnverified cancels and clears it when no
     * stored order is left, so startTimer can create a new one.
     */
    private Timer timer = null;
    /**
     * True when no replayed order is in flight; static and volatile because the Timer thread sets
     * it false while listener callbacks on other threads set it back.
     */
    private static volatile boolean verifyIdle = true;


    private PurchaseRetryVerifier() {
    }

    public static PurchaseRetryVerifier getInstance() {
        return instance;
    }

    /**
     * Opens the store before starting the timer, whose first run a second later reads from it; a
     * second init replaces store and context but starts no second timer.
     */
    public void init(Context context) {
        orderStore = OrderStore.create(context);
        appContext = context;
        startTimer();
    }

    /**
     * Replays come through here with the shared purchaseCode, so they pass the purchaseCode checks
     * later as long as that value is unchanged.
     */
    public void verifyPurchase(String skuType, String productId, String price, long priceAmountMicros,
                               String priceCurrencyCode, String purchaseOrderId, String purchaseToken, long purchaseTime, String expandInfo, String mmpCondition, String callbackConfig, String signature) {
        createOrder(purchaseCode, skuType, productId, price, priceAmountMicros, priceCurrencyCode, purchaseOrderId, purchaseToken, purchaseTime, expandInfo, mmpCondition, callbackConfig, signature);
    }

    /**
     * Copies every argument onto a new order without null checks; localTime records when
     * verification began, and isNotExpired measures the timeout from it.
     */
    public void createOrder(int billingCode, String skuType, String productId, String price, long priceAmountMicros,
                            String priceCurrencyCode, String purchaseOrderId, String purchaseToken, long purchaseTime, String expandInfo, String mmpCondition, String callbackConfig, String signature) {
        log("[verifyPurchase] 发起订单验证purchaseCode: " + billingCode);
        // An empty map is replaced by a new one as well as a missing one.
        if (orders == null || orders.size() == 0) {
            orders = new ConcurrentHashMap<>();
        }
        log("[verifyPurchase] 发起订单验证 订单列表数量 " + orders.size());
        PurchaseOrder order = new PurchaseOrder();
        order.productType = skuType;
        order.price = price;
        order.priceAmountMicros = priceAmountMicros;
        order.priceCurrencyCode = priceCurrencyCode;
        order.productId = productId;
        order.orderId = purchaseOrderId;
        order.packageName = AppInfo.packageName;
        order.purchaseTime = purchaseTime;
        order.purchaseToken = purchaseToken;
        order.purchaseCode = billingCode;
        order.localTime = timeFormat.format(new Date());
        // Starts as consumed (1) when auto-consume is on; a 200 answer for an in-app product may
        // overwrite it.
        order.consumptionState = BillingConfig.isAutoConsume() ? 1 : 0;
        order.mmpCondition = mmpCondition;
        order.callbackConfig = callbackConfig;
        order.signature = signature;
        // 当expandInfo长度大于50时，截取前50位
        if (!TextUtils.isEmpty(expandInfo)) {
            // Example: an 80-character expandInfo keeps its first 50 characters; null or empty
            // input leaves order.expandInfo null.
            if (expandInfo.length() > 50) {
                order.expandInfo = expandInfo.substring(0, 50);
            } else {
                order.expandInfo = expandInfo;
            }
        }
        // Keyed by purchase token, so a second order with the same token replaces the first in the
        // map, and answers are then applied to the newer object.
        orders.put(order.purchaseToken, order);
        submitOrder(order);
    }

    public void setVerifyListener(VerifyListener purchaseVerifyListener) {
        listener = purchaseVerifyListener;
    }

    public interface VerifyListener {
        void onVerifyFinish(PurchaseOrder purchaseOrder);

        void onVerifyError(int errorCode, PurchaseOrder purchaseOrder);
    }

    /**
     * Counts an order as expired 3 seconds before the timeout: with 30000 ms, an order 28000 ms
     * old gives 28000 + 3000 = 31000 > 30000, so false. localTime drops milliseconds, so the
     * measured age can be up to 999 ms more than the real one. A localTime that cannot be parsed
     * leaves the result true.
     */
    private boolean isNotExpired(PurchaseOrder purchaseOrder) {
        boolean isNotExpired = true;
        // 检查订单是否过期
        try {
            long localTime = timeFormat.parse(purchaseOrder.localTime).getTime();
            long currTime = System.currentTimeMillis();
            isNotExpired = currTime - localTime + 3000 > BillingConfig.getTimeoutMillis() ? false : true;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isNotExpired;
    }

    /**
     * Builds the order's JSON, wraps its encoded text as the single sign field and posts it; the
     * answer is decoded, parsed, and its code, token, purchase state and request token go to
     * updateOrderState.
     */
    private void submitOrder(final PurchaseOrder order) {
        try {
            JSONObject contentJson = new JSONObject();
            contentJson.put("orderId", order.orderId);
            contentJson.put("packageName", order.packageName);
            contentJson.put("purchaseTime", order.purchaseTime);
            contentJson.put("purchaseToken", order.purchaseToken);
            // 商品类型
            if (BillingConfig.inAppType.equals(order.productType)) {
                contentJson.put("productId", order.productId);
            } else {
                contentJson.put("subscriptionId", order.productId);
            }
            contentJson.put("billingResponse", order.purchaseCode);
            contentJson.put("localTime", order.localTime);
            contentJson.put("expandInfo", order.expandInfo);
            contentJson.put("appVersion", AppInfo.appVersion);
            contentJson.put("sdkVersion", BillingConfig.getSdkVersion());
            contentJson.put("price", order.price);
            contentJson.put("priceAmountMicros", order.priceAmountMicros);
            contentJson.put("priceCurrencyCode", order.priceCurrencyCode);
            contentJson.put("mmpCondition", order.mmpCondition);
            contentJson.put("callbackConfig", order.callbackConfig);
            try {
                // When easProperties cannot be built the error is printed, the key left out, and
                // the request still goes out.
                contentJson.put("easProperties", EasPropertiesBuilder.build(appContext).toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            contentJson.put("platform", AppInfo.platform);
            contentJson.put("gaid", AppInfo.gaid);
            contentJson.put("appsflyerId", AppInfo.appsflyerId);
            // The Adjust id is fetched again only when auto-acknowledge is on and none is cached;
            // otherwise the cached value is sent as it is.
            if (BillingConfig.isAutoAcknowledge()){
                if (!AttributionIds.hasAdjustId()) {
                    AppInfo.adjustId = AttributionIds.fetchAdjustId();
                }
            }
            contentJson.put("adjustId", AppInfo.adjustId);
            contentJson.put("fineboostId", "");
            contentJson.put("osv", AppInfo.osVersion);
            contentJson.put("model", AppInfo.model);
            contentJson.put("language", AppInfo.language);
            contentJson.put("country", AppInfo.country);
            String body = contentJson.toString();
            log("--- send request: " + body);
            // 数据签名
            String encodedBody = RequestSigner.sign(body);
            JSONObject signRequest = new JSONObject();
            signRequest.put("sign", encodedBody);
            String requestUrl = "https://xt.vendor.example/iap/purchase/google/submit";
            // Only subsType selects the subscription endpoint; any other product type, null
            // included, posts to the purchase endpoint.
            if (BillingConfig.subsType.equals(order.productType)) {
                requestUrl = "https://xt.vendor.example/iap/subscribe/google/submit";
            }
            log("[send] requestUrl==>" + requestUrl);
            HttpClient.post(requestUrl, signRequest.toString(), new HttpCallback() {
                @Override
                public void onResponse(HttpResponse response) {
                    try {
                        // The body is read as UTF-8, then Base64-decoded; a body that is not
                        // Base64 or not JSON throws and ends in the catch below as error 203.
                        String signedBody = new String(response.body, "utf-8");
                        String respContent = RequestSigner.decrypt(signedBody);
                        log("[send] respContent==>" + respContent);
                        JSONObject json = new JSONObject(respContent);
                        // optInt gives 0 for a missing or non-numeric code, which takes the else
                        // branch and reaches updateOrderState as error code 0.
                        int code = json.optInt("code");
                        String requestToken = order.getRequestToken();
                        String purchaseToken = order.purchaseToken;
                        String msg = null;
                        // Stays -1 unless a 200 answer carries data, so pending and failed answers
                        // leave the order counted as unchecked.
                        int purchaseState = -1;
                        if (code == 200) {
                            JSONObject objData = json.optJSONObject("data");
                            if (objData != null) {
                                // When data names a token, updateOrderState looks the order up by
                                // that token instead of the order's own.
                                purchaseToken = objData.optString("purchaseToken", purchaseToken);
                                purchaseState = objData.optInt("purchaseState");
                                // purchaseType falls back to 2 when data has none.
                                order.purchaseType = objData.optInt("purchaseType", 2);
                                // 商品类型
                                if (BillingConfig.inAppType.equals(order.productType)) {
                                    // A missing consumptionState falls back to the auto-consume
                                    // setting, 1 or 0, the same value createOrder set.
                                    order.consumptionState = objData.optInt("consumptionState", BillingConfig.isAutoConsume() ? 1 : 0);
                                } else {
                                    // Subscription answers carry the period times in milliseconds
                                    // and the renewal flag; missing ones read as 0 or false.
                                    long startTimeMillis = objData.optLong("startTimeMillis");
                                    long expiryTimeMillis = objData.optLong("expiryTimeMillis");
                                    long serverTimeMillis = objData.optLong("serverTimeMillis");
                                    boolean autoRenewing = objData.optBoolean("autoRenewing");
                                    order.startTimeMillis = startTimeMillis;
                                    order.expiryTimeMillis = expiryTimeMillis;
                                    order.serverTimeMillis = serverTimeMillis;
                                    order.autoRenewing = autoRenewing;
                                }
                            }
                        } else if (code == 100) {
                            // Code 100 means pending: data holds the request token that
                            // queryOrderResult must send, and an empty one is not stored.
                            requestToken = json.optString("data");
                            if (requestToken != null && !TextUtils.isEmpty(requestToken)) {
                                order.setRequestToken(requestToken);
                                log("VERIFY requestToken order 地址：" + order.hashCode() + " requestToken:" + requestToken);
                            }
                        } else {
                            msg = json.optString("msg");
                            log("[onResponse] code==>" + code + " , msg==>" + msg + ", next will check order again with google");
                        }
                        // Runs for every parsed answer, pending and errors included; it decides
                        // whether the order finishes, keeps polling or fails.
                        updateOrderState(purchaseToken, code, purchaseState, requestToken);
                    } catch (Exception e) {
                        // A failure while reading the answer drops the order from the map and
                        // reports 203; any stored row keeps its state.
                        e.printStackTrace();
                        orders.remove(order.purchaseToken);
                        log("订单结果处理异常 移除验证订单 orderid:" + order.orderId + " " + e.getMessage());
                        if (listener != null) {
                            listener.onVerifyError(203, order);
                        }
                    }
                }

                @Override
                public void onFailure(HttpCall httpCall, IOException ex) {
                    // A network failure drops the order from the map and reports 204; any stored
                    // row keeps its NULL state, which the replay timer picks up.
                    ex.printStackTrace();
                    log("[onFailure]: " + ex.getMessage());
                    orders.remove(order.purchaseToken);
                    log("提交订单失败 移除验证订单 orderid:" + order.orderId);
                    if (listener != null) {
                        // 当前order验证失败
                        listener.onVerifyError(204, order);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set while a check is scheduled, so several pending answers in a row schedule one check;
     * checkOrders clears it after walking the map.
     */
    private boolean checkingOrder = false;

    /**
     * Defers the check 3000 ms on the TaskScheduler thread, so the result requests are built there
     * while answers arrive on the main thread.
     */
    private void startCheckOrder() {
        if (checkingOrder) {
            log("[startCheckOrder] onCheckingOrder is true, return");
            return;
        }
        checkingOrder = true;
        log("[startCheckOrder]");
        TaskScheduler.getInstance().schedule(new Runnable() {
            @Override
            public void run() {
               log("[scheduleTask] to checkOrder -->");
               checkOrders();
            }
        }, 3000);
    }

    private void checkOrders() {
        log("[checkOrder] ");
        if (orders == null) {
            log("[checkOrder] orders == null");
            return;
        }
        // A ConcurrentHashMap iterator throws no ConcurrentModificationException when answers
        // remove orders during the walk.
        Iterator<Map.Entry<String, PurchaseOrder>> iterator = orders.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, PurchaseOrder> mapEntry = iterator.next();
            PurchaseOrder purchaseOrder = orders.get(mapEntry.getKey());
            // Orders of another purchaseCode, and orders not pending (responseState other than
            // 100), are left alone.
            if (purchaseOrder.purchaseCode != purchaseCode) {
                continue;
            }
            if (purchaseOrder.responseState != 100) {
                continue;
            }
            log("[checkOrder] -> signResult - orderId: " + purchaseOrder.orderId);
            // Each pending order gets its own result request, and the answers arrive
            // independently.
            queryOrderResult(purchaseOrder);
        }
        checkingOrder = false;
    }

    /**
     * Asks the result endpoint about a pending order, sending its request token along with the
     * same order and device fields as submitOrder; the answer is handled like submitOrder's, so a
     * further 100 keeps the polling going.
     */
    private void queryOrderResult(final PurchaseOrder order) {
        if (order == null) {
            return;
        }
        final String requestToken = order.getRequestToken();
        log("signResult requestToken order 地址：" + order.hashCode() + " requestToken:" + requestToken);
        // Without a request token the server cannot be asked, so the order is dropped and reported
        // as error 305.
        if (requestToken == null) {
            orders.remove(order.purchaseToken);
            log("获取验证结果失败 requestToken is null 移除验证订单 orderid:" + order.orderId);
            log("[signResult] - requestToken is null");
            if (listener != null) {
                listener.onVerifyError(305, order);
            }
            return;
        }
        try {
            JSONObject contentJson = new JSONObject();
            contentJson.put("requestToken", requestToken);
            contentJson.put("orderId", order.orderId);
            contentJson.put("packageName", order.packageName);
            contentJson.put("purchaseTime", order.purchaseTime);
            contentJson.put("purchaseToken", order.purchaseToken);
            if (BillingConfig.inAppType.equals(order.productType)) {
                contentJson.put("productId", order.productId);
            } else {
                contentJson.put("subscriptionId", order.productId);
            }
            contentJson.put("billingResponse", order.purchaseCode);
            contentJson.put("localTime", order.localTime);
            contentJson.put("expandInfo", order.expandInfo);
            contentJson.put("appVersion", AppInfo.appVersion);
            contentJson.put("sdkVersion", BillingConfig.getSdkVersion());
            contentJson.put("price", order.price);
            contentJson.put("priceAmountMicros", order.priceAmountMicros);
            contentJson.put("priceCurrencyCode", order.priceCurrencyCode);
            contentJson.put("platform", AppInfo.platform);
            contentJson.put("gaid", AppInfo.gaid);
            contentJson.put("appsflyerId", AppInfo.appsflyerId);
            if (BillingConfig.isAutoAcknowledge()){
                if (!AttributionIds.hasAdjustId()) {
                    AppInfo.adjustId = AttributionIds.fetchAdjustId();
                }
            }
            contentJson.put("adjustId", AppInfo.adjustId);
            contentJson.put("fineboostId", "");
            contentJson.put("osv", AppInfo.osVersion);
            contentJson.put("model", AppInfo.model);
            contentJson.put("language", AppInfo.language);
            contentJson.put("country", AppInfo.country);
            contentJson.put("mmpCondition", order.mmpCondition);
            contentJson.put("callbackConfig", order.callbackConfig);
            try {
                contentJson.put("easProperties", EasPropertiesBuilder.build(appContext).toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            String body = contentJson.toString();
            log("--- [signResult] request: " + body);
            String encodedBody = RequestSigner.sign(body);
            JSONObject signRequest = new JSONObject();
            signRequest.put("sign", encodedBody);
            String requestUrl = "https://xt.vendor.example/iap/purchase/google/result";
            if (BillingConfig.subsType.equals(order.productType)) {
                requestUrl = "https://xt.vendor.example/iap/subscribe/google/result";
            }
            log("[signResult] requestUrl==>" + requestUrl);
            HttpClient.post(requestUrl, signRequest.toString(), new HttpCallback() {
                @Override
                public void onResponse(HttpResponse response) {
                    try {
                        String signedBody = new String(response.body, "utf-8");
                        String respContent = RequestSigner.decrypt(signedBody);
                        log("[signResult] respContent==>" + respContent);
                        JSONObject json = new JSONObject(respContent);
                        int code = json.optInt("code");
                        // Starts from the current token; a new one from a 100 answer replaces it
                        // on the order.
                        String newRequestToken = order.getRequestToken();
                        String purchaseToken = order.purchaseToken;
                        String msg = null;
                        int purchaseState = -1;
                        if (code == 200) {
                            JSONObject objData = json.optJSONObject("data");
                            if (objData != null) {
                                purchaseToken = objData.optString("purchaseToken", purchaseToken);
                                purchaseState = objData.optInt("purchaseState");
                                order.purchaseType = objData.optInt("purchaseType", 2);
                                // 商品类型
                                if (BillingConfig.inAppType.equals(order.productType)) {
                                    order.consumptionState = objData.optInt("consumptionState", BillingConfig.isAutoConsume() ? 1 : 0);
                                } else {
                                    long startTimeMillis = objData.optLong("startTimeMillis");
                                    long expiryTimeMillis = objData.optLong("expiryTimeMillis");
                                    long serverTimeMillis = objData.optLong("serverTimeMillis");
                                    boolean autoRenewing = objData.optBoolean("autoRenewing");
                                    order.startTimeMillis = startTimeMillis;
                                    order.expiryTimeMillis = expiryTimeMillis;
                                    order.serverTimeMillis = serverTimeMillis;
                                    order.autoRenewing = autoRenewing;
                                }
                            }
                        } else if (code == 100) {
                            newRequestToken = json.optString("data");
                            if (newRequestToken != null && !TextUtils.isEmpty(newRequestToken)) {
                                order.setRequestToken(newRequestToken);
                                log("VERIFY signResult  requestToken order 地址：" + order.hashCode() + " requestToken:" + requestToken);
                            }
                        } else {
                            msg = json.optString("msg");
                            log("[onResponse] code==>" + code + " , msg==>" + msg + ", next will check order again with google");
                        }
                        updateOrderState(purchaseToken, code, purchaseState, newRequestToken);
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
                public void onFailure(HttpCall httpCall, IOException ex) {
                    ex.printStackTrace();
                    log("[onFailure]: " + ex.getMessage());
                    orders.remove(order.purchaseToken);
                    log("订单结果获取失败 移除验证订单 orderid:" + order.orderId);
                    if (listener != null) {
                        // 当前order验证失败
                        listener.onVerifyError(204, order);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies one server answer to the order with this token. A code other than 100 is written to
     * OrderStore as the row's state. Then 200 finishes the order, as success when purchaseState is
     * 0 and as an error otherwise; 100 schedules another check or, past the timeout, finishes it
     * as verified with purchaseState 2; 500 removes it through onVerifyFinish; any other code
     * removes it through onVerifyError.
     */
    private void updateOrderState(String purchaseToken, int responseState, int purchaseState, String requestToken) {
        log("[updateOrderState] purchaseToken: " + purchaseToken + "; responseState: " + responseState
                + "; purchaseState: " + purchaseState +" requestToken:"+requestToken);
        if (orders == null) {
            log("[updateOrderState] orders == null");
            return;
        }
        PurchaseOrder order = orders.get(purchaseToken);
        // Answers for an order of another purchaseCode, or whose own token differs from the key,
        // change nothing.
        if (order.purchaseCode != purchaseCode || !purchaseToken.equals(order.purchaseToken)) {
            return;
        }
        // An empty token never replaces one already held, so a 200 answer keeps the token an
        // earlier 100 gave.
        if (!TextUtils.isEmpty(requestToken)){
            order.requestToken = requestToken;
        }

        order.responseState = responseState;

        // purchaseState leaves -1 only once: the first answer with data sets it and later answers
        // leave it. A 100 answer passes -1, so after it the order still counts as unchecked.
        boolean hasNotChecked = order.purchaseState == -1;
        if (hasNotChecked) {
            order.purchaseState = purchaseState;
        }
        order.updateTime = System.currentTimeMillis();
        // Only answers that are not pending reach the store; their code becomes the row's state,
        // so getUnverifiedOrder stops returning that row, while a pending order keeps NULL.
        if (order.responseState != 100) {
            try {
                boolean result = orderStore.updateOrder(order.getResponseState(), order);
                if (result) {
                    log("[updateOrderState] 验证完成，更新验证状态成功 state：" + responseState + " purchaseState:" + purchaseState);
                } else {
                    log("[updateOrderState] 验证完成，更新验证状态失败 state：" + responseState + " purchaseState:" + purchaseState);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            log("[updateOrderState] 验证中 state" + responseState + " purchaseState:" + purchaseState + " orderId:" + order.orderId + order.orderId);
        }
        // Example: code 200 with purchaseState 0 in data removes the order and calls
        // onVerifyFinish; code 200 without data keeps purchaseState -1 and ends in
        // onVerifyError(200). A 200 for an order already checked changes nothing more.
        if (order.responseState == 200) {
            // 验证完成
            if (hasNotChecked) {
                if (purchaseState == 0) {
                    orders.remove(order.purchaseToken);
                    log("[updateOrderState] onVerifyFinish移除当前订单对象 - 验证成功，结果成功：" + order.responseState+" orderid:" + order.orderId);
                    log("[updateOrderState] onVerifyFinish - " + order.orderId);
                    if (listener != null) {
                        listener.onVerifyFinish(order);
                    }
                } else {
                    orders.remove(order.purchaseToken);
                    log("[updateOrderState] onVerifyError移除当前订单对象 - 验证成功，结果失败" + order.responseState+" orderid:" + order.orderId);
                    log("[updateOrderState] onVerifyError - " + order.orderId);
                    if (listener != null) {
                        listener.onVerifyError(order.responseState, order);
                    }
                }
            } else {
                log("[updateOrderState] hasNotChecked: " + hasNotChecked + " or mVerifyPurchaseListener == null");
            }
            return;
        }
        // Polling goes on only while the order is unchecked and within the timeout; each further
        // 100 comes back here and schedules the next check.
        if (order.responseState == 100) {
            boolean withinTimeout = isNotExpired(order);
            log("[updateOrderState] hasNotChecked: " + hasNotChecked + "; maxVerifyTime= " + BillingConfig.getTimeoutMillis() + "; isNotMax= " + withinTimeout);
            if (hasNotChecked) {
                if (withinTimeout) {
                    // 开始执行查询订单操作
                    startCheckOrder();
                } else {
                    log("[updateOrderState] verify purchase time out, finish verify action!");
                    // 超时伪验证通过
                    order.responseState = 200;
                    order.purchaseState = 2;
                    if (BillingConfig.inAppType.equals(order.productType) && BillingConfig.isAutoConsume()) {
                        order.consumptionState = 1;
                    }
                    orders.remove(order.purchaseToken);
                    log("[updateOrderState] onVerifyError移除当前订单对象 - 超时时伪验证" + order.responseState+" orderid:" + order.orderId);
                    if (listener != null) {
                        listener.onVerifyFinish(order);
                    }
                }
            }
            return;
        }
        // A 500 answer removes the order and reports it through onVerifyFinish, with responseState
        // 500 for the listener to read.
        if (order.responseState == 500) {
            orders.remove(order.purchaseToken);
            log("[updateOrderState] onVerifyError移除当前订单对象 - 验证失败，服务器错误" + order.responseState+" orderid:" + order.orderId);
            if (listener != null) {
                listener.onVerifyFinish(order);
            }
            return;
        }
        // Every other code, including 0 for a missing one, removes the order and reports that code
        // through onVerifyError.
        orders.remove(order.purchaseToken);
        log("[updateOrderState] onVerifyError移除当前订单对象 - 验证失败，服务器其他错误" + order.responseState+" orderid:" + order.orderId);
        if (listener != null) {
            listener.onVerifyError(order.responseState, order);
        }
    }

    /**
     * All messages go to BillingLog's debug level under one fixed tag.
     */
    private void log(String msg) {
        BillingLog.log("SDK_Vendor_VerifyTryHelper", msg);
    }

    /**
     * Starts the replay loop only when no timer exists: first run after 1000 ms, then one every
     * 5000 ms on the Timer's own thread.
     */
    public void startTimer() {
        try {
            if (timer != null) {
                log("当前定时对象不为空，不再重复启动任务");
                return;
            }
            log("当前定时对象为空，创建对象再启动定时任务");
            timer = new Timer();
            final TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    sendNextUnverified();
                }
            };
            timer.schedule(task, 1000, 5000);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void sendNextUnverified() {
        // A replayed order still in flight makes the tick return at once, so at most one stored
        // order is sent at a time however often the timer fires.
        if (!verifyIdle) {
            return;
        }
        verifyIdle = false;
        try {
            // Reads the oldest row with a NULL state; rows that got a final state through
            // updateOrderState are not returned.
            JSONObject storedOrder = orderStore.getUnverifiedOrder();
            // With nothing left the loop stops itself, and only another startTimer, as init calls
            // it, starts it again.
            if (storedOrder == null) {
                log("tryVerifySend 未查到未验证的订单");
                timer.cancel();
                timer = null;
                verifyIdle = true;
                return;
            }
            String orderId = storedOrder.optString("__orderid");
            String purchaseJson = storedOrder.optString("__purchase");
            log("tryVerifySend orderid:" + orderId + " purchase:" + purchaseJson + " time:" + storedOrder.optString("__creattime"));
            // The keys match OrderStore.toJson; a missing key reads as an empty string or 0.
            JSONObject purchaseData = new JSONObject(purchaseJson);
            String skuType = purchaseData.optString("SkuType");
            String productId =  purchaseData.optString("ProductId");
            String price = purchaseData.optString("Price");
            long priceAmountMicros = purchaseData.optLong("PriceAmountMicros");
            String priceCurrencyCode = purchaseData.optString("PriceCurrencyCode");
            String purchaseOrderId = purchaseData.optString("OrderId");
            String purchaseToken = purchaseData.optString("PurchaseToken");
            long purchaseTime = purchaseData.optLong("PurchaseTime");
            String expandInfo = purchaseData.optString("Notes");
            String mmpCondition = purchaseData.optString("MmpCondition");
            String callbackConfig = purchaseData.optString("CallbackConfig");
            String signature = purchaseData.optString("Signature");
            log("tryVerifySend MmpCondition："+mmpCondition+" CallbackConfig:"+callbackConfig+" signature:"+signature);
            // Replaces the shared listener with one that only frees the loop, so verifyIdle turns
            // true once the order finishes or fails, and a listener set before is no longer
            // called.
            setVerifyListener(new VerifyListener() {
                @Override
                public void onVerifyFinish(PurchaseOrder purchaseOrder) {
                    verifyIdle = true;
                }

                @Override
                public void onVerifyError(int errorCode, PurchaseOrder purchaseOrder) {
                    verifyIdle = true;
                }
            });
            // Goes through createOrder like a new purchase, so the replay gets a fresh localTime
            // and a full timeout.
            verifyPurchase(skuType, productId, price, priceAmountMicros,
                    priceCurrencyCode, purchaseOrderId, purchaseToken, purchaseTime, expandInfo, mmpCondition, callbackConfig, signature);

        } catch (Exception e) {
            // Any error, such as purchase text that is not JSON, frees the loop, and the next tick
            // reads the same oldest row again.
            log("error:" + e.getLocalizedMessage());
            verifyIdle = true;
        }
    }

}
