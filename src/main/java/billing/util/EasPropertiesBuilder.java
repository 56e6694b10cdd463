/*
 * Builds a JSON object of the package name and AppInfo.appVersion; org.json drops the key while
 * that version is still null.
 */
package billing.util;

import android.content.Context;

import billing.app.AppInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's properties sent with each order.
 */
public class EasPropertiesBuilder {
    public static JSONObject build(Context context) throws JSONException {
        return new JSONObject().put("packageName", context.getPackageName()).put("appVersion", AppInfo.appVersion);
    }
}
