/* Stand-in for AppLovin's SDK configuration (can't run here): handed to the init listener, nothing is read from it. */
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
