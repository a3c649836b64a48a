package com.android.gallery3d.settings;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * The account entry at the head of the settings: the account's picture, name and a line of
 * description under it.
 */
public class HeadPreference extends Preference {
    public HeadPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The line under the name (nothing when null).
     */
    public void setDescription(CharSequence description) {
        setSummary(description);
    }
}
