/*
 * Reads the versionName of the app's own package, or returns an empty string when the package
 * manager throws NameNotFoundException.
 */
package billing.device;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's version name from the package manager.
 */
public class AppVersionProvider {
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
