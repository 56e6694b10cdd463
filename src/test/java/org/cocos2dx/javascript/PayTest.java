/*
 * Robolectric tests of the purchase flow, built on a test billing client whose catalogue, next
 * purchase outcome and held purchases the tests set and read. Each test starts the app and then
 * clears the SoulPay singleton, BillingManager's billing client, the test billing state and the
 * server log, so the next getGoodsInfo connects anew. goods() loads the catalogue and waits, buy()
 * sets an outcome, pays for gold_100 and waits, and count() tallies the event lines the script
 * side received. Responses the game server gives to the submit and verify endpoints steer each
 * branch, and sleeps pass in both real and looper time.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.*;

import billing.app.OrderStore;
import billing.verify.BillingConfig;
import billing.verify.BillingManager;
import billing.verify.PurchaseOrder;
import billing.verify.PlayPurchaseVerifier;

import com.adjust.sdk.Adjust;
import com.android.billingclient.api.BillingClient;
import com.google.firebase.analytics.FirebaseAnalytics;

import gameserver.GameServer;
import i0.g_2;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.javascript.Soul.SoulPay;
import org.cocos2dx.javascript.Soul.SoulPayVerify;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * The catalogue handed to getGoodsInfo: two products with their prices.
     */
    static final String GOODS = "[{\"product\":\"gold_100\",\"price\":0.99},{\"product\":\"gem_50\",\"price\":4.99}]";
    /**
     * The submit endpoint. answerNext sets the status of its next reply.
     */
    static final String SUBMIT = "iap.example/iap/purchase/google/submit";
    AppActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = GameHost.start();
        GameHost.reset(SoulPay.class, "_instance");
        // BillingManager stays the same instance, but its billing client is set to null through
        // reflection.
        Field client = BillingManager.class.getDeclaredField("billingClient");
        client.setAccessible(true);
        client.set(BillingManager.getInstance(), null);
        BillingClient.testReset();
        GameServer.clear();
    }

    void goods() throws Exception {
        // Prices are given in micros: 990000 micros is 0.99 USD, shown as "$0.99".
        BillingClient.testProduct("gold_100", "inapp", 990000, "USD");
        BillingClient.testProduct("gem_50", "inapp", 4990000, "USD");
        SoulSdk.getGoodsInfo(GOODS);
        GameHost.sleep(1200); // past PurchaseRetryVerifier's first look for unverified orders
    }

    void buy(String outcome) throws Exception {
        BillingClient.testNextPurchase(outcome);
        SoulSdk.pay("gold_100");
        GameHost.sleep(600);
    }

    int count(String event) {
        // Counts exact script lines, so only events whose data is "gold_100" are counted.
        return Collections.frequency(GameHost.events(), "SDKWrapper.event(\"" + event + "\",\"gold_100\");");
    }

    @Test
    public void goodsInfo() throws Exception {
        goods();
        assertEquals(1, SoulSdk.isCanPay());
        assertEquals(1, SoulSdk.isConnection());
        assertEquals("$0.99", SoulSdk.getPrice("gold_100"));
        // A product missing from the catalogue gets the price "???".
        assertEquals("???", SoulSdk.getPrice("gem_99"));
    }

    @Test
    public void noCatalogue() throws Exception {
        // No product is registered with the test billing client here, and after the catalogue
        // request isCanPay answers 0.
        SoulSdk.getGoodsInfo(GOODS);
        GameHost.idle();
        assertEquals(0, SoulSdk.isCanPay());
    }

    @Test
    public void payPurchased() throws Exception {
        goods();
        buy("purchased");
        // Extra time for the submit, delivery and result calls that follow a successful purchase.
        GameHost.sleep(3500);
        assertEquals(1, count("SOUl_SDK_PAY_ITEM_SUC"));
        assertEquals(1, GameServer.requests("billing.example/iap/purchase/deliveryStatus").size());
        assertEquals(1, GameServer.requests("iap.example/iap/purchase/google/result").size());
        // No purchase is left held by the billing client after delivery.
        assertTrue(BillingClient.testHeld().isEmpty());
        assertEquals(0.99, FirebaseAnalytics.logged("iap_ad").getDouble("value"), 0);
        assertTrue(g_2.calls().toString().contains("event pay_result {is_first_time=true, price=0.99, currency=USD"));
        // The first purchase stores the "chpnwf" key and tracks the Adjust event of the same name.
        // The second purchase below adds a success event but leaves the tracked count unchanged.
        assertTrue(Cocos2dxLocalStorage.hasKey("chpnwf"));
        int once = Collections.frequency(Adjust.tracked(), "event chpnwf {}");
        buy("purchased");
        GameHost.sleep(3500);
        assertEquals(2, count("SOUl_SDK_PAY_ITEM_SUC"));
        assertEquals(once, Collections.frequency(Adjust.tracked(), "event chpnwf {}"));
    }

    @Test
    public void payCanceledPendingOwned() throws Exception {
        goods();
        // A null outcome stands for a purchase the user cancels.
        buy(null);
        assertEquals(1, count("SOUl_SDK_PAY_ITEM_CANCEL"));
        buy("pending");
        // A second pending purchase adds no second pending event.
        buy("pending");
        assertEquals(1, count("SOUl_SDK_PAY_ITEM_PENDING"));
        buy("owned");
        // An "owned" outcome counts as one failure, and after all four purchases exactly one
        // success is counted.
        assertEquals(1, count("SOUl_SDK_PAY_ITEM_FAIL"));
        assertEquals(1, count("SOUl_SDK_PAY_ITEM_SUC"));
    }

    @Test
    public void historyOrders() throws Exception {
        goods();
        for (Runnable call : new Runnable[]{SoulSdk::queryMakeOrder, SoulSdk::queryHistoryOrder, SoulSdk::resumeHistoryOrder}) {
            // A 400 on submit leaves the purchase held. Each of the three calls then completes it:
            // the held list empties and each adds one success, giving three.
            GameServer.answerNext(SUBMIT, 400);
            buy("purchased");
            assertEquals(1, BillingClient.testHeld().size());
            call.run();
            GameHost.idle();
            assertTrue(BillingClient.testHeld().isEmpty());
        }
        assertEquals(3, count("SOUl_SDK_PAY_ITEM_SUC"));
    }

    @Test
    public void verifyBranches() throws Exception {
        goods();
        List<String> got = new ArrayList<>();
        // Records each verification as "responseState/status", or as "error CODE".
        PlayPurchaseVerifier.getInstance().withListener(new PlayPurchaseVerifier.PurchaseListener() {
            public void onVerifyFinish(PurchaseOrder o) {
                got.add(o.getResponseState() + "/" + o.getStatus());
            }

            public void onVerifyError(int code, PurchaseOrder o) {
                got.add("error " + code);
            }
        });
        // As asserted below, a 500 gives "500/-1", a 403 gives "error 403", and a -1 gives "error
        // 204". The fourth purchase, with the timeout set to 0, gives "200/2".
        for (int code : new int[]{500, 403, -1}) {
            GameServer.answerNext(SUBMIT, code);
            buy("purchased");
        }
        BillingConfig.setTimeoutSeconds(0);
        buy("purchased");
        assertEquals(Arrays.asList("500/-1", "error 403", "error 204", "200/2"), got);
        SoulSdk.getGoodsInfo(GOODS);
        // Asking for the catalogue again and waiting 10.5 s lets unverified orders be resent. Two
        // result requests reach the vendor path, and the store keeps no unverified order.
        GameHost.sleep(10500);
        assertEquals(2, GameServer.requests("xt.vendor.example/iap/purchase/google/result").size());
        assertNull(OrderStore.create(activity).getUnverifiedOrder());
    }

    @Test
    public void payVerify() throws Exception {
        // b is the same order with another order id.
        String a = "{\"orderId\":\"GPA.A\",\"productId\":\"gold_100\",\"purchaseState\":0}", b = a.replace("GPA.A", "GPA.B");
        GameServer.answerNext("iap.verify-service.example/prod/verifyOrder", 0); // an error page: a stays queued
        SoulPayVerify.getInstance().addValue(a, "gold_100", "u1");
        GameServer.answerNext("iap.verify-service.example/prod/verifyOrder", 500); // no state: a stays queued
        SoulPayVerify.getInstance().addValue(b, "gold_100", "u1");
        SoulPayVerify.getInstance().addValue(b, "gold_100", "u1"); // a, then b at once
        List<String> sent = GameServer.requests("/prod/verifyOrder");
        assertEquals(4, sent.size());
        // The order JSON arrives URL-encoded, so the id is followed by the encoded closing quote,
        // %22. A is sent on each of three calls and b only last, so the queued a always goes
        // before b.
        assertTrue(sent.get(0).contains("GPA.A%") && sent.get(1).contains("GPA.A%") && sent.get(2).contains("GPA.A%") && sent.get(3).contains("GPA.B%"));
    }
}
