/*
 * Stand-in for the Google Mobile Ads request (an ad service, not rebuilt here). Only the members
 * the app calls.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
