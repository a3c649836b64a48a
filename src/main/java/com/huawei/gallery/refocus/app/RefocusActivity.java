/*
 * Opens one media item in a refocus screen and hands its lifecycle to a browser object. onCreate
 * reads the "media-item-path" extra, resolves it through the data manager and finishes at once if
 * the path is absent or does not name a MediaItem. Otherwise it builds a RefocusView, an adapter
 * bound to that view and item, and a RefocusBrowser that places the view inside the layout parent.
 * Later lifecycle, configuration, key and navigation-bar callbacks are forwarded to the browser,
 * and resume and pause also go to the adapter.
 */
package com.huawei.gallery.refocus.app;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.refocus.ui.RefocusView;
import com.huawei.gallery.util.SafeBundle;
import com.huawei.gallery.util.SafeIntent;
import com.huawei.photos.R;

/**
 * Both fields stay null when onCreate finishes early, which is why every callback below checks
 * them before use.
 */
public class RefocusActivity extends AbstractGalleryActivity {
    private static final String TAG = LogTags.getRefocusTag("RefocusActivity");

    private RefocusBrowser mRefocusBrowser;
    private RefocusSinglePhotoDataAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refocus);

        String mediaItemPath = null;
        Bundle data = new SafeIntent(getIntent()).getExtras();
        if (null != data) {
            SafeBundle safeBundle = new SafeBundle(data);
            mediaItemPath = safeBundle.getString("media-item-path");
        }
        // A missing extras bundle and a missing path both end here, so no view or browser is
        // built.
        if (mediaItemPath == null) {
            finish();
            return;
        }
        // The lookup returns an Optional; an absent object becomes null, fails the instanceof test
        // below and also finishes the activity.
        MediaObject object = (MediaObject) getDataManager().getMediaObject(mediaItemPath).orElse(null);
        if (!(object instanceof MediaItem)) {
            GalleryLog.debug(TAG, "mediaObject is not instanceof MediaItem");
            finish();
            return;
        }
        MediaItem mediaItem = (MediaItem) object;
        RelativeLayout parent = (RelativeLayout) findViewById(R.id.allfocus);
        RefocusView refocusView = new RefocusView(this);
        // The adapter is created before the browser because the browser constructor takes it.
        mAdapter = new RefocusSinglePhotoDataAdapter(this, refocusView, mediaItem);
        mRefocusBrowser = new RefocusBrowser(this, parent, refocusView, mAdapter);
        // data is non-null here, since a path can only have been read from a present extras
        // bundle.
        mRefocusBrowser.onCreate(data, savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mRefocusBrowser != null && mAdapter != null) {
            mRefocusBrowser.onResume();
            mAdapter.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mRefocusBrowser != null && mAdapter != null) {
            mRefocusBrowser.onPause();
            mAdapter.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mRefocusBrowser != null) {
            mRefocusBrowser.onDestroy();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        if (mRefocusBrowser != null) {
            mRefocusBrowser.onConfigurationChanged(config);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Passing zero for both animations removes the closing transition on every finish,
        // including the early exits in onCreate.
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A key the browser consumes returns true; otherwise the default activity handling runs.
        if (mRefocusBrowser != null && mRefocusBrowser.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mRefocusBrowser != null && mRefocusBrowser.onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onNavigationBarChanged(boolean visible, int size) {
        super.onNavigationBarChanged(visible, size);
        if (mRefocusBrowser != null) {
            mRefocusBrowser.onNavigationBarChanged(visible, size);
        }
    }
}
