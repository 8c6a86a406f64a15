/*
 * Shows the preferences screen from R.xml.preferences and stores its values in the
 * SharedPreferences file named after the package.
 */
package com.college.ClockPro;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The options screen: the game type (football or basketball), kept in the SharedPreferences named
 * by the package, which MainActivity reads and listens to.
 */
public class PreferencesActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before addPreferencesFromResource, or the preferences would be bound to the
        // default file instead.
        getPreferenceManager().setSharedPreferencesName(getPackageName());
        addPreferencesFromResource(R.xml.preferences);
    }
}
