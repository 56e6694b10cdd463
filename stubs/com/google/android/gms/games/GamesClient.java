/* Stand-in for Play Games' games client (the services can't run here): popups view, app id from the manifest. */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.android.gms.tasks.Task;

public class GamesClient {
    private final Activity activity;

    GamesClient(Activity activity) {
        this.activity = activity;
    }

    /**
     * This only logs, whereas Play Games shows its popups over the given view.
     */
    public void setViewForPopups(View view) {
        Log.d("GamesClient", "setViewForPopups " + view);
    }

    public Task<String> getAppId() {
        try {
            Bundle meta = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return Task.forResult(meta == null ? null : meta.getString("com.google.android.gms.games.APP_ID"));
        } catch (PackageManager.NameNotFoundException e) {
            return Task.forException(e);
        }
    }
}
