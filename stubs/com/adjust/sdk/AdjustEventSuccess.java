/*
 * Stand-in for Adjust's tracking success report (see Adjust).
 */
package com.adjust.sdk;

public class AdjustEventSuccess {
    private final String eventToken;

    AdjustEventSuccess(String eventToken) {
        this.eventToken = eventToken;
    }

    @Override
    public String toString() {
        return "eventToken:" + eventToken;
    }
}
