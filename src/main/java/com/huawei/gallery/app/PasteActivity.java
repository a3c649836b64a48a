/*
 * Hosts the paste album list fragment in the gallery activity layout. On a fresh start it requires
 * intent extras with a "media-path" entry, passes the whole extras bundle to the fragment as its
 * arguments and adds the fragment under this class's simple name. On recreation it looks up the
 * existing fragment by that same tag instead of adding another. Closing uses the lite transition
 * animations on lite products or when lite animation is enabled, and the standard ones otherwise.
 */
package com.huawei.gallery.app;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.util.SafeBundle;
import com.huawei.gallery.util.SafeIntent;
import com.huawei.photos.R;
import com.huawei.util.SystemPropertiesManager;

public class PasteActivity extends AbstractGalleryActivity {
    private static final String TAG = LogTags.getAppTag(PasteActivity.class.getSimpleName());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_gallery_activity);
        if (savedInstanceState == null) {
            mContent = new ListAlbumPasteFragment();
            Intent intent = getIntent();
            Bundle data = intent != null ? new SafeIntent(intent).getExtras() : null;
            // Without extras, or without a media path, the activity finishes at once, before any
            // fragment is added.
            if (data == null) {
                finish();
                return;
            }

            SafeBundle safeBundle = new SafeBundle(data);
            String paseteMediaPath = safeBundle.getString("media-path");
            if (paseteMediaPath == null) {
                GalleryLog.debug(TAG, "Media path is null,finish!");
                finish();
                return;
            }

            mContent.setArguments(data);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_container, mContent, this.getClass().getSimpleName());
            transaction.commit();
        } else {
            // The tag must match the one used by the add above, or the restored fragment is not
            // found.
            mContent = GalleryUtils.getContentFragment(getSupportFragmentManager(), this.getClass().getSimpleName());
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The transition is set right after super.finish() so that it applies to this close.
        if ((SystemPropertiesManager.getInstance().isLiteProduct() || GalleryUtils.PRODUCT_LITE_ANIMATION)) {
            overridePendingTransition(R.anim.activity_close_enter_lite, R.anim.activity_close_exit_lite);
        } else {
            overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
        }
    }
}
