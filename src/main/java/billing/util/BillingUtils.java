package billing.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.android.billingclient.api.BillingClient;

public class BillingUtils {
    public interface GaidCallback {
        void onGaidFetched(String gaid);
    }

    /**
     * Play billing needs the Play Store app on the device.
     */
    public static boolean isGooglePlayAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Whether the store answers product-details queries (billing library 5 and later).
     */
    public static boolean checkFeatureSupport(BillingClient client) {
        return client.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS).getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * The app carries no advertising-id client, so the id is empty.
     */
    public static void fetchGaid(Context context, GaidCallback callback) {
        callback.onGaidFetched("");
    }
}
