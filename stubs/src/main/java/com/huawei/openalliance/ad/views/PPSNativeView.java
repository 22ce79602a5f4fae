// Stand-in for Huawei's ads SDK (not served here): plain, minimal, for running this module under Robolectric.
package com.huawei.openalliance.ad.views;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.huawei.openalliance.ad.inter.data.INativeAd;

import java.util.List;

public class PPSNativeView extends RelativeLayout {

    public interface OnNativeAdClickListener {
        void onClick(View view);
    }

    private INativeAd nativeAd;
    private AppDownloadButton downloadButton;
    private OnNativeAdClickListener clickListener;

    public PPSNativeView(Context context) {
        super(context);
    }

    public void register(INativeAd ad, List<View> clickViews) {
        nativeAd = ad;
        if (clickViews == null) {
            return;
        }
        for (View view : clickViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click here only reaches the listener; the SDK's view would also handle the
                    // ad click itself, such as opening the ad's landing page.
                    if (clickListener != null) {
                        clickListener.onClick(v);
                    }
                }
            });
        }
    }

    public void register(AppDownloadButton button) {
        downloadButton = button;
    }

    public void setOnNativeAdClickListener(OnNativeAdClickListener listener) {
        clickListener = listener;
    }
}
