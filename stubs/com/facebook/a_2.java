/* Stand-in for Facebook's AccessToken (Facebook Login can't run here). */
package com.facebook;

public class a_2 {
    private final String token;

    public a_2(String token) {
        this.token = token;
    }

    public String k() {
        return token;
    }
}
