/* Stand-in for Facebook's AccessToken (Facebook Login can't run here). */
package com.facebook;

public class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
