// Stand-in for Huawei's ads SDK (not served here): plain, minimal, for running this module under Robolectric.
package com.huawei.openalliance.ad.inter;

import android.app.Activity;
import android.content.Context;

import com.huawei.openalliance.ad.inter.data.IRewardAd;
import com.huawei.openalliance.ad.inter.listeners.IRewardAdStatusListener;
import com.huawei.openalliance.ad.inter.listeners.RewardAdListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RewardAdLoader {

    private final Context context;
    private final String[] adIds;
    private RewardAdListener listener;

    public RewardAdLoader(Context context, String[] adIds) {
        this.context = context;
        this.adIds = adIds;
    }

    public void setListener(RewardAdListener listener) {
        this.listener = listener;
        for (String id : adIds) {
            HiAd.keepListener(id, listener);
        }
    }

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
                List<IRewardAd> ads = new ArrayList<IRewardAd>();
                ads.add(new StandInRewardAd(id));
                Map<String, List<IRewardAd>> map = new HashMap<String, List<IRewardAd>>();
                map.put(id, ads);
                listener.onAdsLoaded(map);
            }
        });
    }

    private static class StandInRewardAd implements IRewardAd {

        private final String id;
        private boolean shown;

        StandInRewardAd(String id) {
            this.id = id;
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
        public boolean hasShown() {
            return shown;
        }

        /**
         * Nothing is displayed and the activity is ignored; the listener gets a scripted callback
         * sequence rather than the SDK's full-screen playback.
         */
        @Override
        public void show(Activity activity, final IRewardAdStatusListener l) {
            shown = true;
            HiAd.keepListener(id, l);
            HiAd.post(new Runnable() {
                @Override
                public void run() {
                    Integer code = HiAd.takeShowError(id);
                    if (code != null) {
                        l.onAdError(code, 0);
                    } else if (HiAd.takeEarlyClose(id)) {
                        l.onAdShown();
                        l.onAdClosed();
                    } else {
                        l.onAdShown();
                        l.onRewarded();
                        l.onAdCompleted();
                        l.onAdClosed();
                    }
                }
            });
        }
    }
}
