// Stand-in for Huawei's ads SDK (not served here): plain, minimal, for running this module under Robolectric.
package com.huawei.openalliance.ad.inter.listeners;

public interface AdActionListener {

    void onAdShowed();

    void onAdClick();
}
