/*
 * Hosts the rectify screen. On first creation it checks the launch intent's extras and attaches a
 * PhotoRectifyPage fragment that carries them; after recreation it looks the existing fragment up
 * instead of building a new one.
 */
package com.huawei.gallery.photorectify;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.util.SafeBundle;
import com.huawei.gallery.util.SafeIntent;
import com.huawei.photos.R;

import java.util.Optional;

public class PhotoRectifyActivity extends AbstractGalleryActivity {
    private static final String TAG = LogTags.getAppTag("PhotoRectifyActivity");

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        GalleryLog.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_gallery_activity);
        // A null saved state means a fresh launch; otherwise the fragment manager has already
        // restored the fragment, and adding another would duplicate it.
        if (savedInstanceState == null) {
            mContent = new PhotoRectifyPage();
            Bundle data = getExtras().orElse(null);
            if (data == null) {
                finish();
                return;
            }
            // The page cannot run without the "media-item-path" entry, so the activity closes
            // instead of showing an empty editor.
            if (new SafeBundle(data).getString("media-item-path") == null) {
                GalleryLog.debug(TAG, "Media path is null,finish!");
                finish();
                return;
            }
            mContent.setArguments(data);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The class simple name is the tag, and the else branch uses the same tag to find the
            // restored fragment.
            transaction.add(R.id.fragment_container, mContent, getClass().getSimpleName());
            transaction.commit();
        } else {
            mContent = GalleryUtils.getContentFragment(getSupportFragmentManager(),
                    getClass().getSimpleName());
        }
    }

    /**
     * Wraps the extras in an Optional so that a missing intent and missing extras both arrive at
     * onCreate as empty.
     */
    private Optional<Bundle> getExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(new SafeIntent(intent).getExtras());
    }
}
