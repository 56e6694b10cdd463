/*
 * Stand-in for Adjust's attribution (see Adjust): where the install came from.
 */
package com.adjust.sdk;

public class AdjustAttribution {
    public String network = "";
    public String campaign = "";
    public String adgroup = "";
    public String creative = "";
    public String fbInstallReferrer = "";

    @Override
    public String toString() {
        return "net:" + network + " cam:" + campaign + " adg:" + adgroup + " cre:" + creative + " fir:" + fbInstallReferrer;
    }
}
