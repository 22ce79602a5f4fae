// Stand-in for Huawei's ads SDK (not served here): plain, minimal, for running this module under Robolectric.
package com.huawei.openalliance.ad.inter.listeners;

public interface BannerAdListener {

    void onAdFailedToLoad(int errorCode);

    void onAdLoaded();

    void onAdClosed();
}
