/*
 * Stand-in for Adjust's ad revenue record (see Adjust).
 */
package com.adjust.sdk;

/**
 * Keeps its fields only to build the line that the Adjust stub records.
 */
public class AdjustAdRevenue {
    private final String source;
    private String revenue, network, unit, placement;

    public AdjustAdRevenue(String source) {
        this.source = source;
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue + " " + currency;
    }

    public void setAdRevenueNetwork(String network) {
        this.network = network;
    }

    public void setAdRevenueUnit(String unit) {
        this.unit = unit;
    }

    public void setAdRevenuePlacement(String placement) {
        this.placement = placement;
    }

    @Override
    public String toString() {
        return "adRevenue " + source + " " + revenue + " network:" + network + " unit:" + unit + " placement:" + placement;
    }
}
