/*
 * Keeps process-wide billing settings in static fields with static accessors, so every caller in
 * the process reads the same values. By default purchases are acknowledged, nothing is
 * auto-consumed, logging is on, and the timeout is 10000 ms.
 */
package billing.verify;

import com.android.billingclient.api.BillingClient;

import billing.util.BillingLog;

/**
 * Billing SDK 配置
 */
public abstract class BillingConfig {
    /**
     * 订阅类型
     */
    public static String subsType = BillingClient.ProductType.SUBS;
    /**
     * 应用内购类型
     */
    public static String inAppType = BillingClient.ProductType.INAPP;
    private static boolean autoAcknowledge = true;//产品确认
    private static boolean autoConsume;//自动消耗
    private static boolean sandboxEnabled;//沙箱
    private static boolean loggingEnabled = true;//是否打印日志
    private static int timeoutMillis = 10000;//超时时间（毫秒）


    /**
     * BillingManager reads this for each handled purchase and for each already-owned error, so a
     * change applies to the next such event.
     */
    public static boolean isAutoConsume() {
        return autoConsume;
    }

    public static int getTimeoutMillis() {
        return timeoutMillis;
    }

    public static String getSdkVersion() {
        return "7.0.7";
    }

    public static boolean isAutoAcknowledge() {
        return autoAcknowledge;
    }

    public static boolean isSandboxEnabled() {
        return sandboxEnabled;
    }

    public static boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    public static void setAutoConsume(boolean autoConsume) {
        BillingConfig.autoConsume = autoConsume;
    }

    public static void setLogging(boolean enabled) {
        BillingLog.setEnabled(enabled);
    }

    /**
     * For example, 10 seconds becomes 10000 ms; 0 is accepted, and a negative value is ignored and
     * keeps the previous timeout.
     */
    public static void setTimeoutSeconds(int seconds) {
        if (seconds >= 0) {
            timeoutMillis = seconds * 1000;
        }
    }
}
