/*
 * Runs the app's AppActivity under Robolectric and drives it from standard input, one line at a
 * time, until input ends. Each line is split into words, and the first word picks the action: a
 * pause, a lifecycle round trip, a push delivered to the messaging service, a result for a screen
 * started for a request code, or a reflective call into a class of the app. After each line the
 * main looper runs, and every activity started since the last line is printed. Any line that
 * throws prints "!! " and its cause, and the loop then moves on to the next line.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;

import org.cocos2dx.javascript.Soul.SoulMessagingService;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start: runs the app under Robolectric and plays the scripts' part from stdin, a line each:
 * Class.method and its arguments, tab-separated; "sleep MS"; and the device's part:
 * "result REQUEST RESULT key=value..." (the result of the screen started for REQUEST),
 * "push key=value..." (a push message), "resume" (the game leaves and comes back).
 * It prints the screens that the app starts, and runs the app's own.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public static void main(String[] args) {
        // JUnitCore runs the class as a test, so the Robolectric runner sets up the Android
        // environment before run() reads anything.
        Result result = JUnitCore.runClasses(AppStart.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        // The exit status is 0 only when the test passed, so a caller can check the run by its
        // status.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        AppActivity activity = GameHost.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // The update step idles the main looper after every line, including a line that threw, so
        // work the line posted has run before the next line is read.
        for (String line; (line = in.readLine()) != null; GameHost.idle()) {
            // A tab-separated line keeps spaces inside each argument, and the -1 limit keeps
            // trailing empty arguments: "A.b\tx\t" gives ["A.b", "x", ""]. Without a tab, "sleep
            // 500" gives ["sleep", "500"].
            String[] words = line.contains("\t") ? line.split("\t", -1) : line.trim().split(" ");
            try {
                switch (words[0]) {
                    // A blank line splits to [""], so it only idles the looper.
                    case "": break;
                    case "sleep": GameHost.sleep(Long.parseLong(words[1])); break;
                    // The controller pauses and then resumes the same activity instance, as when
                    // the user leaves the game and comes back.
                    case "resume": GameHost.controller.pause().resume(); break;
                    case "push":
                        // The words after "push" become string extras on an intent with the
                        // messaging action. The service is then created and sent one start command
                        // with flags 0 and start id 1.
                        Robolectric.buildService(SoulMessagingService.class, extras(
                                new Intent("com.google.firebase.MESSAGING_EVENT"), words, 1)).create().startCommand(0, 1);
                        break;
                    case "result": {
                        int request = Integer.parseInt(words[1]);
                        ShadowActivity.IntentForResult started;
                        // Started-for-result entries with other request codes are taken off the
                        // queue and dropped. If none match, started is null and the next line
                        // throws a NullPointerException, which is printed as "!! ...".
                        do started = shadowOf(activity).getNextStartedActivityForResult();
                        while (started != null && started.requestCode != request);
                        // With only "result REQUEST RESULT", no data intent is returned.
                        Intent data = words.length > 3 ? extras(new Intent(), words, 3) : null;
                        shadowOf(activity).receiveResult(started.intent, Integer.parseInt(words[2]), data);
                        break;
                    }
                    default: call(activity, words);
                }
                GameHost.idle();
                // Each intent taken here leaves Robolectric's queue, so every started screen is
                // printed once.
                for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) started(started);
            } catch (Exception e) {
                // Method.invoke wraps the called method's exception in InvocationTargetException,
                // so the cause shows the app's own exception.
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                System.out.println("!! " + cause);
            }
        }
        GameHost.idle();
    }

    /** Prints a screen that the app started (a chooser's: the intent it offers), and runs it when the app's manifest declares it. */
    private static void started(Intent intent) throws Exception {
        // A chooser carries the intent it offers in EXTRA_INTENT; for any other intent this is
        // null and the intent itself is printed.
        Intent offered = intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        Intent shown = offered != null ? offered : intent;
        Uri stream = shown.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        System.out.println("started: " + (offered != null ? "chooser " : "") + shown.toUri(Intent.URI_INTENT_SCHEME)
                + (stream != null ? " stream=" + stream : ""));
        // Only an explicit intent whose component the package manager resolves is launched.
        // Implicit ones, such as a chooser or a VIEW, are only printed.
        if (intent.getComponent() != null && RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0) != null) {
            // setup() takes the new activity through create, start and resume with the started
            // intent.
            Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        }
    }

    /**
     * Each word is split at its first '=', and both parts are stored as string extras: "a=b=c"
     * sets "a" to "b=c". A word without '=' makes substring(0, -1) throw, and the run loop prints
     * that.
     */
    private static Intent extras(Intent intent, String[] words, int from) {
        for (String word : Arrays.copyOfRange(words, from, words.length)) {
            int eq = word.indexOf('=');
            intent.putExtra(word.substring(0, eq), word.substring(eq + 1));
        }
        return intent;
    }

    /** Calls a method of a class in org.cocos2dx.javascript; an instance method on its getInstance(). */
    private static void call(Context activity, String[] words) throws Exception {
        // The last dot divides class from method, so "Soul.SoulPay.pay" loads
        // org.cocos2dx.javascript.Soul.SoulPay. A first word with no dot throws here and is
        // printed as "!! ...".
        int dot = words[0].lastIndexOf('.');
        Class<?> type = Class.forName("org.cocos2dx.javascript." + words[0].substring(0, dot));
        // getMethods includes inherited public methods, in no set order. The first method whose
        // name and parameter count match is used, so between overloads of equal arity the choice
        // is not fixed.
        for (Method m : type.getMethods()) {
            Class<?>[] params = m.getParameterTypes();
            if (!m.getName().equals(words[0].substring(dot + 1)) || params.length != words.length - 1) continue;
            Object[] args = new Object[params.length];
            for (int i = 0; i < params.length; i++) args[i] = convert(params[i], words[i + 1], activity);
            // An instance method runs on the object returned by the class's public static
            // getInstance().
            Object target = Modifier.isStatic(m.getModifiers()) ? null : type.getMethod("getInstance").invoke(null);
            Object value = m.invoke(target, args);
            // A void method prints nothing. Any other return value is printed after "=> ", null
            // included.
            if (m.getReturnType() != void.class) System.out.println("=> " + value);
            return;
        }
        throw new NoSuchMethodException(words[0] + " with " + (words.length - 1) + " arguments");
    }

    /**
     * Only int, long, double and boolean parameters are parsed, and byte[] takes the word's bytes
     * in the default charset. Any parameter type the activity is an instance of, Object included,
     * receives the activity instead of the word. Every other type receives the word as a String.
     */
    private static Object convert(Class<?> type, String word, Context activity) {
        if (type == int.class) return Integer.parseInt(word);
        if (type == long.class) return Long.parseLong(word);
        if (type == double.class) return Double.parseDouble(word);
        if (type == boolean.class) return Boolean.parseBoolean(word);
        if (type == byte[].class) return word.getBytes();
        if (type.isInstance(activity)) return activity;
        return word;
    }
}
