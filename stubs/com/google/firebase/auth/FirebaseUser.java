/*
 * Stand-in for Firebase Auth's FirebaseUser (its servers can't be reached here): the uid is a digest
 * of the credential's provider and token; the id token an unsigned token naming uid and provider.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

public class FirebaseUser {
    private final String uid;
    private final String provider;

    FirebaseUser(AuthCredential credential) {
        provider = credential.provider;
        try {
            byte[] d = MessageDigest.getInstance("SHA-256")
                    .digest((provider + ":" + credential.token).getBytes(StandardCharsets.UTF_8));
            uid = new BigInteger(1, d).toString(36).substring(0, 28);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getUid() {
        return uid;
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        Base64.Encoder b = Base64.getUrlEncoder().withoutPadding();
        String claims = "{\"user_id\":\"" + uid + "\",\"firebase\":{\"sign_in_provider\":\"" + provider + "\"}}";
        return Task.forResult(new GetTokenResult(b.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b.encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + "."));
    }
}
