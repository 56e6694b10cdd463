package billing.net;

import android.content.Context;

import billing.util.BillingLog;

import java.util.List;

/**
 * Hands out the SDK's config requests. The code names no endpoint for the SDK's settings and
 * nothing reads an answer, so each request is logged and the SDK keeps its built-in settings.
 */
public class RequestDispatcher {
    public static void dispatch(Context context, String packageName, List<ConfigRequest> requests) {
        for (ConfigRequest request : requests) {
            BillingLog.info("RequestDispatcher", packageName + " config type " + request.type + ", version " + request.version);
        }
    }
}
