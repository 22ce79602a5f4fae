// Stand-in for Huawei's ads SDK (not served here): plain, minimal, for running this module under Robolectric.
package com.huawei.openalliance.ad.views;

import android.content.Context;
import android.widget.FrameLayout;

import com.huawei.openalliance.ad.inter.HiAd;
import com.huawei.openalliance.ad.inter.data.BannerSize;
import com.huawei.openalliance.ad.inter.listeners.BannerAdListener;

public class PPSBannerView extends FrameLayout {

    private long bannerRefresh;
    private BannerSize bannerSize;
    private String adId;
    private BannerAdListener adListener;

    public PPSBannerView(Context context) {
        super(context);
        // The stub draws only a fixed green block at least 150 px high; the SDK's banner shows and
        // refreshes real ads, but here refresh and size are only stored.
        setBackgroundColor(0xFF2E7D32);
        setMinimumHeight(150);
    }

    public void setBannerRefresh(long seconds) {
        bannerRefresh = seconds;
    }

    public void setBannerSize(BannerSize size) {
        bannerSize = size;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setAdListener(BannerAdListener listener) {
        adListener = listener;
        HiAd.keepListener(adId, listener);
    }

    public void loadAd() {
        final String id = adId;
        HiAd.post(new Runnable() {
            @Override
            public void run() {
                Integer code = HiAd.takeLoadError(id);
                if (adListener == null) {
                    return;
                }
                if (code != null) {
                    adListener.onAdFailedToLoad(code);
                } else {
                    adListener.onAdLoaded();
                }
            }
        });
    }
}
