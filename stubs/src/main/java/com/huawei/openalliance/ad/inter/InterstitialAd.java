// Stand-in for Huawei's ads SDK (not served here): plain, minimal, for running this module under Robolectric.
package com.huawei.openalliance.ad.inter;

import android.content.Context;

import com.huawei.openalliance.ad.inter.listeners.InterstitialAdListener;

public class InterstitialAd {

    private final Context context;
    private String adId;
    private InterstitialAdListener listener;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
        HiAd.keepListener(adId, listener);
    }

    public void loadAd() {
        final String id = adId;
        HiAd.post(new Runnable() {
            @Override
            public void run() {
                Integer code = HiAd.takeLoadError(id);
                if (listener == null) {
                    return;
                }
                if (code != null) {
                    listener.onAdFailed(code);
                } else {
                    listener.onAdLoaded();
                }
            }
        });
    }

    public void show() {
        final String id = adId;
        HiAd.post(new Runnable() {
            @Override
            public void run() {
                Integer code = HiAd.takeShowError(id);
                if (listener == null) {
                    return;
                }
                if (code != null) {
                    listener.onAdFailed(code);
                } else {
                    listener.onAdOpened();
                    listener.onAdClosed();
                }
            }
        });
    }
}
