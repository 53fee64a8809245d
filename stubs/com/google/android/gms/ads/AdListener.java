// Stand-in for the mobile ads SDK's AdListener (not the real SDK): a() is "loaded", b() is "closed".
package com.google.android.gms.ads;

public class AdListener {
    public void a() {
    }

    public void b() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
