// Stand-in for AdMob's AdSize: only the standard 320x50 banner is used.
package com.google.android.gms.ads;

public class AdSize {
    /**
     * Only BANNER exists here, unlike AdMob's other sizes.
     */
    public static final AdSize BANNER = new AdSize(320, 50);

    final int width, height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
