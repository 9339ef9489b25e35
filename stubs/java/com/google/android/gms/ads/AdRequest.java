// Stand-in for AdMob's ad request, which is not served here, with its Builder, whose build()
// makes it. It carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
