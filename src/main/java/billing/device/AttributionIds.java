package billing.device;

import android.content.Context;
import android.text.TextUtils;

import billing.app.AppInfo;

import com.adjust.sdk.Adjust;

/**
 * The attribution ids sent with orders: Adjust's device id. The app carries no AppsFlyer SDK.
 */
public class AttributionIds {
    public static void init() {
        AppInfo.adjustId = fetchAdjustId();
    }

    public static String fetchAdjustId() {
        return Adjust.getAdid();
    }

    public static boolean hasAdjustId() {
        return !TextUtils.isEmpty(AppInfo.adjustId);
    }

    public static String getAppsflyerId(Context context) {
        return "";
    }
}
