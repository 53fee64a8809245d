// Stand-in for the mobile ads SDK's NativeAdOptions (not the real SDK); it has no options.
package com.google.android.gms.ads.formats;

public class NativeAdOptions {
    public static class Builder {
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
