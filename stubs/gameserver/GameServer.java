/*
 * Stand-in for the game's servers (they can't be reached here): one HTTPS server on 127.0.0.1:443,
 * where the JVM's host mapping sends iap.example, xt.vendor.example, billing.example,
 * iap.verify-service.example and reports.example. It answers in the form the app reads, computed
 * from what it receives, and keeps every request body for tests to read.
 */
package gameserver;

import android.util.Log;

import billing.crypto.RequestSigner;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * start must run before any request: it builds the TLS server from the JKS keystore named by the
 * soul.server.keystore property, and later calls return early once the server field is set. Every
 * request passes through handle, which files the body under both its bare path and its
 * host-plus-path. It then takes any code that answerNext set for that host and path, and when none
 * is set it drops a resend of the body last dropped there. Signed routes are unwrapped and
 * rewrapped with RequestSigner. A submit stores its order under a fresh token that a later result
 * call looks up, and clear leaves those stored orders in place.
 */
public class GameServer {
    private static final String TAG = "GameServer";
    private static HttpsServer server;
    private static final Map<String, List<String>> received = new ConcurrentHashMap<>();
    private static final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    private static final Map<String, Integer> forced = new ConcurrentHashMap<>();
    private static final Map<String, String> dropped = new ConcurrentHashMap<>();

    public static synchronized void start() {
        if (server != null) return;
        try {
            char[] password = "changeit".toCharArray();
            KeyStore keys = KeyStore.getInstance("JKS");
            try (InputStream in = new FileInputStream(System.getProperty("soul.server.keystore"))) {
                keys.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", GameServer::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        } catch (Exception e) {
            throw new IllegalStateException("game server", e);
        }
    }

    /** The request bodies received on a path ("/api/client/exception") or host and path ("xt.vendor.example/..."). */
    public static List<String> requests(String path) {
        List<String> list = received.get(path);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public static void clear() {
        received.clear();
        forced.clear();
        dropped.clear();
    }

    /**
     * Test-only: the next answer on host and path ("iap.example/iap/...") carries this code instead; -1 drops the
     * connection, and again each time the same request is sent again, so that OkHttp's retry fails too; 0 answers
     * a plain-text error page.
     */
    public static void answerNext(String at, int code) {
        forced.put(at, code);
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String at = ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "") + path;
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String key : new String[]{path, at}) {
            received.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(body);
        }
        Integer code = forced.remove(at);
        if (code == null && body.equals(dropped.get(at))) {
            code = -1;
        }
        Log.i(TAG, at + " <- " + body + (code != null ? " (answers " + code + ")" : ""));
        if (code != null && code < 0) {
            dropped.put(at, body);
            ex.close();
            return;
        }
        int status = 200;
        String answer;
        try {
            String coded = code == null ? null : code == 0 ? "Bad Gateway" : new JSONObject().put("code", code).put("msg", "error " + code).toString();
            if (at.matches("(iap|xt\\.vendor)\\.example/iap/(purchase|subscribe)/google/(submit|result)")) {
                JSONObject request = new JSONObject(RequestSigner.decrypt(new JSONObject(body).getString("sign")));
                answer = RequestSigner.sign(coded != null ? coded : iap(path.endsWith("/submit"), request).toString());
            } else if (at.equals("billing.example/iap/purchase/deliveryStatus")) {
                new JSONObject(RequestSigner.decrypt(new JSONObject(body).getString("sign"))); // else 400
                answer = RequestSigner.sign(coded != null ? coded : "{\"code\":200}");
            } else if (at.equals("iap.verify-service.example/prod/verifyOrder")) {
                answer = coded != null ? coded : verifyOrder(body).toString();
            } else if (at.equals("reports.example/api/client/exception")) {
                answer = "{\"code\":200}";
            } else {
                status = 404;
                answer = "not found";
            }
        } catch (JSONException | IllegalArgumentException e) {
            status = 400;
            answer = "bad request: " + e.getMessage();
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(out);
        }
    }

    /** A first submit gets a request token; a result for a known token gets that order's verification. */
    private static JSONObject iap(boolean submit, JSONObject request) throws JSONException {
        if (submit) {
            String token = UUID.randomUUID().toString();
            orders.put(token, request);
            return new JSONObject().put("code", 100).put("data", token);
        }
        JSONObject order = orders.get(request.optString("requestToken"));
        if (order == null) {
            return new JSONObject().put("code", 404).put("msg", "unknown requestToken");
        }
        String orderId = order.optString("orderId");
        return new JSONObject().put("code", 200).put("data", new JSONObject().put("orderId", orderId)
                .put("purchaseToken", order.optString("purchaseToken")).put("purchaseState", 0)
                .put("purchaseType", orderId.startsWith("GPA.") ? 2 : 0));
    }

    /** The purchase is valid (state 0) when it is a purchased one of the sku; orders without a Play order id are test orders. */
    private static JSONObject verifyOrder(String form) throws JSONException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        JSONObject purchase;
        try {
            purchase = new JSONObject(fields.getOrDefault("purchaseData", ""));
        } catch (JSONException e) {
            purchase = new JSONObject();
        }
        int state = purchase.optString("productId").equals(fields.get("sku")) ? purchase.optInt("purchaseState", 1) : 1;
        return new JSONObject().put("state", state).put("testOrder", !purchase.optString("orderId").startsWith("GPA."));
    }
}
