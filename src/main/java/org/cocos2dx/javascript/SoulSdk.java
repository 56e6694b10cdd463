/*
 * A static bridge through which the game's script layer reaches native services. Most methods
 * either forward straight to a singleton (SoulAd, SoulPay, SoulGameCenter, SoulAuth, SoulEvnt,
 * SoulShare) or post the call to the activity's UI thread with runOnUiThread. Shared state sits in
 * a few static fields: the consent handle, a running-game flag, and the last exception message,
 * which is used to drop repeats. googleUmp must run before restUmp or umpCode, because only
 * googleUmp assigns consentInformation. The remaining helpers read package, device and locale data
 * from the current Cocos2dx activity and return it as plain strings or ints for the script side.
 */
package org.cocos2dx.javascript;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.widget.FrameLayout;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.messaging.FirebaseMessaging;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;

import startup.AppInitializer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.cocos2dx.javascript.Soul.SoulAd;
import org.cocos2dx.javascript.Soul.SoulArea;
import org.cocos2dx.javascript.Soul.SoulAuth;
import org.cocos2dx.javascript.Soul.SoulEvnt;
import org.cocos2dx.javascript.Soul.SoulGameCenter;
import org.cocos2dx.javascript.Soul.SoulHttp;
import org.cocos2dx.javascript.Soul.SoulPay;
import org.cocos2dx.javascript.Soul.SoulShare;
import org.cocos2dx.javascript.Soul.SoulWebView;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoulSdk {

    /**
     * This local-storage key marks that the consent flow has finished once. googleUmp skips the
     * request while the key exists, and requestConsentInfo writes it after the form step.
     */
    private static String ConsentKey = "Game_ConsentKey_Local";
    /**
     * This flag is changed only through setIsRuningGame and read only through getIsRuningGame;
     * nothing else in this class touches it.
     */
    private static boolean isRuningGame = false;

    /**
     * Holds the message of the last exception that postException handled. A repeat of the same
     * message returns early, so an error raised over and over is uploaded once until a different
     * message arrives.
     */
    private static String _lastErr = "";

    /**
     * Stays null until googleUmp runs. Both restUmp and umpCode dereference it, so googleUmp is a
     * precondition for them.
     */
    private static ConsentInformation consentInformation;


    /**
     * Posts to the UI thread because openGooglePlay casts the context to an Activity and launches
     * a flow from it.
     */
    public static void userJudge() {
        Cocos2dxHelper.getActivity().runOnUiThread(() -> {
            openGooglePlay(Cocos2dxHelper.getActivity());
        });
    }

    public static void sharegame() throws IOException {
        SoulShare.sharegame();
    }

    public static void ShareImage(String shareImageFilename) throws FileNotFoundException {
        SoulShare.ShareImage(shareImageFilename);
    }

    public static void ShareText(String text) {
        SoulShare.ShareText(text);
    }

    /**
     * Returns the constant 3 to every caller; no state affects it.
     */
    public static int packageState() {
        return 3;
    }

    public static void initGame() {
        initSdk();
    }


    public static void cancelWork(String key) {


    }

    public static boolean getIsRuningGame() {
        return isRuningGame;
    }

    public static void setIsRuningGame(boolean value) {
        isRuningGame = value;
    }

    public static void toWebGame(String value) {
        Activity activity = Cocos2dxHelper.getActivity();
        activity.startActivity(new Intent(activity, SoulWebView.class).putExtra(SoulWebView.WEB_GAME_NAME, value));
    }

    public static void showPrivatePolicy() {

    }

    public static void showPrivacy(String url) {
        Cocos2dxHelper.getActivity().runOnUiThread(() ->
                startActivityTracked(Cocos2dxHelper.getActivity(), new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
    }

    /**
     * Clears the stored consent state and asks again at once. Unlike googleUmp, it ignores the
     * ConsentKey marker, so the form can appear even after a completed first run.
     */
    public static void restUmp() {
        consentInformation.reset();
        requestConsentInfo();
    }

    /**
     * Fetches the consent handle for the current activity, but starts a request only while
     * ConsentKey is absent. Later launches just keep the handle so that umpCode can read the
     * cached status.
     */
    public static void googleUmp() {
        consentInformation = UserMessagingPlatform.getConsentInformation(Cocos2dxHelper.getActivity());
        if (!(Cocos2dxLocalStorage.hasKey(ConsentKey))) {
            requestConsentInfo();
        }
    }

    /**
     * Maps the status to an int for the script side: 0 for NOT_REQUIRED and 1 for every other
     * status, including UNKNOWN before any update has succeeded.
     */
    public static int umpCode() {
        return consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED ? 0 : 1;
    }

    /**
     * Runs a two-stage async flow: first the consent info update, then, inside its success
     * callback, the form load-and-show. The marker is written only from the inner callback, so a
     * failure of the first request leaves it unset and googleUmp tries again on the next launch.
     */
    private static void requestConsentInfo() {
        // Marks this request as not tagged for users under the age of consent.
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInformation.requestConsentInfoUpdate(
                Cocos2dxHelper.getActivity(),
                params,
                () -> {
                    // 在同意信息更新成功后，检查是否可以加载/显示表单
                    Log.w("UMP", String.valueOf(consentInformation.getConsentStatus()));

                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                            Cocos2dxHelper.getActivity(),
                            loadAndShowError -> {
                                if (loadAndShowError != null) {
                                    Log.w("UMP", String.format("%s: %s",
                                            loadAndShowError.getErrorCode(),
                                            loadAndShowError.getMessage()));
                                }
                                // This runs even when loadAndShowError is non-null, so a form that
                                // failed to show is not requested again by googleUmp; only restUmp
                                // asks again.
                                Cocos2dxLocalStorage.setItem(ConsentKey, "1");
                            }
                    );
                },
                requestConsentError -> {
                    // 在更新同意信息错误时进行处理。
                    Log.w("UMP", String.format("%s: %s",
                            requestConsentError.getErrorCode(),
                            requestConsentError.getMessage()));
                });
    }

    /**
     * Sets up services in a fixed sequence: the SoulArea singleton is created first,
     * AppInitializer and RemoteConfig are initialised before loadLocation, and SoulEvnt.init runs
     * last.
     */
    public static void initSdk() {
        SoulArea.getInstance();
        AppInitializer.init(Cocos2dxActivity.getContext());
        RemoteConfig.getInstance().init();

        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        RemoteConfig.getInstance().loadLocation();

        SoulEvnt.init();
    }

    /**
     * The third argument to initAds is a fixed string literal, while the AdMob and Max values come
     * from the caller.
     */
    public static void initAds(String AdMob, String Max) {
        Log.e("SoulSdk", "initAds");
        SoulAd.getInstance().init();

        SoulAd.getInstance().initAds(AdMob, Max, "YOUR_AD_UNIT_ID");
    }

    /**
     * Posts the load to the UI thread through SDKWrapper's activity, whereas loadReward below runs
     * on whatever thread calls it.
     */
    public static void loadInters(String key) {
        Log.e("Interstitial", "loadInters");

        SDKWrapper.getInstance().getActivity().runOnUiThread(() -> {
            SoulAd.getInstance().loadInters(key);
        });

    }

    public static void playInters(String key) {
        Log.e("SoulSdk", "playInters");

        Cocos2dxHelper.getActivity().runOnUiThread(() -> {
            SoulAd.getInstance().showInterstitial(key);
        });
    }

    public static void loadReward(String key) {
        Log.e("SoulSdk", "loadReward");
        SoulAd.getInstance().loadReward(key);
    }

    /**
     * Returns the same value as isRewarded; both pass SoulAd's isRewarded result through
     * unchanged.
     */
    public static int rewardLoaded() {
        return SoulAd.getInstance().isRewarded();
    }

    public static void playReward(String key) {
        Log.e("SoulSdk", "playReward");
        SoulAd.getInstance().playReward(key);
    }

    public static int isRewarded() {
        return SoulAd.getInstance().isRewarded();
    }

    public static void showBanner() {
        SoulAd.getInstance().showBanner();
    }

    /**
     * Uses integer division, so an area height of 121 yields 60.
     */
    public static int getAreaHeight() {
        return (SoulArea.getInstance().getAreaHeight() / 2);
    }

    public static void hideBanner() {
        SoulAd.getInstance().hideBanner();
    }

    public static void initGameCenter(FrameLayout mGameViewC) {
        SoulGameCenter.getInstance().init(mGameViewC);
    }

    public static void signInGameCenter() {
        Cocos2dxHelper.getActivity().runOnUiThread(() -> {
            SoulGameCenter.getInstance().startSignInIntent();
        });
    }

    public static void signOutGameCenter() {
        Cocos2dxHelper.getActivity().runOnUiThread(() -> {
            SoulGameCenter.getInstance().signOut();
        });

    }

    public static void submitScore(String s, int num) {
        Cocos2dxHelper.getActivity().runOnUiThread(() -> {
            SoulGameCenter.getInstance().submitScore(s, num);
        });
    }

    public static void auth(String tag) {
        SoulAuth.Instance().authStart(tag);
    }

    public static void authLogout() {
        SoulAuth.Instance().signOut();
    }


    /**
     * Turns the boolean into 1 or 0 for the script side.
     */
    public static int isCanPay() {
        return (SoulPay.getInstance().isCanPay() ? 1 : 0);
    }

    /**
     * Yields 1 only when both checks are true. Because && short-circuits, isConnection is not
     * queried when isCanPay is false.
     */
    public static int isConnection() {
        return (SoulPay.getInstance().isCanPay() && SoulPay.getInstance().isConnection()) ? 1 : 0;
    }

    public static void getGoodsInfo(String key) {
        Cocos2dxHelper.getActivity().runOnUiThread(() -> {
            SoulPay.getInstance().getGoodsInfo(key);
        });
    }

    public static String getPrice(String key) {
        return SoulPay.getInstance().getPrice(key);
    }

    public static void pay(String key) {

        Cocos2dxHelper.getActivity().runOnUiThread(() -> {
            SoulPay.getInstance().payItem(key);
        });

    }

    /**
     * Does nothing while billing is disconnected. Otherwise it queries history with true, which is
     * the only difference from queryHistoryOrder.
     */
    public static void resumeHistoryOrder() {
        if (SoulPay.getInstance().isConnection() == true) {
            SoulPay.getInstance().queryHistoryOder(true);
        }
    }

    public static void queryMakeOrder() {
        if (SoulPay.getInstance().isConnection() == true) {
            SoulPay.getInstance().queryMakeOder();
        }
    }

    public static void queryHistoryOrder() {
        if (SoulPay.getInstance().isConnection() == true) {
            SoulPay.getInstance().queryHistoryOder(false);
        }

    }

    /**
     * Returns an empty string when the version name is null or empty, and also when the lookup
     * throws, because versionName keeps its initial empty value.
     */
    public static String getVersion() {
        String versionName = "";
        try {
            versionName = Cocos2dxHelper.getActivity().getPackageManager().getPackageInfo(Cocos2dxHelper.getActivity().getPackageName(), 0).versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    // 获取当前应用的版本号
    public static int getVersionCode() {
        // Falls back to 1 if the package lookup throws.
        int versionCode = 1;
        try {
            versionCode = Cocos2dxHelper.getActivity().getPackageManager().getPackageInfo(Cocos2dxHelper.getActivity().getPackageName(), 0).versionCode;
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionCode;
    }

    public static String elapsedRealtime() {
        // Gives milliseconds since boot, including deep sleep, as a decimal string, so the full
        // long value reaches the script side as text.
        return String.valueOf(SystemClock.elapsedRealtime());
    }

    //获取应用SHA1签名
    public static String getSha1() {
        Context context = Cocos2dxHelper.getActivity();
        String fingerprint = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature signature = packageInfo.signatures[0];
            fingerprint = encryptionSha1(signature.toByteArray());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return fingerprint;
    }


    /**
     * Does the same certificate lookup as getSha1, but with an MD5 digest, and the hex comes back
     * lowercase because encryptionMD5 keeps Integer.toHexString's case.
     */
    public static String getMd5() {
        Context context = Cocos2dxHelper.getActivity();
        String fingerprint = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature signature = packageInfo.signatures[0];
            fingerprint = encryptionMD5(signature.toByteArray());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return fingerprint;
    }

    public static String encryptionMD5(byte[] data) {
        StringBuffer hexString = new StringBuffer();
        try {
            MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.reset();
            mDigest.update(data);
            byte[] digest = mDigest.digest();
            // Each byte is masked with 0xff into the range 0 to 255 and single-digit values are
            // zero-padded: byte 10 gives "a" and is written "0a", while byte -1 becomes 255 and
            // gives "ff".
            for (int j = 0; j < digest.length; ++j) {
                int i = (digest[j] & 0xff);
                if ((Integer.toHexString(i)).length() == 1) {
                    hexString.append("0").append(Integer.toHexString(i));
                } else {
                    hexString.append(Integer.toHexString(i));
                }
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // If MD5 is unavailable, the buffer is still empty and an empty string is returned.
        return hexString.toString();
    }

    /**
     * Reports available memory, not total memory. availMem in bytes is divided twice by 1024 to
     * give whole megabytes, so 3,221,225,472 bytes becomes 3072.
     */
    public static long getTotalMemory() {
        ActivityManager activityManager = (ActivityManager) Cocos2dxHelper.getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem / 1024 / 1024;
    }

    /**
     * Reads the debuggable flag from the application info; any exception yields false.
     */
    public static boolean isApkInDebug(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Masks each byte to 0 to 255, converts it to hex, upper-cases it with Locale.US so locale
     * rules cannot change the letters, and pads it to two digits. The result is a 40-character
     * string, or an empty one if SHA1 is unavailable.
     */
    private static String encryptionSha1(byte[] data) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA1");
            byte[] digest = sha.digest(data);

            StringBuilder hexString = new StringBuilder();
            String shaHex = "";
            for (int i = 0; i < digest.length; i++) {
                shaHex = Integer.toHexString(digest[i] & 0xFF);
                shaHex = shaHex.toUpperCase(Locale.US);
                if (shaHex.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(shaHex);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }


    public static void on_event_um(String key, String url) {
        SoulEvnt.event_um(key,url);
    }

    public static void on_event_adjust(String key, String url) {
        SoulEvnt.event_adjust(key,url);
    }

    /**
     * Converts a JSON object string into a Bundle for SoulEvnt.event_firebase_map. Null or empty
     * input sends no event. Booleans and strings keep their type, every number becomes a double (3
     * arrives as 3.0), and nested objects and arrays are passed as their JSON text. Any other
     * value, such as JSON null, is left out. Malformed JSON is logged and no event is sent.
     */
    public static void on_event_firebase(String event, String jsonData) {
        try {
            if (jsonData == null || jsonData.isEmpty()) {
                return;
            }
            JSONObject jsonObject = new JSONObject(jsonData);

            Bundle params = new Bundle();
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = jsonObject.get(key);

                if (value instanceof Boolean) {
                    params.putBoolean(key, (Boolean) value);
                } else if (value instanceof Number) {
                    params.putDouble(key, ((Number) value).doubleValue());
                } else if (value instanceof String) {
                    params.putString(key, (String) value);
                } else if (value instanceof JSONObject) {
                    params.putString(key, value.toString());
                } else if (value instanceof JSONArray) {
                    params.putString(key, value.toString());
                }
            }

            SoulEvnt.event_firebase_map(event, params);

        } catch (JSONException e) {
            Log.e("firebase", "JSON parse error: " + e.getMessage());
        }
    }

    /**
     * Builds form data from the package name, version, the fixed type "Android", the message and
     * stack as JSON, and a snapshot of all local storage, then posts it through
     * SoulHttp.postFormData. Upload errors are caught and printed, while JSONException from
     * building the objects propagates to the caller.
     */
    public static void postException(String tag, String message, String stack_trace) throws JSONException {
        if (_lastErr.equals(message)) {
            return;
        }
        JSONObject exception_data = new JSONObject();
        exception_data.put("message", message);
        exception_data.put("stack", stack_trace);
        String exceptionJSON = exception_data.toString();

        JSONObject localStorageJSONObject = new JSONObject();
        // Walks storage by index and reads each key with its value, so the snapshot holds every
        // entry present at this moment as a string.
        int length = Cocos2dxLocalStorage.getLength();
        for (int i = 0; i < length; i++) {
            String key = Cocos2dxLocalStorage.getKey(i);
            String value = Cocos2dxLocalStorage.getItem(key);
            localStorageJSONObject.put(key, value);
        }
        String localStorageJSON = localStorageJSONObject.toString();

        Context activity = Cocos2dxHelper.getActivity();

        Map<String, Object> err_datas = new HashMap<>();
        err_datas.put("client_id", activity.getPackageName());
        err_datas.put("version", getVersion());
        err_datas.put("type", "Android");
        err_datas.put("exception", exceptionJSON);
        err_datas.put("user_data", localStorageJSON);
        try {
            String err_result = SoulHttp.postFormData("https://reports.example/api/client/exception", err_datas);
            Log.e("SoulSdk", "err_result: " + err_result);
        } catch (Exception e) {
            System.out.println("上传，发生异常" + e.getMessage());
        }

        // Recorded after the attempt whether or not the upload succeeded, so a failed upload of
        // this message is not retried until another message comes in between.
        _lastErr = message;
    }

    public static void trackUserAdd(String jsonData) {
        SoulEvnt.trackUserAdd(jsonData);
    }

    public static void trackUserSetOnce(String jsonData) {
        SoulEvnt.trackUserSetOnce(jsonData);
    }

    public static void trackUserSet(String jsonData) {
        SoulEvnt.trackUserSet(jsonData);
    }

    public static String getLocationTimeZone() {
        return TimeZone.getDefault().getID();
    }

    // 获取国家代码（例如 "US"）
    public static String getCountry() {
        // Returns the country part of the default locale, which is empty when the locale has no
        // country.
        return Locale.getDefault().getCountry();
    }

    // 返回 "en"（固定为英语代码）
    public static String getSimCountryIso() {
        return "en";
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        // Reads ANDROID_ID from secure settings on the current activity's content resolver.
        return Settings.Secure.getString(Cocos2dxHelper.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int isCanInters() {
        return SoulAd.getInstance().isCanInters();
    }

    /**
     * Sets the clipboard on the UI thread, storing the text under the label "text".
     */
    public static void copyTextToClipboard(final String text) {
        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboard = (ClipboardManager) Cocos2dxHelper.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text", text);
                clipboard.setPrimaryClip(clip);
            }
        });
    }

    // Starts the activity after reporting the intent to SafeDK's ad-click detection.
    public static void startActivityTracked(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        // A null intent returns right after the log line, so nothing is reported or started.
        if (intent == null) {
            return;
        }
        BrandSafetyUtils.detectAdClick(intent, "org.coco2dx");
        activity.startActivity(intent);
    }

    /**
     * Wraps a mailto: intent for the given address in a chooser, so the user picks the mail app;
     * the chooser is started through startActivityTracked.
     */
    public static void showEmail(String toEmail) {
        Cocos2dxHelper.getActivity().runOnUiThread(() -> {
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:" + toEmail));

            // 确保这行代码在主线程中执行，因为它直接启动了一个Activity。
            startActivityTracked(Cocos2dxHelper.getActivity(), Intent.createChooser(emailIntent, "Select email application."));
        });
    }

    /**
     * Uses the one-argument vibrate with a duration of 50 milliseconds.
     */
    public static void vibrate() {
        Vibrator v = (Vibrator) Cocos2dxHelper.getActivity().getSystemService(Cocos2dxActivity.VIBRATOR_SERVICE);
        // Vibrate for 50 milliseconds
        v.vibrate(50);
    }

    /**
     * Requests info and, when that succeeds, launches the flow with it. The SOUl_SDK_REVIRE_RESULT
     * event goes out once: from the completion listener on success, without waiting for the
     * launched flow, and from the failure listener on failure. context must be an Activity because
     * of the cast.
     */
    public static void openGooglePlay(Context context) {
        Log.e("SoulSdk", "openGooglePlay");
        ReviewManager reviewManager = ReviewManagerFactory.create(context);
        Task<ReviewInfo> task = reviewManager.requestReviewFlow();
        task.addOnCompleteListener(task1 -> {
            if (task1.isSuccessful()) {
                ReviewInfo reviewInfo = task1.getResult();
                Task<Void> flow = reviewManager.launchReviewFlow((Activity) context, reviewInfo);
                flow.addOnCompleteListener(task2 -> {
                    Log.e("SoulSdk", "评价完成");
                });
                SDKWrapper.getInstance().event("SOUl_SDK_REVIRE_RESULT", "");
            } else {
                Log.e("SoulSdk", task1.getException().getMessage());
            }
        });
        task.addOnFailureListener(e -> {
            Log.e("SoulSdk", e.getMessage());
            SDKWrapper.getInstance().event("SOUl_SDK_REVIRE_RESULT", "");
        });
        task.addOnSuccessListener(resultInfo -> {
            Log.e("SoulSdk", "addOnSuccessListener");
        });
    }

    /**
     * Passes the event name and JSON text unchanged to SoulEvnt.onEventObject.
     */
    public static void on_event_object(String _event, String _json) {
        SoulEvnt.onEventObject(_event, _json);
    }

    /**
     * Posts a system notification with the push's title and body; tapping it opens the game.
     */
    public static void sendNotification(String title, String body) {
        Context context = GlobalApplication.mIns;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("soul_push", "Messages", NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId("soul_push");
        }
        Intent intent = new Intent(context, AppActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        builder.setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }
}
