// Stand-in for androidx.appcompat's AppCompatActivity, which no registry here serves: a plain
// Activity, so that the library's activities run on the platform's own Activity.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
