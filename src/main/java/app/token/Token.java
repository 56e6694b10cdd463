/*
 * Holds one string and gives it value semantics: two instances are equal and hash alike exactly
 * when their strings are equal, and two null strings count as equal.
 */
package app.token;

import com.google.android.gms.common.internal.Objects;

public class Token {
    private String token;

    public Token(String tokenValue) { token = tokenValue; }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Token)) {
            return false;
        }
        Token another = (Token) obj;
        return Objects.equal(token, another.token);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(token);
    }

    @Override
    public String toString() {
        return Objects
                .toStringHelper(this)
                .add("token", token)
                .toString();
    }
}
