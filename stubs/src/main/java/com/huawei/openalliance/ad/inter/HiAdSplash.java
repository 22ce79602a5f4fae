// Stand-in for Huawei's ads SDK (not served here): plain, minimal, for running this module under Robolectric.
package com.huawei.openalliance.ad.inter;

import android.content.Context;

public class HiAdSplash {

    private static final HiAdSplash INSTANCE = new HiAdSplash();

    private int sloganDefTime;

    private HiAdSplash() {
    }

    public static HiAdSplash getInstance(Context context) {
        return INSTANCE;
    }

    public void setSloganDefTime(int ms) {
        sloganDefTime = ms;
    }
}
