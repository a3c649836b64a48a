/*
 * Handles clicks on the account preference: each click asks the shared account manager to query
 * account info with a true flag and reports the click as handled.
 */
package com.android.gallery3d.settings;

import android.preference.Preference;

class AccountPreferenceClickListener implements Preference.OnPreferenceClickListener {
    final HicloudAccountFragment fragment;

    AccountPreferenceClickListener(HicloudAccountFragment accFragment){
        fragment = accFragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        HicloudAccountManager.getInstance().queryHiAccountInfo(true);
        return true;
    }
}
