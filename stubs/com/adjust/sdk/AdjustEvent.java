/*
 * Stand-in for Adjust's event (see Adjust): a token with partner parameters and revenue.
 */
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds its values only to build the text line that the Adjust stub records.
 */
public class AdjustEvent {
    final String token;
    private final Map<String, String> partner = new LinkedHashMap<>();
    private String revenue = "";
    private String orderId = "";

    public AdjustEvent(String token) {
        this.token = token;
    }

    public void addPartnerParameter(String key, String value) {
        partner.put(key, value);
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = " " + revenue + " " + currency;
    }

    public void setOrderId(String orderId) {
        this.orderId = " order:" + orderId;
    }

    @Override
    public String toString() {
        return "event " + token + " " + partner + revenue + orderId;
    }
}
