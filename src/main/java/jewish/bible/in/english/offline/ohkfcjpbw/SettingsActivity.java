/*
 * Shows the up arrow when an action bar exists and places a SettingsFragment over
 * android.R.id.content.
 */
package jewish.bible.in.english.offline.ohkfcjpbw;

import android.os.Bundle;

import app.intro.SettingsFragment;
import jewish.bible.in.english.offline.BaseActivity;

/**
 * Settings screen: hosts SettingsFragment, which builds the preferences and the options menu.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // After recreation the fragment manager restores the fragment, so adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }
}
