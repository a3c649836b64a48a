/*
 * Hosts an album-upload list fragment. On a fresh start it builds the fragment's arguments from
 * the launch extras, picking a media path by whether the cloud-sync switch is supported, then adds
 * the fragment under the class's simple name. On recreation it finds the fragment again by that
 * tag.
 */
package com.huawei.gallery.app;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.util.SafeBundle;
import com.huawei.gallery.util.SafeIntent;
import com.huawei.gallery.util.UIUtils;
import com.huawei.photos.R;
import com.huawei.util.ProductShape;

public class ListAlbumUploadActivity extends AbstractGalleryActivity {
    private static final String TAG = LogTags.getAppTag("ListAlbumUploadActivity");
    /**
     * Read from the launch extras only on a fresh start; it stays false otherwise.
     */
    private boolean mIsFromSysSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_gallery_activity);
        String path;
        // A null state means a fresh start. Otherwise the fragment manager has already restored
        // the fragment.
        if (savedInstanceState == null) {
            mContent = new ListSetAlbumUploadFragment();
            Intent intent = getIntent();
            Bundle extras = null;
            if (intent != null) {
                extras = new SafeIntent(intent).getExtras();
            }
            // An empty bundle lets the reads and the media-path write below work when the activity
            // is launched without extras.
            if (extras == null) {
                extras = new Bundle();
            }
            SafeBundle safeBundle = new SafeBundle(extras);
            if (safeBundle.getBoolean("key-support-cloud-sync-switch", false)) {
                // Ensures the data manager is initialized before the static lookup
                getDataManager();
                path = DataManager.getUploadAlbumSetPathWithSwitch();
            } else {
                path = getDataManager().getTopSetPath(67108864);
            }
            // The fragment receives the chosen path through its arguments.
            extras.putString("media-path", path);
            this.mIsFromSysSettings = safeBundle.getBoolean("key-from-sys-settings", false);
            this.mContent.setArguments(extras);
            // With no media path, the activity closes before any fragment is attached.
            if (safeBundle.getString("media-path") == null) {
                GalleryLog.debug(TAG, "Media path is null,finish!");
                finish();
                return;
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The tag is the key used to find this fragment after recreation.
            transaction.add(R.id.fragment_container, this.mContent, getClass().getSimpleName());
            transaction.commit();
            return;
        }
        this.mContent = GalleryUtils.getContentFragment(getSupportFragmentManager(), getClass().getSimpleName());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The status bar is shown again only on landscape tablet shapes when the activity was
        // opened from system settings.
        if (ProductShape.isTabletProductLand(this) && this.mIsFromSysSettings) {
            UIUtils.showStatusBar(this);
        }
    }
}
