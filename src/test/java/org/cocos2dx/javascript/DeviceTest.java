/*
 * Robolectric tests of the SoulSdk calls that reach the device and the network: device facts, the
 * clipboard, vibration, screens started for mail, privacy and sharing, exception reports, the HTTP
 * helpers and the web game activity. Every test starts the app through GameHost and clears the
 * game server's request log, so counts and indexes cover only that test's requests. Started
 * screens are read from the activity's shadow queue, and chosen() unwraps the intent a chooser
 * offers. Requests the server received are read as multipart text, and field() picks out each
 * value.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.webkit.WebView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.hdsoul.minisurvival.android.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import gameserver.GameServer;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import org.cocos2dx.javascript.Soul.SoulHttp;
import org.cocos2dx.javascript.Soul.SoulWebView;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    /**
     * The exception-report URL on the game server. Requests to it are logged under the path
     * "/api/client/exception".
     */
    private static final String REPORTS = "https://reports.example/api/client/exception";
    private AppActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = GameHost.start();
        // Clearing after start drops any request the app's own startup made, so the counts below
        // start at zero.
        GameServer.clear();
    }

    @Test
    public void deviceCallsAnswerFromTheDevice() throws Exception {
        assertEquals("1.0.0", SoulSdk.getVersion());
        assertEquals(1, SoulSdk.getVersionCode());
        // Robolectric's clock moves only when the looper is advanced, so both readings are the
        // same value.
        assertEquals(String.valueOf(SystemClock.elapsedRealtime()), SoulSdk.elapsedRealtime());
        // The same certificate file that GameHost.start signs the package with, so the expected
        // digests match the installed signature.
        byte[] cert = Files.readAllBytes(Paths.get(System.getProperty("soul.app.cert")));
        // The SHA-1 is expected as 40 upper-case hex digits and the MD5 as 32 lower-case digits,
        // both zero-padded on the left.
        assertEquals(String.format("%040X", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(cert))), SoulSdk.getSha1());
        assertEquals(String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(cert))), SoulSdk.getMd5());
        // hex keeps leading zeros: MD5("a") starts with 0c
        assertEquals("0cc175b9c0f1b6a831c399e269772661", SoulSdk.encryptionMD5("a".getBytes()));
        // memory(2048) sets availMem to 2048 << 20 bytes, and getTotalMemory is expected to report
        // that in megabytes, as 2048.
        GameHost.memory(2048);
        assertEquals(2048, SoulSdk.getTotalMemory());
        assertFalse(SoulSdk.isApkInDebug(activity));
        TimeZone zone = TimeZone.getDefault();
        Locale locale = Locale.getDefault();
        // Both JVM defaults are restored in finally, so a failed assert cannot leave other tests
        // with a Tokyo zone or a French-Canadian locale.
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
            assertEquals("Asia/Tokyo", SoulSdk.getLocationTimeZone());
            Locale.setDefault(Locale.CANADA_FRENCH);
            // CANADA_FRENCH is fr_CA, so the country is "CA".
            assertEquals("CA", SoulSdk.getCountry());
        } finally {
            TimeZone.setDefault(zone);
            Locale.setDefault(locale);
        }
        // This replaces the random id GameHost.start stored, so the expected value is known.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        assertEquals("a1b2c3d4", SoulSdk.getAndroidId());
        ShadowBuild.setVersionRelease("14");
        assertEquals("14", SoulSdk.getAndroidVersion());
    }

    @Test
    public void clipboardEmailAndVibration() {
        SoulSdk.copyTextToClipboard("invite-42");
        assertEquals("invite-42", activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        SoulSdk.showEmail("help@example.com");
        // The mail screen is offered through a chooser, so chosen() unwraps it before the action
        // and the mailto data are checked.
        Intent mail = chosen();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@example.com", mail.getDataString());
        SoulSdk.vibrate();
        // The shadow vibrator records the length of the last vibration: 50 ms.
        assertEquals(50, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
    }

    @Test
    public void showPrivacyViewsThePage() {
        SoulSdk.showPrivacy("https://example.com/privacy");
        // The looper must run before the started screen is read, and the VIEW intent is then
        // started directly, without a chooser.
        GameHost.idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/privacy", view.getDataString());
    }

    @Test
    public void sharesTextImageAndGame() throws Exception {
        SoulSdk.ShareText("Come play");
        Intent text = chosen();
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertEquals("Come play", text.getStringExtra(Intent.EXTRA_TEXT));
        File image = new File(activity.getFilesDir(), "shot.png");
        // Three known bytes, so the stream read back through the content URI can be compared
        // exactly.
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        SoulSdk.ShareImage(image.getPath());
        assertArrayEquals(new byte[]{1, 2, 3}, shared(chosen()));
        // A missing image throws FileNotFoundException, and the next line checks that no screen
        // was started for it.
        assertThrows(FileNotFoundException.class, () -> SoulSdk.ShareImage(new File(activity.getFilesDir(), "none.png").getPath()));
        assertNull(shadowOf(activity).getNextStartedActivity());
        SoulSdk.sharegame();
        Intent game = chosen();
        assertEquals("application/vnd.android.package-archive", game.getType());
        // sharegame shares the installed APK found at sourceDir, and the share is checked byte for
        // byte against that file.
        assertArrayEquals(Files.readAllBytes(Paths.get(activity.getApplicationInfo().sourceDir)), shared(game));
    }

    /** The bytes of the shared stream, read as the receiving app would: a content:// URI it may read. */
    private byte[] shared(Intent intent) throws Exception {
        // The receiving app can read the stream only if the read-grant flag is set and the URI
        // uses the content scheme. The bytes are then read through the content resolver, as that
        // app would read them.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        assertEquals("content", uri.getScheme());
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void postExceptionReportsEachNewMessageOnce() throws Exception {
        // These local-storage items are expected in each report as user_data.
        Cocos2dxLocalStorage.setItem("level", "7");
        Cocos2dxLocalStorage.setItem("coins", "120");
        // The second call repeats type, message and stack and is not posted. The third has a new
        // message and is posted, which makes two posts in all.
        SoulSdk.postException("js", "boom", "at main.js:1");
        SoulSdk.postException("js", "boom", "at main.js:1");
        SoulSdk.postException("js", "bang", "at main.js:2");
        List<String> posts = GameServer.requests("/api/client/exception");
        assertEquals(2, posts.size());
        String form = posts.get(0);
        assertEquals(activity.getPackageName(), field(form, "client_id"));
        assertEquals("1.0.0", field(form, "version"));
        assertEquals("Android", field(form, "type"));
        JSONObject exception = new JSONObject(field(form, "exception"));
        assertEquals("boom", exception.getString("message"));
        assertEquals("at main.js:1", exception.getString("stack"));
        JSONObject user = new JSONObject(field(form, "user_data"));
        // user_data holds one entry for each local-storage item, and no entry beyond them.
        assertEquals(Cocos2dxLocalStorage.getLength(), user.length());
        assertEquals("7", user.getString("level"));
        assertEquals("120", user.getString("coins"));
        assertEquals("bang", new JSONObject(field(posts.get(1), "exception")).getString("message"));
    }

    @Test
    public void httpHelpersAnswerTheServersBody() throws Exception {
        // For an unknown path the server's body, "not found", comes back as the helpers' result.
        assertEquals("not found", SoulHttp.sendGet("https://reports.example/nope", "a=1"));
        assertEquals("not found", SoulHttp.sendPost("https://reports.example/nope", RequestBody.create(MediaType.get("text/plain"), "x")));
        assertEquals("{\"code\":200}", SoulHttp.sendPost(REPORTS, RequestBody.create(MediaType.get("text/plain"), "hi")));
        Map<String, Object> params = new HashMap<>();
        params.put("note", "n1");
        // A File value is given alongside a string. The form that arrives carries the note but no
        // text "shot" at all.
        params.put("shot", new File("shot.png"));
        assertEquals("{\"code\":200}", SoulHttp.postFormData(REPORTS, params));
        // Index 1, because the text post to the same URL a few lines up was the first request
        // logged on that path.
        String form = GameServer.requests("/api/client/exception").get(1);
        assertEquals("n1", field(form, "note"));
        assertFalse(form.contains("shot"));
        // On an unknown path postFormData answers "", whereas sendGet and sendPost return the
        // server's body.
        assertEquals("", SoulHttp.postFormData("https://reports.example/nope", params));
    }

    @Test
    public void webGameLoadsItsPageAndReachesAdsAndEvents() {
        // Ads are set up and both units loaded before the web game opens, which is the state in
        // which the page's isRewarded() is expected to answer 1.
        SoulSdk.initAds("reward-unit", "inter-unit");
        GameHost.idle();
        SoulSdk.loadReward("reward-unit");
        SoulSdk.loadInters("inter-unit");
        GameHost.idle();
        SoulSdk.toWebGame("runner");
        Intent start = shadowOf(activity).getNextStartedActivity();
        assertEquals(SoulWebView.class.getName(), start.getComponent().getClassName());
        // toWebGame starts SoulWebView by explicit class name, and the test builds that activity
        // itself from the intent it started.
        SoulWebView web = Robolectric.buildActivity(SoulWebView.class, start).setup().get();
        WebView view = web.findViewById(R.id.soulwebview);
        // The game name picks its folder under the assets: "runner" loads games/runner/index.html.
        assertEquals("file:///android_asset/games/runner/index.html", shadowOf(view).getLastLoadedUrl());
        assertTrue(view.getSettings().getJavaScriptEnabled());
        // The page reaches the app through the JavaScript interface registered as "SoulWebGame".
        SoulWebView.WebViewInteface game = (SoulWebView.WebViewInteface) shadowOf(view).getJavascriptInterface("SoulWebGame");
        assertEquals(1, game.isRewarded());
        // Each show call names a Firebase event and gives its parameters as JSON. After the looper
        // runs, the "pos" value appears in the logged event, and the script side has received the
        // matching close events.
        game.onShowInter("web_inter", "{\"pos\":\"menu\"}");
        game.onShowReward("web_reward", "{\"pos\":\"shop\"}");
        GameHost.idle();
        assertEquals("menu", FirebaseAnalytics.logged("web_inter").getString("pos"));
        assertEquals("shop", FirebaseAnalytics.logged("web_reward").getString("pos"));
        String events = GameHost.events().toString();
        assertTrue(events.contains("SOUl_SDK_INTERS_CLOSE") && events.contains("SOUl_SDK_REWARD_CLOSE"));
        // The page's back call closes the web game activity.
        game.onClickBack();
        assertTrue(web.isFinishing());
    }

    /** The chooser started last, and the intent it offers. */
    private Intent chosen() {
        // The next started screen must be a chooser, and the intent it offers is returned.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    }

    private static String field(String form, String name) {
        // Captures a multipart value: the text after name="NAME", a blank line, and up to the next
        // CRLF. For example, name="version"\r\n\r\n1.0.0\r\n gives "1.0.0". Because of DOTALL, a
        // bare \n inside a value does not end it.
        Matcher m = Pattern.compile("name=\"" + name + "\"\r\n\r\n(.*?)\r\n", Pattern.DOTALL).matcher(form);
        // A missing field fails with the field name as the message.
        assertTrue(name, m.find());
        return m.group(1);
    }
}
