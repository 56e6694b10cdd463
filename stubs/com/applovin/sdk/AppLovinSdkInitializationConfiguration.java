/* Stand-in for AppLovin's SDK init configuration (can't run here): keeps the SDK key and the mediation provider. */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkInitializationConfiguration {
    final String sdkKey;
    String mediationProvider;

    private AppLovinSdkInitializationConfiguration(String sdkKey) {
        this.sdkKey = sdkKey;
    }

    public static Builder builder(String sdkKey, Context context) {
        return new Builder(new AppLovinSdkInitializationConfiguration(sdkKey));
    }

    public static class Builder {
        private final AppLovinSdkInitializationConfiguration configuration;

        Builder(AppLovinSdkInitializationConfiguration configuration) {
            this.configuration = configuration;
        }

        /**
         * This returns nothing, so calls can't be chained, unlike AppLovin's builder, whose
         * setters return the builder.
         */
        public void setMediationProvider(String provider) {
            configuration.mediationProvider = provider;
        }

        public AppLovinSdkInitializationConfiguration build() {
            return configuration;
        }
    }
}
