/*
 * Shows the signed-in account as a head preference on the account settings screen and keeps it
 * current. onCreate inflates the screen, registers a login handler with the account manager
 * singleton, and fills the entry. onResume fills it again, and onDestroy unregisters the handler
 * so the singleton stops calling back into this fragment. Clicking the entry asks the manager to
 * query account info.
 */
package com.android.gallery3d.settings;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.TextUtils;

import com.android.gallery3d.R;
import com.android.gallery3d.util.LogTags;
import com.huawei.util.BrandCustUtils;

public class HicloudAccountFragment extends PreferenceFragment {

    /**
     * Package-visible so the login handler can log under the same tag.
     */
    static final String TAG = LogTags.getAppTag("HicloudAccountFragment");

    private Preference.OnPreferenceClickListener mListener = new AccountPreferenceClickListener(this);

    private HicloudAccountManager.AccountChangeListener mCloudLoginHandler = new CloudLoginHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs_hicloud_account);
        HicloudAccountManager.getInstance().addAccountListener(mCloudLoginHandler);
        updateHiCloudAccountPreference();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing here picks up a name or photo that changed while the screen was in the
        // background.
        updateHiCloudAccountPreference();
    }

    @Override
    public void onDestroy() {
        HicloudAccountManager.getInstance().removeAccountListener(mCloudLoginHandler);
        super.onDestroy();
    }


    private void updateHiCloudAccountPreference() {
        String userName = HicloudAccountManager.getInstance().getDisplayName();
        Bitmap accountPhoto = HicloudAccountManager.getInstance().getAccountPhoto();
        Preference preference = findPreference("key-hicloud-account");
        // If the key is absent or bound to another preference type, nothing is updated.
        if(!(preference instanceof HeadPreference)){
            return;
        }
        Drawable contactDefault;
        // Uses the default contact icon when the manager returns no photo.
        if (accountPhoto == null) {
            contactDefault = getResources().getDrawable(R.drawable.ic_contact_default);
        } else {
            contactDefault = new BitmapDrawable(accountPhoto);
        }
        HeadPreference hicloudaccountPreference = (HeadPreference) preference;
        // An empty or null name is treated as signed out. The title becomes the brand-specific
        // sign-in string and the description prompts enabling cloud gallery. With a name, the name
        // becomes the title and the description is cleared with null.
        hicloudaccountPreference.setTitle(TextUtils.isEmpty(userName) ?
                getResources().getString(BrandCustUtils.getStringId(R.string.log_in_with_huawei_id)): userName);
        hicloudaccountPreference.setDescription(TextUtils.isEmpty(userName)?
                getResources().getString(R.string.enable_hicloud_gallery):null);
        hicloudaccountPreference.setIcon(contactDefault);
        // The click listener is set again on each refresh.
        hicloudaccountPreference.setOnPreferenceClickListener(mListener);
    }
}
