/*
 * Robolectric tests that start the game host with server answers read from JSON files, then check
 * what reached the attribution, analytics, consent, messaging and review stubs. A test that needs
 * an answer writes its file and sets the property before GameHost.start. clearAnswers removes both
 * properties after each test, so the next test starts without them. Results are read back from the
 * stubs' records (g_2.calls, Adjust.tracked, FirebaseAnalytics.logged) and from the script calls
 * in GameHost.events. After asynchronous calls, tests call GameHost.idle before asserting.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import i0.g_2;
import org.cocos2dx.javascript.Soul.SoulMessagingService;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class StartServicesTest {

    @After
    public void clearAnswers() {
        // A leftover path would hand this test's answer to the next test. With no attribution
        // property, the Adjust stub reports network Organic.
        System.clearProperty("adjust.attribution.file");
        System.clearProperty("firebase.remoteconfig.file");
    }

    /** The servers' answer in a file, named by the system property. */
    private static void answer(String property, String json) throws Exception {
        // Each call makes a fresh temp file, so tests never share an answer file; deleteOnExit
        // removes it when the JVM ends.
        File f = File.createTempFile("answer", ".json");
        f.deleteOnExit();
        Files.writeString(f.toPath(), json);
        // The property holds the file's path, not the JSON itself.
        System.setProperty(property, f.getPath());
    }

    private static String prop(String key) {
        return FirebaseAnalytics.property(key);
    }

    private static List<String> last(List<String> list, int n) {
        // Keeps the newest n entries; for example, 10 calls with n=6 gives entries 4 to 9. An n
        // larger than the list size makes subList throw IndexOutOfBoundsException.
        return list.subList(list.size() - n, list.size());
    }

    private static boolean sent(String name, String data) {
        // Matches the exact script call text, so both name and data must equal what was sent.
        return GameHost.events().contains("SDKWrapper.event(\"" + name + "\",\"" + data + "\");");
    }

    @Test
    public void attributionSetsUserAdType() throws Exception {
        answer("adjust.attribution.file", "{\"campaign\":\"IAP_spring\",\"adgroup\":\"a1\",\"creative\":\"c1\",\"network\":\"Facebook\"}");
        GameHost.start();
        // The campaign IAP_spring yields the type IAP, used for both the first and the current
        // user tag.
        assertEquals(Arrays.asList("IAP_spring", "a1", "c1", "Facebook", "IAP", "IAP"), Arrays.asList(prop("campaign"),
                prop("adgroup"), prop("creative"), prop("network"), prop("UserAdType"), prop("Usercurrent")));
        // The four attribution fields go to g_2 as setOnce, but the two tags go as set, so later
        // attributions can change the tags and not the fields.
        assertEquals(Arrays.asList("setOnce {campaign=IAP_spring}", "setOnce {adgroup=a1}", "setOnce {creative=c1}",
                "setOnce {network=Facebook}", "set {user_tag_first=IAP}", "set {user_tag_current=IAP}"), last(g_2.calls(), 6));
        assertEquals("IAP", Cocos2dxLocalStorage.getItem("UserAdType"));
        // Only a prefix is checked, because the attribution text continues with the adg, cre and
        // fir fields.
        assertTrue(GameHost.events().toString().contains("SDKWrapper.event(\"SOUL_SDK_ADJUST_ATTRIBUTION\",\"net:Facebook cam:IAP_spring"));
        assertTrue(sent("SOUL_SDK_USER_AD_TYPE", "IAP"));
    }

    @Test
    public void facebookReferrerOverrides() throws Exception {
        // fbInstallReferrer is a JSON string nested inside the answer, hence the double escaping.
        // Its values replace Adjust's: campaign group goes to campaign, campaign name to adgroup,
        // adgroup name to creative and platform to network. The group IAA_fb gives the type IAA.
        answer("adjust.attribution.file", "{\"campaign\":\"IAP_x\",\"adgroup\":\"a\",\"creative\":\"c\",\"network\":\"n\","
                + "\"fbInstallReferrer\":\"{\\\"fb_install_referrer_campaign_group_name\\\":\\\"IAA_fb\\\",\\\"fb_install_referrer_campaign_name\\\":\\\"g\\\","
                + "\\\"fb_install_referrer_adgroup_name\\\":\\\"ad\\\",\\\"fb_install_referrer_publisher_platform\\\":\\\"instagram\\\"}\"}");
        GameHost.start();
        assertEquals(Arrays.asList("IAA_fb", "g", "ad", "instagram", "IAA"),
                Arrays.asList(prop("campaign"), prop("adgroup"), prop("creative"), prop("network"), prop("UserAdType")));
    }

    @Test
    public void organicIsAllWithUnknownFields() throws Exception {
        GameHost.start();
        // With no answer file the attribution fields are empty, so campaign, adgroup and creative
        // read unknow, network reads Organic and the type is ALL.
        assertEquals(Arrays.asList("unknow", "unknow", "unknow", "Organic", "ALL"),
                Arrays.asList(prop("campaign"), prop("adgroup"), prop("creative"), prop("network"), prop("UserAdType")));
        assertEquals("ALL", Cocos2dxLocalStorage.getItem("UserAdType"));
        assertTrue(sent("SOUL_SDK_USER_AD_TYPE", "ALL"));
    }

    @Test
    public void storedTypeSkipsAttribution() throws Exception {
        // The activity is created before setItem, so IAA is already stored when GameHost.start
        // runs attribution. Attribution then keeps IAA and sends no SOUL_SDK_ event.
        Robolectric.buildActivity(AppActivity.class).create();
        Cocos2dxLocalStorage.setItem("UserAdType", "IAA");
        answer("adjust.attribution.file", "{\"campaign\":\"IAP_spring\"}");
        GameHost.start();
        assertEquals("IAA", Cocos2dxLocalStorage.getItem("UserAdType"));
        assertFalse(GameHost.events().toString().contains("SOUL_SDK_"));
    }

    @Test
    public void initGameStartsFirebase() throws Exception {
        answer("firebase.remoteconfig.file", "{\"daily_bonus\":\"50\"}");
        GameHost.start();
        SoulSdk.initGame();
        GameHost.idle();
        assertSame(RuntimeEnvironment.getApplication(), FirebaseApp.getInstance().getApplicationContext());
        assertTrue(FirebaseMessaging.autoInit());
        assertNotNull(FirebaseAnalytics.logged("Login"));
        assertEquals("50", RemoteConfig.getRemont("daily_bonus"));
        // A key that is missing from the remote config reads as the empty string, not null.
        assertEquals("", RemoteConfig.getRemont("no_such_key"));
    }

    @Test
    public void consentAskedOnceUntilReset() throws Exception {
        GameHost.start();
        // The same ConsentInformation is read after each call, so its status shows what googleUmp
        // and restUmp did.
        ConsentInformation info = UserMessagingPlatform.getConsentInformation(null);
        SoulSdk.googleUmp();
        GameHost.idle();
        assertEquals("1", Cocos2dxLocalStorage.getItem("Game_ConsentKey_Local"));
        assertEquals(ConsentInformation.ConsentStatus.OBTAINED, info.getConsentStatus());
        assertEquals(1, SoulSdk.umpCode());
        info.reset();
        // The stored consent key is still 1 after info.reset, and googleUmp then leaves the status
        // UNKNOWN; only restUmp asks again and obtains consent.
        SoulSdk.googleUmp();
        GameHost.idle();
        assertEquals(ConsentInformation.ConsentStatus.UNKNOWN, info.getConsentStatus());
        SoulSdk.restUmp();
        GameHost.idle();
        assertEquals(ConsentInformation.ConsentStatus.OBTAINED, info.getConsentStatus());
    }

    @Test
    public void scriptEventsReachTheirSdks() throws Exception {
        GameHost.start();
        SoulSdk.on_event_firebase("lvl_up", "{\"lvl\":3,\"vip\":true,\"name\":\"x\",\"obj\":{\"a\":1}}");
        Bundle b = FirebaseAnalytics.logged("lvl_up");
        // Numbers arrive as doubles (3 becomes 3.0), booleans as booleans, strings as strings, and
        // nested objects as their JSON text.
        assertEquals(Arrays.asList(3.0, true, "x", "{\"a\":1}"), Arrays.asList(b.get("lvl"), b.get("vip"), b.get("name"), b.get("obj")));
        SoulSdk.on_event_object("shop", "{\"lvl\":3}");
        // on_event_object passes values as strings, so lvl 3 becomes "3". The event also reaches
        // g_2 as "event shop".
        assertEquals("3", FirebaseAnalytics.logged("shop").get("lvl"));
        SoulSdk.on_event_adjust("tok1", "{\"k\":\"v\"}");
        SoulSdk.on_event_adjust("tok2", "{bad");
        // Bad JSON still tracks the Adjust event, only with no parameters.
        assertEquals(Arrays.asList("event tok1 {k=v}", "event tok2 {}"), last(Adjust.tracked(), 2));
        SoulSdk.trackUserAdd("{\"gold\":5}");
        SoulSdk.trackUserSet("{\"vip\":1}");
        SoulSdk.trackUserSetOnce("{\"first\":\"d1\"}");
        assertEquals(Arrays.asList("event shop {lvl=3}", "add {gold=5}", "set {vip=1}", "setOnce {first=d1}"), last(g_2.calls(), 4));
    }

    @Test
    public void malformedEventsSendNothing() throws Exception {
        GameHost.start();
        // Counting calls first lets the check ignore whatever GameHost.start already sent to g_2.
        int calls = g_2.calls().size();
        SoulSdk.on_event_firebase("e_empty", "");
        SoulSdk.on_event_firebase("e_bad", "{bad");
        SoulSdk.on_event_object("o_bad", "{bad");
        SoulSdk.trackUserAdd("{bad");
        SoulSdk.trackUserSet("[1]");
        SoulSdk.trackUserSetOnce("");
        assertNull(FirebaseAnalytics.logged("e_empty"));
        assertNull(FirebaseAnalytics.logged("e_bad"));
        assertNull(FirebaseAnalytics.logged("o_bad"));
        // Empty text, bad JSON and a JSON array each send nothing to Firebase or to g_2.
        assertEquals(calls, g_2.calls().size());
    }

    @Test
    public void pushWithTitlePostsNotification() throws Exception {
        GameHost.start();
        push(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "srv")
                .putExtra("gcm.notification.title", "Daily reward").putExtra("gcm.notification.body", "Come back"));
        // A message without a title must post no notification.
        push(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("gcm.notification.body", "no title"));
        // A new-token intent must post no notification either.
        push(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "t1"));
        ShadowNotificationManager nm = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
        // Of the three pushes, only the titled message posts a notification.
        assertEquals(1, nm.size());
        Notification n = nm.getAllNotifications().get(0);
        assertEquals("Daily reward", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", n.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification opens AppActivity.
        assertEquals(AppActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    private static void push(Intent intent) {
        // Each push builds a new service and delivers the intent as one start command.
        Robolectric.buildService(SoulMessagingService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void userJudgeRunsReviewFlow() throws Exception {
        GameHost.start();
        SoulSdk.userJudge();
        GameHost.idle();
        // The review flow must end by sending this event with empty data.
        assertTrue(sent("SOUl_SDK_REVIRE_RESULT", ""));
    }
}
