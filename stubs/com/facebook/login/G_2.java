/* Stand-in for Facebook's LoginResult (Facebook Login can't run here). */
package com.facebook.login;

import com.facebook.a_2;

public class G_2 {
    private final a_2 token;

    G_2(a_2 token) {
        this.token = token;
    }

    public a_2 a() {
        return token;
    }
}
