package billing.crypto;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The encoding that the billing SDK and its server share for request and answer bodies: Base64 of
 * the UTF-8 text.
 */
public class RequestSigner {
    public static String sign(String body) {
        return Base64.getEncoder().encodeToString(body.getBytes(StandardCharsets.UTF_8));
    }

    public static String decrypt(String signed) {
        return new String(Base64.getDecoder().decode(signed), StandardCharsets.UTF_8);
    }
}
