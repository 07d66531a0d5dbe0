// Stand-in for Google Mobile Ads' AdSize: a width and height in dp; adaptive banners get a plain 50 dp height.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {

    private static final int BANNER_HEIGHT_DP = 50;

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, BANNER_HEIGHT_DP);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
