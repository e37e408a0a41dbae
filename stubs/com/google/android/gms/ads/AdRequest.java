// Stand-in for the ads library's AdRequest: carries nothing and reaches no network.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
