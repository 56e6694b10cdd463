/*
 * Stand-in for the Play store's in-app review service (can't run here): see ResultManager.
 */
package review;

import android.content.Context;

public class ResultManagerFactory {
    public static ResultManager create(Context context) {
        return new ResultManager();
    }
}
