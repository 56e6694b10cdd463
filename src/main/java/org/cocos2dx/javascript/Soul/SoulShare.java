package org.cocos2dx.javascript.Soul;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import org.cocos2dx.lib.Cocos2dxHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shares text, an image file or the game's own package through Android's share sheet, started
 * from the game's activity. Files go out as content:// URIs of the manifest's FileProvider, readable
 * by the receiving app.
 */
public class SoulShare {
    /**
     * Copies the installed package into the external cache under the game's name and shares the copy.
     */
    public static void sharegame() throws IOException {
        Activity activity = Cocos2dxHelper.getActivity();
        File apk = new File(activity.getExternalCacheDir(),
                activity.getApplicationInfo().loadLabel(activity.getPackageManager()) + ".apk");
        try (InputStream in = new FileInputStream(activity.getApplicationInfo().sourceDir);
             OutputStream out = new FileOutputStream(apk)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        share(new Intent(Intent.ACTION_SEND).setType("application/vnd.android.package-archive")
                .putExtra(Intent.EXTRA_STREAM, uriOf(apk)));
    }

    public static void ShareImage(String fileName) throws FileNotFoundException {
        File image = new File(fileName);
        if (!image.isFile()) {
            throw new FileNotFoundException(fileName);
        }
        share(new Intent(Intent.ACTION_SEND).setType("image/*")
                .putExtra(Intent.EXTRA_STREAM, uriOf(image)));
    }

    public static void ShareText(String text) {
        share(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text));
    }

    private static Uri uriOf(File file) {
        Activity activity = Cocos2dxHelper.getActivity();
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
    }

    private static void share(Intent intent) {
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Cocos2dxHelper.getActivity().startActivity(Intent.createChooser(intent, "Share"));
    }
}
