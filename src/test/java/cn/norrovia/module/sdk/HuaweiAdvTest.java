package cn.norrovia.module.sdk;

import static java.util.Arrays.asList;
import static java.util.Collections.nCopies;
import static java.util.Collections.singletonList;
import static java.util.Collections.singletonMap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import cn.norrovia.AppTestBase;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvObjectBase;

import com.eclipsesource.json.JsonObject;
import com.huawei.openalliance.ad.inter.HiAd;
import com.huawei.openalliance.ad.inter.data.INativeAd;
import com.huawei.openalliance.ad.inter.data.IRewardAd;
import com.huawei.openalliance.ad.inter.listeners.BannerAdListener;
import com.huawei.openalliance.ad.inter.listeners.InterstitialAdListener;
import com.huawei.openalliance.ad.inter.listeners.NativeAdListener;
import com.huawei.openalliance.ad.inter.listeners.RewardAdListener;
import com.huawei.openalliance.ad.views.PPSNativeView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Queue;

public class HuaweiAdvTest extends AppTestBase {
    /**
     * Each key is the ad class name, an underscore, and the SDK ad id it was configured with.
     */
    private static final String BANNER = "ULAdvHuaweiBanner_banner01";
    private static final String INTER = "ULAdvHuaweiInter_inter01";
    private static final String VIDEO = "ULAdvHuaweiVideo_video01";

    @Test
    public void showEventReachesTheAdObjectOfItsTypeAndParam() {
        startGame();
        show("Inter", request("inter01"));
        idle();
        assertEquals(asList("show", "close"), callsOf(INTER));
        // Asking for a banner with an interstitial's param finds no banner object: a toast appears
        // and the banner records no calls.
        show("Banner", request("inter01"));
        assertEquals("该参数无对应的广告对象，请检查是否与cop配置的参数一致或相应模板是否有正常使用", ShadowToast.getTextOfLatestToast());
        assertTrue(callsOf(BANNER).isEmpty());
    }

    @Test
    public void bannerShowsClosesAndReloadsAfterTheUsersClose() throws Exception {
        startGame();
        ULAdvObjectBase banner = adv(BANNER);
        FrameLayout container = field(banner, "bannerContainer");
        // The container starts out GONE, only a show makes it VISIBLE, and closeAdv hides it again
        // and reports 关闭广告.
        assertEquals(View.GONE, container.getVisibility());
        show("Banner", request("banner01"));
        assertEquals(View.VISIBLE, container.getVisibility());
        banner.closeAdv(request("banner01"));
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(asList("show", "close"), callsOf(BANNER));
        assertEquals("关闭广告", lastEvent("closeAdvResult").getString("msg", ""));

        show("Banner", request("banner01"));
        ((BannerAdListener) HiAd.listener("banner01")).onAdClosed();
        assertEquals(2, banner.getPreLoadState());
        idle();
        assertEquals(1, banner.getPreLoadState());

        // The reload after this second user close is forced to fail with code 3, so the next show
        // is answered skip and the check message reads code=3; both user closes report close,
        // which gives the two closes in a row.
        HiAd.failNextLoad("banner01", 3);
        ((BannerAdListener) HiAd.listener("banner01")).onAdClosed();
        idle();
        show("Banner", request("banner01"));
        assertEquals("skip", lastEvent("skip").getString("call", ""));
        assertEquals(asList("show", "close", "show", "close", "close", "skip"), callsOf(BANNER));
        assertEquals("code=3", checkMessages.get(checkMessages.size() - 1));
    }

    @Test
    public void interstitialShowsOnceLoadedReportsOneClickAShowAndSkipsOnAShowFailure() {
        startGame();
        show("Inter", request("inter01"));
        InterstitialAdListener listener = (InterstitialAdListener) HiAd.listener("inter01");
        // The clicks run at once, before the posted show answer, so a single click comes first
        // even though there were two.
        listener.onAdClicked();
        listener.onAdClicked();
        idle();
        assertEquals(asList("click", "show", "close"), callsOf(INTER));
        // After the close, the next ad has been loaded again, so the state is back to 1.
        assertEquals(1, adv(INTER).getPreLoadState());

        HiAd.failNextShow("inter01", 7);
        show("Inter", request("inter01"));
        idle();
        assertEquals("skip", callsOf(INTER).get(3));
        assertEquals(asList("code=7"), checkMessages);
        // A failed show is skipped and leaves the state at 3; idleFor(5000) covers the reload that
        // follows, and the extra idle runs the load answer it posted.
        assertEquals(3, adv(INTER).getPreLoadState());
        idleFor(5000);
        idle();
        assertEquals(1, adv(INTER).getPreLoadState());
    }

