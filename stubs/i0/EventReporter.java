/*
 * Stand-in for the analytics SDK's event reporter (its servers can't be reached here): events are
 * recorded and logged.
 */
package i0;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EventReporter {
    private static final List<String> sEvents = new ArrayList<>();

    public static synchronized void logEvent(String name, Map<String, Object> values) {
        Log.d("EventReporter", name + " " + values);
        sEvents.add(name + " " + values);
    }

    /** Test-only: the events so far, e.g. "ad_show {ad_id=x}". */
    public static synchronized List<String> events() {
        return new ArrayList<>(sEvents);
    }
}
