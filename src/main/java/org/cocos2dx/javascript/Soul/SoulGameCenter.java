/*
 * Manages one Google Play Games sign-in session. Once signed in, it holds the leaderboards,
 * achievements, games and players clients used for score submission. init must run first: it
 * builds the sign-in client and stores the layout that Play Games popups attach to. signIn, also
 * run from onResume, reuses a cached account that already has the default games scopes, or else
 * tries a silent sign-in. startSignInIntent launches the interactive flow, whose result comes back
 * through onActivityResult under RC_SIGN_IN. Every success ends in onConnected, which builds the
 * clients; failure and sign-out go through onDisconnected, which clears the leaderboards client so
 * submitScore only logs.
 */
package org.cocos2dx.javascript.Soul;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.FrameLayout;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.Task;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.SDKWrapper;

public class SoulGameCenter  {
    /**
     * Shared instance, created lazily; getInstance is the only place that assigns it.
     */
    private static SoulGameCenter mInstace;
    private static final String TAG = "SoulGameCenter";
    /**
     * Given to the games client in onConnected as the host view for Play Games popups; it stays
     * null if init has not been called.
     */
    private FrameLayout mLayout;
    private LeaderboardsClient mLeaderboardsClient;
    private AchievementsClient mAchievementsClient;
    private GamesClient gamesClient;
    private GoogleSignInClient mGoogleSignInClient;
    private PlayersClient mPlayersClient;

    /**
     * Request code that tags the interactive sign-in activity, so onActivityResult can pick out
     * its result among others the host forwards.
     */
    public final static int RC_SIGN_IN = 9001;

    public static SoulGameCenter getInstance() {
        if(mInstace == null) mInstace = new SoulGameCenter();
        return mInstace;
    }
    /**
     * Must be called before signIn, startSignInIntent or signOut, since all three use
     * mGoogleSignInClient. It requests the default games sign-in plus the snapshots scope.
     */
    public void  init(FrameLayout frameLayout)
    {
        Log.e(TAG,"初始化 google 游戏中心");
        this.mLayout = frameLayout;
        mGoogleSignInClient = GoogleSignIn.getClient(SDKWrapper.getInstance().getActivity(),
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestScopes(Games.SCOPE_GAMES_SNAPSHOTS)
                .build());
    }
    public void signIn() {
        Log.e(TAG,"登陆google 游戏中心");
        AppActivity activity = SDKWrapper.getInstance().getActivity();
        GoogleSignInOptions signInOption = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        // The check uses only the default games scopes, not the snapshots scope requested in init,
        // so a cached account with those scopes connects without a sign-in request.
        if (GoogleSignIn.hasPermissions(account, signInOption.getScopeArray())) {
            onConnected(account);
        } else {
            Task<GoogleSignInAccount> signInTask = mGoogleSignInClient.silentSignIn();
            signInTask
                    .addOnCompleteListener(activity, task -> {
                        if (task.isSuccessful()) {
                            Log.e(TAG,"signInSilently(): success");
                            onConnected(task.getResult());
                        } else {
                            Log.e(TAG,"signInSilently(): failure", task.getException());
                            // A failed silent sign-in does not start the interactive flow;
                            // startSignInIntent has to be called for that.
                            onDisconnected();
                        }
                    });
        }
    }

    // Starts the activity for a result after SafeDK ad-click detection; a null intent is ignored
    public static void startActivityForResultTracked(Activity activity,
            Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        BrandSafetyUtils.detectAdClick(intent, "org.coco2dx");
        activity.startActivityForResult(intent, requestCode);
    }

    public void startSignInIntent() {
        Intent intent = mGoogleSignInClient.getSignInIntent();
        // This class is not an Activity, so the host activity must forward its result callback to
        // onActivityResult for RC_SIGN_IN to be handled.
        startActivityForResultTracked(SDKWrapper.getInstance().getActivity(),
                intent, RC_SIGN_IN);
    }

    public void signOut() {
        AppActivity activity = SDKWrapper.getInstance().getActivity();
        Task<Void> signOutTask = mGoogleSignInClient.signOut();
        signOutTask
                .addOnCompleteListener(activity, task -> {
                    boolean successful = task.isSuccessful();
                    Log.d(TAG, "signOut(): " + (successful ? "success" : "failed"));
                    // Runs whether or not sign-out succeeded, so the local clients are dropped
                    // either way.
                    onDisconnected();
                });
    }
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Other request codes are ignored, so the host can forward every result here.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task =
                    GoogleSignIn.getSignedInAccountFromIntent(intent);

            try {
                // getResult(ApiException.class) rethrows a failed sign-in, for example a cancelled
                // one, as ApiException; that case is handled like a disconnect.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                onConnected(account);
            } catch (ApiException apiException) {
                onDisconnected();
            }
        }
    }

    /**
     * All clients are built from the same account; submitScore depends only on mLeaderboardsClient
     * being set here.
     */
    private void onConnected(GoogleSignInAccount googleSignInAccount) {
        Log.e(TAG, "onConnected(): connected to Google APIs");
        AppActivity activity = SDKWrapper.getInstance().getActivity();
        mLeaderboardsClient = Games.getLeaderboardsClient(activity, googleSignInAccount);
        mAchievementsClient = Games.getAchievementsClient(activity, googleSignInAccount);
        gamesClient = Games.getGamesClient(activity, googleSignInAccount);
        gamesClient.setViewForPopups(mLayout);
        Log.e(TAG, "APP_ID: " + gamesClient.getAppId());
        mPlayersClient = Games.getPlayersClient(activity, googleSignInAccount);
        mPlayersClient.getCurrentPlayer()
                .addOnCompleteListener(task -> {
                    String name;
                    Uri iconUrl;
                    if (task.isSuccessful()) {
                        Player player = task.getResult();
                        name = player.getDisplayName();
                        iconUrl = player.getIconImageUri();
                    } else {
                        name = "???";
                        iconUrl = Uri.parse("????");
                    }
                    Log.e(TAG,"google_name: "+name);
                    Log.e(TAG,"iconUrl: "+iconUrl.toString());
                });
    }
    /**
     * Only the achievements and leaderboards clients are cleared; gamesClient and mPlayersClient
     * keep their last values.
     */
    private void onDisconnected() {
        Log.e(TAG, "onDisconnected()");
        mAchievementsClient = null;
        mLeaderboardsClient = null;
    }

    ///////////////////////////////////////////////////////////////////////////
    /////////////////////////// submit score ／／／／／///////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    public void submitScore(String key,int score) {
        // Before sign-in or after a disconnect the score is dropped, yet it is still logged below.
        if(mLeaderboardsClient != null) {
            mLeaderboardsClient.submitScore(key,score);
        }
        Log.e(TAG,"上传分数:"+key+"    分数："+score);
    }
    public void onResume() {
        // Re-runs the sign-in check on every resume, so the clients are rebuilt through
        // onConnected or cleared through onDisconnected.
        signIn();
    }
    public void onShowLeaderboardsRequested() {

    }
}
