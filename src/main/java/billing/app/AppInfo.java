package billing.app;

/**
 * What the billing SDK sends about the app and the device; PurchaseVerifier.init fills it.
 */
public class AppInfo {
    public static String platform;
    public static String language;
    public static String country;
    public static String osVersion;
    public static String model;
    public static String packageName;
    public static String appVersion;
    public static String appsflyerId;
    public static String gaid;
    public static String adjustId;
}
