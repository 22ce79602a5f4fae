// Stand-in for Huawei's ads SDK (not served here): plain, minimal, for running this module under Robolectric.
package com.huawei.openalliance.ad.inter.data;

public class BannerSize {

    public static final BannerSize BANNER = new BannerSize(320, 50);

    private final int width;
    private final int height;

    private BannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
