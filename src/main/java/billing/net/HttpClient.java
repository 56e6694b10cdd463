package billing.net;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts JSON with OkHttp off the main thread; the callback runs on the main thread. A failed post
 * is reported: the verifiers send unfinished orders again themselves.
 */
public class HttpClient {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    public static void post(String url, String json, final HttpCallback callback) {
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                HttpResponse rsp = new HttpResponse(response.body().bytes());
                new Handler(Looper.getMainLooper()).post(() -> callback.onResponse(rsp));
            }

            @Override
            public void onFailure(Call call, IOException e) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onFailure(new HttpCall(call), e));
            }
        });
    }
}
