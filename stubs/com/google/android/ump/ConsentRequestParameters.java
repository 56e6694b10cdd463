/*
 * Stand-in for the consent request's parameters (see ConsentInformation).
 */
package com.google.android.ump;

/**
 * The builder sets the under-age tag, and build copies it into a fixed holder.
 */
public class ConsentRequestParameters {
    final boolean underAge;

    private ConsentRequestParameters(boolean underAge) {
        this.underAge = underAge;
    }

    public static class Builder {
        private boolean underAge;

        public Builder setTagForUnderAgeOfConsent(boolean underAge) {
            this.underAge = underAge;
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters(underAge);
        }
    }
}
