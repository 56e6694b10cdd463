/*
 * Stand-in for the analytics SDK's event and user-property calls (its servers can't be reached
 * here): I logs an event, M adds to, N sets and O sets once user properties; each call is recorded
 * and logged.
 */
package i0;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class g_2 {
    private static final List<String> sCalls = new ArrayList<>();

    private static synchronized void record(String call) {
        Log.d("YFDataAgent", call);
        sCalls.add(call);
    }

    public static void I(String event, Map<String, ?> values) {
        record("event " + event + " " + values);
    }

    public static void M(Map<String, ?> values) {
        record("add " + values);
    }

    public static void N(Map<String, ?> values) {
        record("set " + values);
    }

    public static void O(Map<String, ?> values) {
        record("setOnce " + values);
    }

    /** Test-only: the calls so far, e.g. "setOnce {campaign=x}" */
    public static synchronized List<String> calls() {
        return new ArrayList<>(sCalls);
    }
}
