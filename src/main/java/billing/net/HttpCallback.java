/*
 * Receives a post's outcome: an answer body, or the failure.
 */
package billing.net;

import java.io.IOException;

public interface HttpCallback {
    void onResponse(HttpResponse response);

    void onFailure(HttpCall call, IOException e);
}
