/*
 * Hosts one of two fragments for a people album. It reads the launch extras, requires a
 * "media-path" string, and finishes the activity when the intent, its extras or that path is
 * missing. The "is-choose-cover" flag selects the cover-choosing host over the detail host, and
 * the chosen fragment receives all extras as its arguments. After recreation, the existing
 * fragment is found again by the activity's simple class name, which is also the tag it was added
 * under.
 */
package com.huawei.gallery.app;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.util.SafeBundle;
import com.huawei.gallery.util.SafeIntent;
import com.huawei.photos.R;

public class PeopleDetailAlbumActivity extends AbstractGalleryActivity {
    private static final String TAG = LogTags.getAppTag("PeopleDetailAlbumActivity");

    @Override
    protected boolean needToRequestPermissions() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_gallery_activity);
        // Only a fresh launch builds a fragment; on recreation the fragment manager has already
        // restored it.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if (intent == null) {
                finish();
                return;
            }
            SafeIntent safeintent = new SafeIntent(intent);
            if (safeintent.getExtras() == null) {
                finish();
                return;
            }
            String mediaPath = new SafeBundle(safeintent.getExtras()).getString("media-path");
            if (mediaPath == null) {
                GalleryLog.debug(TAG, "Media path is null,finish!");
                finish();
                return;
            }

            FragmentManager fragmentManager = getSupportFragmentManager();

            FragmentTransaction transaction = fragmentManager.beginTransaction();

            if (new SafeBundle(safeintent.getExtras()).getBoolean("is-choose-cover", false)) {
                mContent = new ChooseAlbumCoverHost();
            } else {
                mContent = new PeopleDetailAlbumHost();
            }
            mContent.setArguments(safeintent.getExtras());
            // The tag is the activity's simple name so that the restore branch below can find this
            // fragment again.
            transaction.add(R.id.fragment_container, mContent, this.getClass().getSimpleName());
            transaction.commit();
        } else {
            mContent = GalleryUtils.getContentFragment(getSupportFragmentManager(), this.getClass().getSimpleName());
        }
    }

    @Override
    public void onNavigationBarChanged(boolean isNavBarToRightEdge, int currentNavigationBarThickness) {
        // Null when onCreate finished before creating a fragment.
        if (mContent != null) {
            mContent.onNavigationBarChanged(isNavBarToRightEdge, currentNavigationBarThickness);
        }
    }
}
