// Stand-in for Google Mobile Ads' AdRequest (the ad service is not rebuilt here): a request that
// no server ever answers.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
