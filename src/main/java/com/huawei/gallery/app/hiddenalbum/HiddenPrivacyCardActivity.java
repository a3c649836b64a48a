/*
 * Opens the privacy-card screen of the hidden album by hosting a HiddenPrivacyCardHost fragment.
 * onCreate first clears the stored operated code and records an analytics event. On a fresh start
 * it requires a "media-path" extra equal to "privacyCard" and otherwise finishes. It then rewrites
 * that extra to the privacy album path and adds the host under the activity's simple class name.
 * After recreation it reuses the fragment stored under that tag.
 */
package com.huawei.gallery.app.hiddenalbum;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.photoshare.utils.PrivacyProtectionAdviceUtils;
import com.huawei.gallery.util.SafeBundle;
import com.huawei.gallery.util.SafeIntent;
import com.huawei.photos.R;

public class HiddenPrivacyCardActivity extends AbstractGalleryActivity {

    private static final String PRIVACY_PATH = "privacyCard";

    private static final String TAG = LogTags.getAppTag(HiddenPrivacyCardActivity.class.getSimpleName());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores 0 under "key-operated-code", then has PrivacyProtectionAdviceUtils reset its
        // operated state.
        SharePreferenceUtils.putInt(this, "key-operated-code", 0);
        PrivacyProtectionAdviceUtils.initIsOperated();
        ReportToBigDataUtils.report(691);
        setContentView(R.layout.layout_gallery_activity);
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if (intent == null) {
                finish();
                GalleryLog.debug(TAG, "intent is null");
                return;
            }
            SafeIntent safeIntent = new SafeIntent(intent);
            Bundle data = safeIntent.getExtras();
            if (data == null) {
                GalleryLog.debug(TAG, "data is null");
                return;
            }
            SafeBundle safeBundle = new SafeBundle(data);
            String intentUrl = safeBundle.getString("media-path");
            GalleryLog.debug(TAG, "intentUrl" + intentUrl);
            // Only the exact value "privacyCard" is accepted; a missing or different path closes
            // the activity.
            if (intentUrl == null || !PRIVACY_PATH.equals(intentUrl)) {
                finish();
                GalleryLog.debug(TAG, "media-path is null");
                return;
            }
            // The same bundle is handed to the fragment, with "media-path" replaced by the privacy
            // album path so the host loads that set.
            data.putString("media-path", PrivacyProtectionAdviceUtils.PRIVACY_PATH.toString());

            mContent = new HiddenPrivacyCardHost();
            mContent.setArguments(data);
            FragmentManager mFragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            // The tag matches the lookup in the restore branch below, so the fragment added here
            // can be found again after recreation.
            fragmentTransaction.add(R.id.fragment_container, mContent, this.getClass().getSimpleName());
            fragmentTransaction.commit();
        } else {
            // The framework restores the fragment itself, so only the mContent reference is
            // re-fetched, which avoids adding a second host.
            mContent = GalleryUtils.getContentFragment(getSupportFragmentManager(), this.getClass().getSimpleName());
            GalleryLog.info(TAG, "savedInstanceState is not null");
        }
    }
}
