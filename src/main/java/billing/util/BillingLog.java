/*
 * Forwards tagged messages to android.util.Log at info, error and debug level, each checking one
 * static switch that starts on and setEnabled changes for every caller.
 */
package billing.util;

import android.util.Log;

/**
 * The billing SDK's log, on until switched off.
 */
public class BillingLog {
    private static boolean enabled = true;

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void info(String tag, String msg) {
        if (enabled) Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        if (enabled) Log.e(tag, msg);
    }

    public static void log(String tag, String msg) {
        if (enabled) Log.d(tag, msg);
    }
}
