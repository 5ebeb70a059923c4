/*
 * Loads the preference screen from R.xml.preferences and adds click handlers to the "about" and
 * "sign_out" keys; other preferences keep their default behaviour.
 */
package com.cylevel.android.ui;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.cylevel.android.R;
import com.cylevel.android.fragments.dialogs.AboutDialog;

/**
 * The Facebook sharing choices, About, and Sign out. Sign out answers RESULT_OK, and MainActivity
 * (SETTINGS_REQUEST) then signs the user out.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        // findPreference returns null when a key is missing from the XML, so both keys must exist
        // there.
        findPreference("about").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                new AboutDialog().show(getFragmentManager(), "ABOUT");
                // Returning true marks the click as handled.
                return true;
            }
        });
        findPreference("sign_out").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Any way of leaving other than this one ends with the default RESULT_CANCELED.
                setResult(RESULT_OK);
                finish();
                return true;
            }
        });
    }
}
