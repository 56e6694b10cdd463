/*
 * Stand-in for Remote Config's settings (see FirebaseRemoteConfig).
 */
package com.google.firebase.remoteconfig;

/**
 * The minimum fetch interval is in seconds and stays 43200 (twelve hours) unless the builder sets
 * it.
 */
public class FirebaseRemoteConfigSettings {
    final long minimumFetchInterval;

    private FirebaseRemoteConfigSettings(long minimumFetchInterval) {
        this.minimumFetchInterval = minimumFetchInterval;
    }

    public static class Builder {
        private long minimumFetchInterval = 43200;

        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            minimumFetchInterval = seconds;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(minimumFetchInterval);
        }
    }
}

