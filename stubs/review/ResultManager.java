/*
 * Stand-in for the Play store's review manager (can't run here): the request gets an info and the
 * review flow completes.
 */
package review;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.Task;

public class ResultManager {
    public Task<ResultInfo> requestInfo() {
        Log.d("Review", "requestReviewFlow");
        return Task.forResult(new ResultInfo());
    }

    public Task<Void> launchFlow(Activity activity, ResultInfo info) {
        Log.d("Review", "launchReviewFlow on " + activity.getLocalClassName());
        return Task.forResult(null);
    }
}
