/*
 * Drives sign-in through either a Google account or Facebook, then through FirebaseAuth, and
 * reports the outcome to the game as SDKWrapper events. A caller gets the shared instance with
 * Instance(), calls authStart with a provider type, and the host activity must forward its
 * onActivityResult here, because both providers return their results through that method. A Google
 * result goes to firebaseAuth. A Facebook result reaches the callback registered in init and then
 * handleFacebookAccessToken. Both paths end in the same UID and token events, or in
 * "SOUl_SDK_AUTH_FAIL" with an empty payload, so a listener must match these exact event strings.
 */
package org.cocos2dx.javascript.Soul;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthProvider;
import com.hdsoul.minisurvival.android.R;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;

import java.util.Arrays;

import org.cocos2dx.javascript.SDKWrapper;
import org.cocos2dx.lib.Cocos2dxHelper;

public class SoulAuth {

    private FirebaseAuth mFireAuth;

    /**
     * Holds the provider chosen by the last authStart call. Only the exact string "google" selects
     * Google; every other value, including the initial empty string, takes the Facebook branch in
     * authStart and signOut.
     */
    private String mAuthType = "";

    private static SoulAuth mAuth;

    private CallbackManager mCallbackManager;


    /**
     * Creates the instance lazily and runs init once, so the Facebook callback is registered with
     * the callback manager only on first access.
     */
    public static SoulAuth Instance() {
        if (mAuth == null) {

            mAuth = new SoulAuth();
            mAuth.init();
        }
        return mAuth;
    }


    /**
     * A new client is built on every call, both for sign-in and for signOut. It requests an ID
     * token for the server client id and the email.
     */
    private GoogleSignInClient getGoogleClient() {
        String serverClientId = Cocos2dxHelper.getActivity().getString(R.string.default_web_client_id);
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(serverClientId)
                .requestEmail()
                .build();
        return GoogleSignIn.getClient(SDKWrapper.getInstance().getActivity(), gso);
    }

    /**
     * The type must not be null, because both this method and signOut call equals on it.
     */
    public void authStart(String type) {
        // The type is stored before signOut runs, because signOut reads mAuthType to decide which
        // provider session to end.
        mAuthType = type;
        signOut();
        FirebaseUser user = mFireAuth.getCurrentUser();
        if (user == null) {
            if (type.equals("google")) {
                googleAuth();

            } else {
                facebookAuth();
            }
        } else {
            // If a user is still present, no sign-in UI is launched and the same UID and token
            // events as a successful sign-in are sent straight away.
            GetTokenResult res = user.getIdToken(false).getResult();
            String idToken = res.getToken();
            SDKWrapper.getInstance().event("SOUl_SDK_AUTH_UID", user.getUid());
            SDKWrapper.getInstance().event("SOUl_SDK_AUTH_TOEKN", idToken);
        }
    }


    public String getType() {
        return mAuthType;
    }


    public void googleAuth() {
        GoogleSignInClient googleSignInClient = getGoogleClient();
        Intent signInIntent = googleSignInClient.getSignInIntent();
        // Request code 1001 must match the value that onActivityResult checks to route the Google
        // result.
        startActivityForResultTracked(SDKWrapper.getInstance().getActivity(), signInIntent, 1001);
    }

    protected void init() {
        mFireAuth = FirebaseAuth.getInstance();
        // The callback manager must exist before facebookLoginResult registers the callback with
        // it, so these two lines must stay in this order.
        mCallbackManager = CallbackManager.Factory.create();
        facebookLoginResult();
    }

    public void facebookAuth() {
        // Nothing is returned here. The outcome comes back through the host activity's
        // onActivityResult, the 64206 branch there, and the callback registered in
        // facebookLoginResult.
        LoginManager.getInstance().logInWithReadPermissions(SDKWrapper.getInstance().getActivity(), Arrays.asList("email", "public_profile"));
    }

