// Stand-in for the Yuntongxun VoIP SDK (not rebuilt here): only what this app calls.
package com.yuntongxun.ecsdk;

/** The size of a video call's picture (voice calls have none). */
public class VideoRatio {

    private final int width;
    private final int height;

    public VideoRatio(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
