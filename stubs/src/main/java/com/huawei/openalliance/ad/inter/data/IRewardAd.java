// Stand-in for Huawei's ads SDK (not served here): plain, minimal, for running this module under Robolectric.
package com.huawei.openalliance.ad.inter.data;

import android.app.Activity;

import com.huawei.openalliance.ad.inter.listeners.IRewardAdStatusListener;

public interface IRewardAd {

    boolean isValid();

    boolean isExpired();

    boolean hasShown();

    void show(Activity activity, IRewardAdStatusListener listener);
}
