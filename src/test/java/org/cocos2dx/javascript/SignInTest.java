/*
 * Robolectric tests of sign-in and Play Games scores. Each test starts the app, triggers a
 * sign-in, then answers the started screen's request code with a result, as the device would. The
 * checks cover the ordered SOUl_SDK_AUTH lines the script side receives and the scores the
 * leaderboard keeps. setUp clears the static sign-in, Firebase auth and game-center fields before
 * the app starts, so every test begins signed out.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.List;
import java.util.stream.Collectors;

import org.cocos2dx.javascript.Soul.SoulAuth;
import org.cocos2dx.javascript.Soul.SoulGameCenter;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * The failure event line, which carries empty data.
     */
    private static final String FAIL = ev("SOUl_SDK_AUTH_FAIL", "");
    private AppActivity activity;

    @Before
    public void setUp() throws Exception {
        // Cleared before GameHost.start, so the app builds these objects anew instead of reusing a
        // previous test's sign-in.
        GameHost.reset(GoogleSignIn.class, "last");
        GameHost.reset(SoulAuth.class, "mAuth");
        GameHost.reset(SoulGameCenter.class, "mInstace");
        activity = GameHost.start();
        GameHost.idle();
    }

    /** Checks the screen started last and gives its result as the device would. */
    private void answer(int requestCode, int resultCode, Intent data) {
        // The looper runs first, so a sign-in screen posted to the main thread has started. The
        // request code must match, or the test fails.
        GameHost.idle();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        GameHost.idle();
    }

    private static Intent google(String idToken) {
        // The sign-in result's extras: id token, email and display name.
        return new Intent().putExtra("idToken", idToken).putExtra("email", "p@example.com").putExtra("displayName", "P");
    }

    private static String ev(String name, String data) {
        // Both parts are quoted as JSON strings, matching the script lines exactly: ev("X", "")
        // gives SDKWrapper.event("X","");.
        return "SDKWrapper.event(" + JSONObject.quote(name) + "," + JSONObject.quote(data) + ");";
    }

    private static List<String> authEvents() {
        // Only auth lines are kept, in the order received.
        return GameHost.events().stream().filter(l -> l.contains("SOUl_SDK_AUTH")).collect(Collectors.toList());
    }

    private static List<String> signedIn() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // A successful sign-in gives the user's uid, then the user's Firebase token, in that
        // order. Event names are used as the app sends them.
        return List.of(ev("SOUl_SDK_AUTH_UID", user.getUid()), ev("SOUl_SDK_AUTH_TOEKN", user.getIdToken(false).getResult().getToken()));
    }

    private static void score(int value) {
        SoulSdk.submitScore("lb_main", value);
        GameHost.idle();
    }

    @Test
    public void googleSignInGivesUidAndToken() {
        SoulSdk.auth("google");
        answer(1001, Activity.RESULT_OK, google("gid-1"));
        assertEquals(signedIn(), authEvents());
    }

    @Test
    public void cancelErrorsAndOtherCodesFailOnce() {
        SoulSdk.auth("google");
        answer(1001, Activity.RESULT_CANCELED, null);
        assertEquals(List.of(FAIL), authEvents());
        // an account without id token: no event at all
        SoulSdk.auth("google");
        answer(1001, Activity.RESULT_OK, new Intent().putExtra("email", "p@example.com"));
        assertEquals(List.of(FAIL), authEvents());
        // a token that Firebase refuses
        SoulSdk.auth("google");
        answer(1001, Activity.RESULT_OK, google(""));
        assertEquals(List.of(FAIL, FAIL), authEvents());
        // A result for a request code the app never used also adds exactly one failure.
        activity.startActivityForResult(new Intent("other.SCREEN"), 7);
        answer(7, Activity.RESULT_OK, null);
        assertEquals(List.of(FAIL, FAIL, FAIL), authEvents());
        SoulSdk.auth("facebook");
        // 64206 is the request code answered for the Facebook login screen.
        answer(64206, Activity.RESULT_CANCELED, null);
        assertEquals(List.of(FAIL, FAIL, FAIL, FAIL), authEvents());
    }

    @Test
    public void facebookLoginGivesUidAndToken() {
        SoulSdk.auth("facebook");
        // The Facebook result carries its token in the "accessToken" extra.
        answer(64206, Activity.RESULT_OK, new Intent().putExtra("accessToken", "fb-1"));
        assertEquals(signedIn(), authEvents());
    }

    @Test
    public void authLogoutEndsFirebaseAndGoogleSessions() {
        SoulSdk.auth("google");
        answer(1001, Activity.RESULT_OK, google("gid-2"));
        SoulSdk.authLogout();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
    }

    @Test
    public void scoreKeptOnlyWhileGameCenterConnected() {
        score(120);
        // Before a Play Games sign-in, the submitted score is not kept.
        assertNotEquals(Long.valueOf(120), LeaderboardsClient.score("lb_main"));
        SoulSdk.signInGameCenter();
        answer(SoulGameCenter.RC_SIGN_IN, Activity.RESULT_OK, google("gid-3"));
        assertEquals(List.of(), authEvents()); // a Play Games result is no Firebase sign-in
        score(120);
        assertEquals(Long.valueOf(120), LeaderboardsClient.score("lb_main"));
        SoulSdk.signOutGameCenter();
        GameHost.idle();
        score(130);
        // After signing out of Play Games, 130 is not kept and the board still shows 120.
        assertEquals(Long.valueOf(120), LeaderboardsClient.score("lb_main"));
    }

    @Test
    public void resumeConnectsOnlyAnAccountGrantedGamesScopes() {
        SoulSdk.auth("google");
        answer(1001, Activity.RESULT_OK, google("gid-4"));
        // A plain Google sign-in followed by a resume does not connect Play Games, so 121 is not
        // kept.
        resume();
        score(121);
        assertNotEquals(Long.valueOf(121), LeaderboardsClient.score("lb_main"));
        SoulSdk.signInGameCenter();
        answer(SoulGameCenter.RC_SIGN_IN, Activity.RESULT_OK, google("gid-5"));
        SoulSdk.signInGameCenter();
        // A later canceled Play Games sign-in leaves scores unkept, so 122 is lost.
        answer(SoulGameCenter.RC_SIGN_IN, Activity.RESULT_CANCELED, null);
        score(122);
        assertNotEquals(Long.valueOf(122), LeaderboardsClient.score("lb_main"));
        // This resume connects, and 123 is kept: the Play Games sign-in above went through.
        resume();
        score(123);
        assertEquals(Long.valueOf(123), LeaderboardsClient.score("lb_main"));
        SoulSdk.authLogout();
        // After logout, a resume no longer connects, so 124 is lost and 123 stays.
        resume();
        score(124);
        assertEquals(Long.valueOf(123), LeaderboardsClient.score("lb_main"));
    }

    private void resume() {
        // Calls onResume directly through instrumentation, with no pause before it.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        GameHost.idle();
    }
}
