package billing.net;

/**
 * A server's answer body.
 */
public class HttpResponse {
    public final byte[] body;

    HttpResponse(byte[] body) {
        this.body = body;
    }
}
