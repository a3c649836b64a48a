/*
 * Hosts a single KeyguardAlbumHost fragment whose arguments are the launching intent's extras,
 * read through SafeIntent. With no intent or no extras, the activity finishes at once. On
 * recreation it finds the fragment that was already restored instead of adding a second one.
 */
package com.huawei.gallery.app;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.util.SafeIntent;
import com.huawei.gallery.util.logutils.MyPrinter;
import com.huawei.photos.R;

/*
 * Activity hosting a KeyguardAlbumHost fragment built from the intent extras.
 */
public class KeyguardManager extends AbstractGalleryActivity {
    private static final String TAG = LogTags.getPeopleTag("PhotoShareTimeBucketActivity");
    private static final MyPrinter LOG = new MyPrinter("KeyguardManager", " ");
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_gallery_activity);
        // A non-null state means the fragment manager has already restored the fragment, so adding
        // it again would create a duplicate.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            Bundle bundle = null;
            if (intent != null) {
                bundle = new SafeIntent(intent).getExtras();
            }
            if (bundle == null) {
                GalleryLog.debug(TAG, "data is not invalid, finish!");
                Utils.safeFinishActivity(this);
                return;
            }
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = manager.beginTransaction();

            mContent = new KeyguardAlbumHost();
            mContent.setArguments(bundle);
            // This tag must match the one used for the lookup in the recreation branch.
            fragmentTransaction.add(R.id.fragment_container, mContent, getClass().getSimpleName());
            fragmentTransaction.commit();
        } else {
            FragmentManager fragmentManager = getSupportFragmentManager();
            mContent = GalleryUtils.getContentFragment(fragmentManager, this.getClass()
                    .getSimpleName());
        }
    }
}
