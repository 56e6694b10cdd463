/*
 * Stand-in for androidx.appcompat's AppCompatActivity (an AAR chain with resources that can't be put
 * on the class path here): a plain Activity.
 */
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
