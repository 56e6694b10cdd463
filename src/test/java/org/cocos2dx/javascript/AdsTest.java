/*
 * Robolectric tests that drive SoulSdk's ad, banner and screen-area calls on a started
 * AppActivity. They check the script calls recorded from Cocos2dxJavascriptJavaBridge and read
 * through GameHost.events, along with analytics and revenue records, the banner view's visibility,
 * the banner's retry timing and the cut-out height. setUp hands GameHost.reset the SoulAd and
 * SoulArea classes with their static field names so both singletons start over, starts the
 * activity and sets memory to 1024. ev builds expected calls in the same form SDKWrapper.event
 * evaluates.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import com.adjust.sdk.Adjust;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.ads.MaxAdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import i0.EventReporter;
import org.cocos2dx.javascript.Soul.SoulAd;
import org.cocos2dx.javascript.Soul.SoulArea;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * The banner's unit id as it appears in the AppLovinSdk log lines that bannerLoads counts.
     */
    private static final String BANNER = "YOUR_AD_UNIT_ID";
    private AppActivity activity;

    /** Gives the window's insets a display cut-out (Robolectric's window manager has none). */
    @Implements(WindowInsets.class)
    public static class CutoutInsets {
        /**
         * Static so each test can set it before SoulArea looks up the cut-out; null means the
         * window has none.
         */
        static DisplayCutout cutout;

        @Implementation
        protected DisplayCutout getDisplayCutout() {
            return cutout;
        }
    }

    @Before
    public void setUp() throws Exception {
        GameHost.reset(SoulAd.class, "mInstace");
        GameHost.reset(SoulArea.class, "mInstance");
        activity = GameHost.start();
        GameHost.memory(1024); // no extra units
    }

    /**
     * Matches SDKWrapper.event's string exactly, so recorded calls can be compared with equals.
     */
    private static String ev(String name, String data) {
        return "SDKWrapper.event(" + JSONObject.quote(name) + "," + JSONObject.quote(data) + ");";
    }

    /** initAds, then lets the SDK's init and the units' loads (background threads) finish. */
    private static void initAds(String rewarded, String inters) throws Exception {
        SoulSdk.initAds(rewarded, inters);
        GameHost.sleep(300);
    }

    private static void play(Runnable call) {
        // Empties the recorded script calls, so events() afterwards holds only what this call
        // produced.
        Cocos2dxJavascriptJavaBridge.clear();
        call.run();
        GameHost.idle();
    }

    private View banner() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The banner is expected as the content view's last child.
        View banner = content.getChildAt(content.getChildCount() - 1);
        assertTrue(banner instanceof MaxAdView);
        return banner;
    }

    @Test
    public void initAdsLoadsUnitsAndBanner() throws Exception {
        assertEquals(0, SoulSdk.rewardLoaded());
        assertEquals(0, SoulSdk.isCanInters());
        initAds("rew_main", "int_main");
        List<String> events = GameHost.events();
        assertTrue(events.contains(ev("SOUl_SDK_REWARD_LOAD_SUC", "rew_main")));
        assertTrue(events.contains(ev("SOUl_SDK_INTERS_LOAD_SUC", "int_main")));
        // With memory at 1024, no extra units with UNIT_ID_1 in their id report a load.
        assertFalse(events.toString().contains("UNIT_ID_1"));
        assertEquals(1, SoulSdk.rewardLoaded());
        assertEquals(1, SoulSdk.isRewarded());
        assertEquals(1, SoulSdk.isCanInters());
        // loaded, and hidden as showBanner was not called
        assertEquals(View.INVISIBLE, banner().getVisibility());
    }

    @Test
    public void playRewardShowsReadyUnitThenNeedsLoad() throws Exception {
        initAds("rew_main", "");
        play(() -> SoulSdk.playReward("shop"));
        // Paid and earned data take the form unitId#network#revenue, here with revenue 0.0.
        String info = "rew_main#AppLovin#0.0";
        assertEquals(Arrays.asList(ev("SOUL_SDK_REWARD_SHOW", "rew_main"), ev("SOUl_SDK_REWARD_EARNED", info),
                ev("SOUL_SDK_REWARD_PAID", info), ev("SOUl_SDK_REWARD_CLOSE", "rew_main")), GameHost.events());
        assertEquals("shop", FirebaseAnalytics.logged("ad_impression").getString("ad_pos"));
        assertTrue(Adjust.tracked().contains("adRevenue applovin_max_sdk 0.0 USD network:AppLovin unit:rew_main placement:null"));

        // The unit is spent once shown, so a second play sends nothing until loadReward reloads
        // it.
        assertEquals(0, SoulSdk.isRewarded());
        play(() -> SoulSdk.playReward("shop"));
        assertEquals(List.of(), GameHost.events());
        SoulSdk.loadReward("rew_main");
        GameHost.sleep(200);
        assertEquals(1, SoulSdk.isRewarded());
    }

    @Test
    public void largeMemoryAddsUnitsAndHighestRevenuePlays() throws Exception {
        // At 2048 the extra units load too; the revenues make _2 (0.005) outrank _1 (0.002) and
        // rew_main (0.0).
        GameHost.memory(2048);
        MaxAd.setRevenue("YOUR_MAX_REWARDED_UNIT_ID_1", 0.002);
        MaxAd.setRevenue("YOUR_MAX_REWARDED_UNIT_ID_2", 0.005);
        initAds("rew_main", "int_main");
        assertTrue(GameHost.events().contains(ev("SOUl_SDK_INTERS_LOAD_SUC", "YOUR_MAX_INTERSTITIAL_UNIT_ID_2")));

        play(() -> SoulSdk.playReward("shop"));
        assertEquals(ev("SOUL_SDK_REWARD_SHOW", "YOUR_MAX_REWARDED_UNIT_ID_2"), GameHost.events().get(0));
        assertTrue(GameHost.events().contains(ev("SOUL_SDK_REWARD_PAID", "YOUR_MAX_REWARDED_UNIT_ID_2#AppLovin#0.005")));
        play(() -> SoulSdk.playReward("shop"));
        // _2 was spent by the first play, so the next-highest unit, _1, plays.
        assertEquals(ev("SOUL_SDK_REWARD_SHOW", "YOUR_MAX_REWARDED_UNIT_ID_1"), GameHost.events().get(0));
    }

    @Test
    public void playIntersShowsAndReports() throws Exception {
        initAds("", "int_main");
        assertEquals(1, SoulSdk.isCanInters());
        play(() -> SoulSdk.playInters("level_end"));
        // The interstitial reports its revenue under the SOUL_SDK_REWARD_PAID event.
        assertEquals(Arrays.asList(ev("SOUl_SDK_INTERS_CLOSE", "int_main"),
                ev("SOUL_SDK_REWARD_PAID", "int_main#AppLovin#0.0")), GameHost.events());
        List<String> reports = EventReporter.events();
        // The last three reporter entries must be ad_click, ad_show and ad_end in that order, each
        // with ad_id=level_end.
        reports = reports.subList(reports.size() - 3, reports.size());
        for (int i = 0; i < 3; i++) {
            assertTrue(reports.get(i), reports.get(i).startsWith(new String[]{"ad_click", "ad_show", "ad_end"}[i]));
            assertTrue(reports.get(i).contains("ad_id=level_end"));
        }
        assertEquals("level_end", FirebaseAnalytics.logged("custom_ad_impression").getString("ad_pos"));

        assertEquals(0, SoulSdk.isCanInters());
        SoulSdk.loadInters("int_main");
        GameHost.sleep(200);
        assertEquals(1, SoulSdk.isCanInters());
    }

    @Test
    public void bannerShownBeforeLoadStaysShown() throws Exception {
        // showBanner is called with no wait for the load, and the banner stays visible afterwards.
        SoulSdk.initAds("", "");
        SoulSdk.showBanner();
        GameHost.idle();
        View banner = banner();
        assertEquals(View.VISIBLE, banner.getVisibility());
        SoulSdk.hideBanner();
        assertEquals(View.INVISIBLE, banner.getVisibility());
        SoulSdk.showBanner();
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    /**
     * Advances the main looper's clock by advanceMs and returns the running count of banner load
     * log lines.
     */
    private static long bannerLoads(long advanceMs) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(advanceMs));
        return ShadowLog.getLogsForTag("AppLovinSdk").stream().filter(l -> l.msg.startsWith("loadAd " + BANNER)).count();
    }

    @Test
    public void failedBannerLoadRetriesAfter2Then4Seconds() throws Exception {
        // The cumulative clock traces the retries: one load at 0 ms, a second at 2000 ms and a
        // third at 6000 ms. After the two failures the banner is visible; once the third load
        // finishes it is hidden, as after a normal load.
        MaxAd.failLoads(BANNER, 2);
        SoulSdk.initAds("", "");
        assertEquals(1, bannerLoads(0));
        assertEquals(1, bannerLoads(1999));
        assertEquals(2, bannerLoads(1));
        assertEquals(2, bannerLoads(3999));
        assertEquals(View.VISIBLE, banner().getVisibility());
        assertEquals(3, bannerLoads(1));
        assertEquals(View.INVISIBLE, banner().getVisibility());
    }

    @Test
    @Config(shadows = CutoutInsets.class)
    public void areaHeightIsHalfTheCutout() throws Exception {
        // The bounding rect runs from 0 to 120 on the y axis, so it is 120 px tall, and
        // SoulSdk.getAreaHeight must report 60.
        CutoutInsets.cutout = new DisplayCutout(Insets.of(0, 120, 0, 0), null, new Rect(400, 0, 680, 120), null, null);
        SoulSdk.initGame();
        GameHost.idle();
        assertEquals(60, SoulSdk.getAreaHeight());
        // A value of 1 is LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES.
        assertEquals(1, activity.getWindow().getAttributes().layoutInDisplayCutoutMode);

        GameHost.reset(SoulArea.class, "mInstance");
        CutoutInsets.cutout = null;
        // This first call creates a fresh SoulArea, and idle runs its UI-thread lookup, which
        // finds no cut-out and leaves 0.
        SoulSdk.getAreaHeight();
        GameHost.idle();
        assertEquals(0, SoulSdk.getAreaHeight());
    }
}
