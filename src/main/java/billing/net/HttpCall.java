package billing.net;

import okhttp3.Call;

/**
 * The request that failed.
 */
public class HttpCall {
    public final Call call;

    HttpCall(Call call) {
        this.call = call;
    }
}
