/*
 * Stand-in for the appcompat-v7 support library's AppCompatActivity, which no Maven registry
 * serves. It adds nothing to support-v4's FragmentActivity, so the activities get the support
 * fragment and loader managers that the file chooser uses.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

/**
 * The empty body adds nothing, unlike the real class, which adds getSupportActionBar.
 */
public class AppCompatActivity extends FragmentActivity {
}
