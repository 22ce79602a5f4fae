// Stand-in for Huawei's ads SDK (not served here): plain, minimal, for running this module under Robolectric.
package com.huawei.openalliance.ad.inter.listeners;

public interface InterstitialAdListener {

    void onAdLoaded();

    void onAdImpression();

    void onAdClicked();

    void onAdFailed(int errorCode);

    void onAdClosed();

    void onAdLeave();

    void onAdOpened();
}
