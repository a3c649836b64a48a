package com.huawei.gallery.app;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.util.SafeBundle;
import com.huawei.gallery.util.SafeIntent;
import com.huawei.photos.R;

/**
 * A screen that shows one content fragment built from its intent's extras, which must name the
 * media to show ("media-path"). Subclasses say which fragment; without extras or a media path the
 * screen closes. After a re-creation the fragment manager brings the fragment back, found by its
 * tag.
 */
public abstract class GalleryActivity extends AbstractGalleryActivity {
    /**
     * The request of a protected (DRM) item opened for its rights: a result of RESULT_OK means the
     * item may be shown now.
     */
    public static final int REQUEST_DRM_LEGACY = 109;

    private static final String TAG = LogTags.getAppTag("GalleryActivity");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(decorateTvStyleIfNeeded(R.layout.layout_gallery_activity));
        String tag = getClass().getSimpleName();
        if (savedInstanceState != null) {
            mContent = GalleryUtils.getContentFragment(getSupportFragmentManager(), tag);
            return;
        }
        Bundle data = new SafeIntent(getIntent()).getExtras();
        if (data == null || TextUtils.isEmpty(new SafeBundle(data).getString("media-path"))) {
            GalleryLog.debug(TAG, "Media path is null, finish!");
            Utils.safeFinishActivity(this);
            return;
        }
        addContent(createContent(), data, tag);
    }

    /**
     * The fragment this screen shows.
     */
    protected abstract AbstractGalleryFragment createContent();
}