    public void facebookLoginResult() {
        // The error and cancel callbacks both send the fail event with an empty payload. The
        // success callback hands its result to handleResult.
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onError(FacebookException error) {
                Log.d(SoulAuth.class.getName(), "facebook:onError" + error.getMessage());
                SDKWrapper.getInstance().event("SOUl_SDK_AUTH_FAIL", "");
            }

            @Override
            public void onCancel() {
                SDKWrapper.getInstance().event("SOUl_SDK_AUTH_FAIL", "");

            }

            @Override
            public void onSuccess(LoginResult loginResult) {
                handleResult(loginResult);
            }

            public void handleResult(LoginResult loginResult) {
                // If loginResult is null, no event is sent at all. A result without an access
                // token sends the fail event.
                if (loginResult != null) {
                    AccessToken accessToken = loginResult.getAccessToken();
                    if (accessToken != null) {
                        handleFacebookAccessToken(accessToken);
                    } else {
                        Log.e(SoulAuth.class.getName(), "授权失败");
                        SDKWrapper.getInstance().event("SOUl_SDK_AUTH_FAIL", "");
                    }
                }
            }
        });
    }

    protected void handleFacebookAccessToken(AccessToken token) {
        // The credential is built from the token's string. The success branch then reads the
        // current user and sends the same two events as the Google path.
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());

        mFireAuth.signInWithCredential(credential)
                .addOnCompleteListener(Cocos2dxHelper.getActivity(), task -> {
                    if (task.isSuccessful()) {
                        Log.d(SoulAuth.class.getName(), "signInWithCredential:success");
                        FirebaseUser user = mFireAuth.getCurrentUser();
                        GetTokenResult res = user.getIdToken(false).getResult();
                        String idToken = res.getToken();
                        SDKWrapper.getInstance().event("SOUl_SDK_AUTH_UID", user.getUid());
                        SDKWrapper.getInstance().event("SOUl_SDK_AUTH_TOEKN", idToken);
                        System.out.println("h=====" + user.getUid());

                    } else {
                        Log.w(SoulAuth.class.getName(), "signInWithCredential:failure", task.getException());
                        SDKWrapper.getInstance().event("SOUl_SDK_AUTH_FAIL", "");
                    }
                });
    }


    /**
     * Takes the Google ID token from onActivityResult and passes it to GoogleAuthProvider with a null
     * access token. The completion handling mirrors handleFacebookAccessToken, except that the
     * listener is bound to SDKWrapper's activity.
     */
    private void firebaseAuth(String idToken) {
        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        mFireAuth.signInWithCredential(credential)
                .addOnCompleteListener(SDKWrapper.getInstance().getActivity(), task -> {
                    if (task.isSuccessful()) {
                        Log.d(SoulAuth.class.getName(), "signInWithCredential:success");
                        FirebaseUser user = mFireAuth.getCurrentUser();
                        String userToken = user.getIdToken(false).getResult().getToken();
                        SDKWrapper.getInstance().event("SOUl_SDK_AUTH_UID", user.getUid());
                        SDKWrapper.getInstance().event("SOUl_SDK_AUTH_TOEKN", userToken);
                    } else {
                        Log.w(SoulAuth.class.getName(), "signInWithCredential:failure", task.getException());
                        SDKWrapper.getInstance().event("SOUl_SDK_AUTH_FAIL", "");
                    }
                });
    }


    /**
     * FirebaseAuth's signOut is always called. After that, only the provider session
     * matching mAuthType is ended.
     */
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
        if (mAuthType.equals("google")) {
            getGoogleClient().signOut();
        } else {
            LoginManager.getInstance().logOut();
        }
    }

    /**
     * If the intent is null, this returns without starting anything. Otherwise it passes the
     * intent to detectAdClick first and then starts the activity with the given request code.
     */
    public static void startActivityForResultTracked(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        BrandSafetyUtils.detectAdClick(intent, "org.coco2dx");
        activity.startActivityForResult(intent, requestCode);
    }
    /**
     * Routes by request code: 1001 for Google, 64206 for the Facebook callback manager, and any
     * other code sends the fail event.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                Log.e(SoulAuth.class.getName(), "account.getIdToken()");
                String idToken = account.getIdToken();
                // An account without an ID token sends neither a success event nor a fail event.
                if (idToken != null) {
                    firebaseAuth(idToken);
                }
            } catch (ApiException e) {
                // The fail event is sent once for every ApiException. The switch below only picks
                // the log text from the status code.
                Log.e(SoulAuth.class.getName(), "task.getException()." + task.getException().toString());
                SDKWrapper.getInstance().event("SOUl_SDK_AUTH_FAIL", "");
                switch (e.getStatusCode()) {
                    case CommonStatusCodes.CANCELED:
                        Log.d(SoulAuth.class.getName(), "One-tap dialog was closed.");
                        break;
                    case CommonStatusCodes.NETWORK_ERROR:
                        Log.d(SoulAuth.class.getName(), "One-tap encountered a network error.");
                        break;
                    default:
                        Log.d(SoulAuth.class.getName(), "Couldn't get credential from result."
                                + e.getLocalizedMessage());
                        break;
                }
            }
        } else if (requestCode == 64206) {
            if (mCallbackManager != null) {
                mCallbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }else{
            SDKWrapper.getInstance().event("SOUl_SDK_AUTH_FAIL", "");
        }
    }
}
