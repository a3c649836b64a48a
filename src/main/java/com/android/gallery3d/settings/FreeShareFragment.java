/*
 * Settings screen fragment that fills itself with the preferences declared in the prefs_freeshare
 * XML resource when it is created.
 */
package com.android.gallery3d.settings;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.fyusion.sdk.R;

public class FreeShareFragment extends PreferenceFragment {
    private static final String TAG = "Settings_FreeShare";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs_freeshare);
    }

}
