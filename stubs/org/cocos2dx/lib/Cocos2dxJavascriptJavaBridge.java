/*
 * Stand-in for the Cocos2dx engine's script bridge: the script side is not here, so each line
 * handed to it is printed and kept for a test to read.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {
    private static final List<String> sLines = new ArrayList<>();

    public static synchronized int evalString(String value) {
        System.out.println("evalString: " + value);
        sLines.add(value);
        return 1;
    }

    /** Test-only: the lines received so far. */
    public static synchronized List<String> lines() {
        return new ArrayList<>(sLines);
    }

    /** Test-only: forgets the lines received so far. */
    public static synchronized void clear() {
        sLines.clear();
    }
}
