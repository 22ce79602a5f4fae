// Stand-in for Huawei's ads SDK (not served here): plain, minimal, for running this module under Robolectric.
package com.huawei.openalliance.ad.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.huawei.openalliance.ad.beans.parameter.AdSlotParam;
import com.huawei.openalliance.ad.inter.HiAd;
import com.huawei.openalliance.ad.inter.listeners.AdActionListener;
import com.huawei.openalliance.ad.inter.listeners.AdListener;

import java.util.List;

public class PPSSplashView extends RelativeLayout {

    private AdSlotParam adSlotParam;
    private int sloganResId;
    private View logo;
    private int logoResId;
    private int mediaNameResId;
    private AdListener adListener;
    private AdActionListener actionListener;

    public PPSSplashView(Context context) {
        super(context);
        setBackgroundColor(0xFFFFB300);
    }

    public PPSSplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFFFB300);
    }

    public void setAdSlotParam(AdSlotParam param) {
        adSlotParam = param;
    }

    public void setSloganResId(int resId) {
        sloganResId = resId;
    }

    public void setLogo(View view) {
        logo = view;
    }

    public void setLogoResId(int resId) {
        logoResId = resId;
    }

    public void setMediaNameResId(int resId) {
        mediaNameResId = resId;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
        String id = slotId();
        if (id != null) {
            HiAd.keepListener(id, listener);
        }
    }

    public void setAdActionListener(AdActionListener listener) {
        actionListener = listener;
    }

    /**
     * The SDK fetches and displays a splash ad; this stub shows only a fixed amber background,
     * ignores the slogan and logo settings, reports load and showing at once, then dismisses after
     * a fixed 1000 ms.
     */
    public void loadAd() {
        final String id = slotId();
        HiAd.keepListener(id, adListener);
        HiAd.post(new Runnable() {
            @Override
            public void run() {
                Integer code = HiAd.takeLoadError(id);
                if (adListener == null) {
                    return;
                }
                if (code != null) {
                    adListener.onAdFailedToLoad(code);
                    return;
                }
                adListener.onAdLoaded();
                if (actionListener != null) {
                    actionListener.onAdShowed();
                }
                HiAd.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adListener.onAdDismissed();
                    }
                }, 1000);
            }
        });
    }

    private String slotId() {
        if (adSlotParam == null) {
            return null;
        }
        List<String> ids = adSlotParam.getAdIds();
        return ids == null || ids.isEmpty() ? null : ids.get(0);
    }
}
