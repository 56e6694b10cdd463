package startup;

import android.content.Context;

import com.google.firebase.FirebaseApp;

/**
 * Starts the app's Firebase services with the given context.
 */
public class AppInitializer {

    public static void init(Context context) {
        FirebaseApp.initializeApp(context);
    }
}
