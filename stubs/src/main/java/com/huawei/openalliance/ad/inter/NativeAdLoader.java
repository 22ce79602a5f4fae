// Stand-in for Huawei's ads SDK (not served here): plain, minimal, for running this module under Robolectric.
package com.huawei.openalliance.ad.inter;

import android.content.Context;

import com.huawei.openalliance.ad.inter.data.INativeAd;
import com.huawei.openalliance.ad.inter.data.ImageInfo;
import com.huawei.openalliance.ad.inter.listeners.NativeAdListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeAdLoader {

    private final Context context;
    private final String[] adIds;
    private NativeAdListener listener;

    public NativeAdLoader(Context context, String[] adIds) {
        this.context = context;
        this.adIds = adIds;
    }

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
        for (String id : adIds) {
            HiAd.keepListener(id, listener);
        }
    }

    /**
     * Both arguments are ignored, and only the first ad id is answered, with exactly one ad; the
     * real loader requests every ad id it was given.
     */
    public void loadAds(int count, boolean test) {
        final String id = adIds[0];
        HiAd.post(new Runnable() {
            @Override
            public void run() {
                Integer code = HiAd.takeLoadError(id);
                if (listener == null) {
                    return;
                }
                if (code != null) {
                    listener.onAdFailed(code);
                    return;
                }
                List<INativeAd> ads = new ArrayList<INativeAd>();
                ads.add(new StandInNativeAd(id));
                Map<String, List<INativeAd>> map = new HashMap<String, List<INativeAd>>();
                map.put(id, ads);
                listener.onAdsLoaded(map);
            }
        });
    }

    private static class StandInNativeAd implements INativeAd {

        private final String id;
        private final ImageInfo icon;
        private boolean autoDownloadApp;

        StandInNativeAd(String id) {
            this.id = id;
            this.icon = new ImageInfo("http://localhost/hiad/icon/" + id + ".png");
        }

        @Override
        public ImageInfo getIcon() {
            return icon;
        }

        @Override
        public List<ImageInfo> getImageInfos() {
            List<ImageInfo> list = new ArrayList<ImageInfo>();
            list.add(icon);
            return list;
        }

        @Override
        public String getTitle() {
            return "标题 " + id;
        }

        @Override
        public String getDescription() {
            return "描述 " + id;
        }

        @Override
        public String getLabel() {
            return "来源 " + id;
        }

        @Override
        public boolean isValid() {
            return true;
        }

        @Override
        public boolean isExpired() {
            return false;
        }

        @Override
        public void setAutoDownloadApp(boolean auto) {
            autoDownloadApp = auto;
        }
    }
}