    @Test
    public void rewardVideoReportsRewardedAndUnrewardedShowsAndHandsEachAdOutOnce() throws Exception {
        startGame();
        show("Video", request("video01"));
        // There are two shows before the first ad arrives: one is answered skip at once, and the
        // other shows once the load answer runs.
        show("Video", request("video01"));
        assertEquals(asList("skip"), callsOf(VIDEO));
        idle();
        assertEquals(asList("skip", "show", "close"), callsOf(VIDEO));
        // The video's playback is bracketed by pauseSound and resumeSound events, which appear as
        // events 1 and 2.
        assertEquals(asList("pauseSound", "resumeSound"), asList(events.get(1).getString("call", ""), events.get(2).getString("call", "")));

        // An early close means no reward: it is reported as fail with ADV_VIDEO_PLAY_FAIL_MSG, and
        // then close.
        HiAd.closeNextShowEarly("video01");
        show("Video", request("video01"));
        idle();
        assertEquals(asList("fail", "close"), callsOf(VIDEO).subList(3, 5));
        assertEquals(ULAdvManager.ADV_VIDEO_PLAY_FAIL_MSG, lastEvent("fail").getString("msg", ""));

        HiAd.failNextShow("video01", 9);
        // A show failing with code 9 is reported as code = {9,0} after one answer delay, both as a
        // check message and as the skip's msg.
        show("Video", request("video01"));
        idleFor(HiAd.ANSWER_DELAY_MS);
        assertTrue(checkMessages.contains("code = {9,0}"));
        assertEquals("code = {9,0}", lastEvent("skip").getString("msg", ""));
        // With no ad ready, the next show is skipped at once, which makes seven calls so far.
        show("Video", request("video01"));
        assertEquals("skip", lastEvent("skip").getString("call", ""));
        assertEquals(7, callsOf(VIDEO).size());

        // A load is in flight: its timeout asks the loader again, and both answers queue an ad.
        ((ULAdvHuaweiVideo) adv(VIDEO)).onAdTimeOut();
        idle();
        Queue<IRewardAd> queue = field(adv(VIDEO), "rewardAdQueue");
        assertEquals(2, queue.size());
        // Ads beyond the queue's four places are dropped.
        RewardAdListener loaded = field(field(adv(VIDEO), "adLoader"), "listener");
        // The queue held 2 and 3 more ads are offered, so 5 arrive for four places and the size
        // stops at 4.
        loaded.onAdsLoaded(singletonMap("video01", nCopies(3, queue.peek())));
        assertEquals(4, queue.size());
        // An answer with no ads fails the load, and a reload follows.
        loaded.onAdsLoaded(new HashMap<>());
        // The 5000 ms covers the reload after the empty answer, after which the state is back to
        // 1.
        idleFor(5000);
        assertEquals(1, adv(VIDEO).getPreLoadState());
    }

    @Test
    public void nativeAdsAnswerWithTheirDataTakeOneClickAndCloseWithTheTitle() throws Exception {
        Activity game = startGame();
        String[][] types = {{"NativeInter", "nativeinter01"}, {"NativeBanner", "nativebanner01"}, {"NativeEmbed", "nativeembed01"}};
        for (String[] type : types) {
            String key = "ULAdvHuawei" + type[0] + "_" + type[1];
            // events is cleared for each type, so only this type's answers are counted.
            events.clear();
            // Requests with advIds 1 and 2 are each answered once, in the order they were sent.
            show(type[0], request(type[1]).add("advId", "1"));
            show(type[0], request(type[1]).add("advId", "2"));
            idle();
            List<String> answered = new ArrayList<>();
            for (JsonObject event : events) {
                if ("openNativeAdvResult".equals(event.getString("call", ""))) {
                    answered.add(event.get("request").asObject().getString("advId", ""));
                }
            }
            assertEquals(asList("1", "2"), answered);
            // The answer carries the ad's title, description, icon URL, its label as adSource, and
            // a fixed 查看广告 target title.
            JsonObject data = lastEvent("openNativeAdvResult").get("data").asObject();
            assertEquals("标题 " + type[1], data.getString("title", ""));
            assertEquals("描述 " + type[1], data.getString("desc", ""));
            assertEquals("http://localhost/hiad/icon/" + type[1] + ".png", data.getString("url", ""));
            assertEquals("查看广告", data.getString("targetTitle", ""));
            assertEquals("来源 " + type[1], data.getString("adSource", ""));

            int[] clicks = {0};
            // The listener is set on the newest PPSNativeView in the game window; two clicks on
            // advId 2 reach it only once.
            lastView(game.getWindow().getDecorView(), PPSNativeView.class).setOnNativeAdClickListener(v -> clicks[0]++);
            ULAdvManager.clickNativeAdv(key, new JsonObject().add("advId", "2"));
            ULAdvManager.clickNativeAdv(key, new JsonObject().add("advId", "2"));
            assertEquals(1, clicks[0]);
            // Closing advId 1 reports close with that ad's own data, including its title.
            ULAdvManager.closeNativeAdv(key, new JsonObject().add("advId", "1"));
            assertEquals("标题 " + type[1], lastEvent("close").get("data").asObject().getString("title", ""));
            assertEquals(asList("show", "close", "show", "close", "click", "close"), callsOf(key));

            HiAd.failNextLoad(type[1], 4);
            // Both requests are marked isModuleCheck and the next load is forced to fail: one
            // request is skipped with code=4, and the other's ad data, title included, becomes a
            // check message.
            show(type[0], request(type[1]).add("advId", "3").add("isModuleCheck", true));
            show(type[0], request(type[1]).add("advId", "4").add("isModuleCheck", true));
            idle();
            assertEquals("code=4", lastEvent("skip").getString("msg", ""));
            assertTrue(checkMessages.get(checkMessages.size() - 1).contains("标题 " + type[1]));
        }

        // An answer whose first ad has expired fails the request.
        show("NativeInter", request("nativeinter01").add("advId", "5"));
        // Every call on this proxy returns true, so the ad reports itself as expired.
        INativeAd expired = (INativeAd) Proxy.newProxyInstance(INativeAd.class.getClassLoader(), new Class<?>[]{INativeAd.class}, (p, m, a) -> true);
        ((NativeAdListener) HiAd.listener("nativeinter01")).onAdsLoaded(singletonMap("nativeinter01", singletonList(expired)));
        assertEquals("no ad", lastEvent("skip").getString("msg", ""));
    }
}
