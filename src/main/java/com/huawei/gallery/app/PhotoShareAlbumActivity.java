/*
 * Shows a photo-share album in one of two view modes inside one container: a grid host for mode 0
 * and a timeline host for any other mode. It switches between them when a fragment reports a
 * view-mode change. The starting mode comes from shared preferences keyed by the album's media
 * path. Once created, both fragments stay attached: a switch hides the current one and then shows
 * or adds the other. The mode and the launch extras are saved with the instance state, so the
 * restore path can re-link the fragments by their class-name tags.
 */
package com.huawei.gallery.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentTransaction;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.gallery.app.action.modeswitch.view.FragmentSwitch;
import com.huawei.gallery.app.action.modeswitch.view.ViewModeSwitchListener;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.util.SafeBundle;
import com.huawei.gallery.util.SafeIntent;
import com.huawei.photos.R;

public class PhotoShareAlbumActivity extends AbstractGalleryActivity implements ViewModeSwitchListener {
    private static final String TAG = LogTags.getPeopleTag("PhotoShareTimeBucketActivity");

    /**
     * Each is created lazily by getFragment() and stays attached after first use, so switching
     * back reuses it.
     */
    private AbstractGalleryFragment mGridFragment;
    private AbstractGalleryFragment mTimelineFragment;
    /**
     * 0 selects the grid host; any other value selects the timeline host.
     */
    private int mCurrentViewMode;
    /**
     * Launch extras, given as arguments to every fragment shown and saved across recreation.
     */
    private Bundle mData;

    @Override
    protected boolean needToRequestPermissions() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        SafeIntent safeIntent = new SafeIntent(intent);

        // The activity runs only when photo share is supported or the caller sets the "local-only"
        // extra.
        if (intent == null || !(PhotoShareUtils.isSupportPhotoShare()
                || safeIntent.getBooleanExtra("local-only", false))) {
            finish();
            return;
        }

        setContentView(R.layout.layout_gallery_activity);

        if (savedInstanceState == null) {
            Bundle data = safeIntent.getExtras();
            SafeBundle reafeData = new SafeBundle(data);
            String mediaPath = reafeData.getString("media-path");
            if (data == null || TextUtils.isEmpty(mediaPath)) {
                GalleryLog.debug(TAG, "data is not invalid, finish!");
                finish();
                return;
            }
            mData = data;
            // Reads the mode last stored for this media path, falling back to 0, so a first visit
            // opens the grid.
            mCurrentViewMode = SharePreferenceUtils.getInt(
                getActivityContext(), "albumViewMode_pre", mediaPath, 0);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // getFragment() stores the new fragment in its mode field; for the timeline it also
            // writes its flag into mData, which is this same data bundle.
            mContent = getFragment(mCurrentViewMode);
            mContent.setArguments(data);
            transaction.add(R.id.fragment_container, mContent, getFragmentTag(mCurrentViewMode));
            transaction.commit();
        } else {
            // Both restored fragments are linked again. A field stays null only when that fragment
            // was never created, and getFragment() creates it on the first switch.
            mCurrentViewMode = savedInstanceState.getInt("album_current_view_mode");
            mData = savedInstanceState.getBundle("album_data");
            mContent = GalleryUtils.getContentFragment(getSupportFragmentManager(), getFragmentTag(mCurrentViewMode));
            if (mCurrentViewMode == 0) {
                mGridFragment = mContent;
                mTimelineFragment = GalleryUtils.getContentFragment(getSupportFragmentManager(), getFragmentTag(1));
            } else {
                mTimelineFragment = mContent;
                mGridFragment = GalleryUtils.getContentFragment(getSupportFragmentManager(), getFragmentTag(0));
            }
            if (mGridFragment instanceof FragmentSwitch) {
                ((FragmentSwitch) mGridFragment).setViewModeSwitchListener(this);
            }
            if (mTimelineFragment instanceof FragmentSwitch) {
                ((FragmentSwitch) mTimelineFragment).setViewModeSwitchListener(this);
            }
            GalleryLog.debug(TAG, "savedInstanceState not null mCurrentViewMode = " + mCurrentViewMode);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both keys are read back in the restore branch of onCreate; without them a recreated
        // activity would start in mode 0 with null mData.
        outState.putInt("album_current_view_mode", mCurrentViewMode);
        outState.putBundle("album_data", mData);
        GalleryLog.debug(TAG, "onSaveInstanceState mCurrentViewMode = " + mCurrentViewMode);
    }

    /**
     * These names double as fragment tags and match the tag onViewModeChanged uses when it adds a
     * new fragment by its class name.
     */
    private String getFragmentTag(int currentViewMode) {
        String name;
        if (currentViewMode == 0) {
            name = PhotoShareAlbumHost.class.getSimpleName();
        } else {
            name = PhotoShareAlbumTimelineHost.class.getSimpleName();
        }
        return name;
    }

    @Override
    public void onViewModeChanged(int currentViewMode) {
        GalleryLog.debug(TAG, "onViewModeChanged currentViewMode = " + currentViewMode);
        mCurrentViewMode = currentViewMode;
        hideCurrentFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        AbstractGalleryFragment currentFragment;
        if (currentViewMode == 0) {
            currentFragment = mGridFragment;
        } else {
            currentFragment = mTimelineFragment;
        }
        // Example: starting in grid mode and switching to 1 for the first time leaves
        // mTimelineFragment null, so getFragment(1) creates and adds it; switching back to 0 finds
        // mGridFragment and only shows it.
        if (currentFragment == null) {
            mContent = getFragment(currentViewMode);
            transaction.add(R.id.fragment_container, mContent, mContent.getClass().getSimpleName());
        } else {
            mContent = currentFragment;
            transaction.show(mContent);
        }
        mContent.setArguments(mData);
        transaction.commit();
    }

    private void hideCurrentFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(mContent);
        transaction.commit();
    }

    private AbstractGalleryFragment getFragment(int currentViewMode) {
        GalleryLog.debug(TAG, "getFragment currentViewMode = " + currentViewMode);
        if (currentViewMode == 0) {
            if (mGridFragment == null) {
                mGridFragment = new PhotoShareAlbumHost();
                if (mGridFragment instanceof FragmentSwitch) {
                    ((FragmentSwitch) mGridFragment).setViewModeSwitchListener(this);
                }
            }
            return mGridFragment;
        } else {
            if (mTimelineFragment == null) {
                // The flag goes into the shared extras before the timeline host exists, so the
                // host sees it once mData is set as its arguments.
                if (mData != null) {
                    mData.putBoolean("key_normal_time_bucket_mode", true);
                }
                mTimelineFragment = new PhotoShareAlbumTimelineHost();
                if (mTimelineFragment instanceof FragmentSwitch) {
                    ((FragmentSwitch) mTimelineFragment).setViewModeSwitchListener(this);
                }
            }
            return this.mTimelineFragment;
        }
    }
}
