// Stand-in for the Google Mobile Ads request: carries nothing, as the app sets nothing on it.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
