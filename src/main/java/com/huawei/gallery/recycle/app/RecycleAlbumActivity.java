/*
 * Hosts the recycle album fragment. On a fresh start it builds the fragment from the launching
 * intent's extras, and after recreation it reattaches the existing fragment by its tag.
 */
package com.huawei.gallery.recycle.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import androidx.fragment.app.FragmentTransaction;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.util.SafeBundle;
import com.huawei.gallery.util.SafeIntent;
import com.huawei.photos.R;
import com.huawei.util.SystemPropertiesManager;

public class RecycleAlbumActivity extends AbstractGalleryActivity {
    private static final String TAG = LogTags.getAppTag(RecycleAlbumActivity.class.getSimpleName());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; the enter transition is cleared
        // only on devices where this property check passes.
        if (SystemPropertiesManager.getInstance().isLiteAndSupportSoftLightAnim()) {
            getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
            getWindow().setEnterTransition(null);
        }
        setContentView(decorateTvStyleIfNeeded(R.layout.layout_gallery_activity));
        // Only a fresh start creates a fragment, because after recreation the fragment manager has
        // already restored it.
        if (savedInstanceState == null) {
            mContent = new RecycleAlbumHost();
            Intent intent = getIntent();
            Bundle data = intent != null ? new SafeIntent(intent).getExtras() : null;
            // Without extras or a non-empty media-path, the activity finishes early and the new
            // RecycleAlbumHost is never attached.
            if (data == null || TextUtils.isEmpty(new SafeBundle(data)
                    .getString("media-path"))) {
                GalleryLog.debug(TAG, "data is not invalid, finish!");
                Utils.safeFinishActivity(this);
                return;
            }
            mContent.setArguments(data);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The tag is the class's simple name, which must match the lookup in the recreation
            // branch below.
            transaction.add(R.id.fragment_container, mContent, getClass().getSimpleName());
            transaction.commit();
        } else {
            mContent = GalleryUtils.getContentFragment(getSupportFragmentManager(),
                    getClass().getSimpleName());
        }
    }
}
