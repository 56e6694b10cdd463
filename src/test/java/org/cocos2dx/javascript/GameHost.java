package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;
import android.provider.Settings;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.List;

import gameserver.GameServer;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The host's part for the tests and the start: the app installed and its activity running. */
public final class GameHost {
    public static ActivityController<AppActivity> controller;

    /** Gives the package its signing certificate and the device its id and memory, brings up the game's server and starts AppActivity. */
    public static AppActivity start() throws Exception {
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES
                        | PackageManager.GET_SERVICES | PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA);
        info.signatures = new Signature[]{new Signature(Files.readAllBytes(Paths.get(System.getProperty("soul.app.cert"))))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        PackageInfo store = new PackageInfo(); // the device's Play Store, which Play billing needs
        store.packageName = "com.android.vending";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, Long.toHexString(new SecureRandom().nextLong())); // the device's id
        memory(3072);
        GameServer.start();
        Cocos2dxJavascriptJavaBridge.clear();
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        return controller.get();
    }

    /** Sets the device's available memory. */
    public static void memory(long mb) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = mb << 20;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setMemoryInfo(memory);
    }

    /** Runs what is due on the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets ms milliseconds pass, on the main looper and in real time. */
    public static void sleep(long ms) throws InterruptedException {
        for (long left = ms; left > 0; left -= 50) {
            long step = Math.min(50, left);
            Thread.sleep(step);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
        }
        idle();
    }

    /** The lines that the script side received. */
    public static List<String> events() {
        return Cocos2dxJavascriptJavaBridge.lines();
    }

    /** Clears a static field, so that a singleton is made anew. */
    public static void reset(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
