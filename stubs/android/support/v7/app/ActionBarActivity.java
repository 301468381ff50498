// Stand-in for the support library's ActionBarActivity (appcompat-v7), which no registry here
// serves: a plain Activity, whose theme gives the action bar.
package android.support.v7.app;

import android.app.Activity;

/**
 * Lacks appcompat's getSupportActionBar.
 */
public class ActionBarActivity extends Activity {
}
