// Stand-in for the mobile ads SDK's VideoController (not the real SDK); stand-in ads have no video.
package com.google.android.gms.ads;

public class VideoController {
    private VideoLifecycleCallbacks callbacks;

    /** Whether the ad has a video asset. */
    public boolean b() {
        return false;
    }

    /** The video's aspect ratio, 0 without video. */
    public float c() {
        return 0f;
    }

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public static class VideoLifecycleCallbacks {
        /** The video ended. */
        public void a() {
        }
    }
}
