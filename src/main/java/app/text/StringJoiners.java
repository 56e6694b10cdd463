/*
 * A static factory that returns a new StringJoiner on each call; null arguments throw
 * NullPointerException.
 */
package app.text;

import java.util.StringJoiner;

public abstract class StringJoiners {

    public static StringJoiner newStringJoiner(CharSequence delimiter, CharSequence prefix,
        CharSequence suffix) {
        return new StringJoiner(delimiter, prefix, suffix);
    }

}
