/*
 * Hosts one album screen in a single fragment container and switches it between a grid view (mode
 * 0) and a timeline view (any other mode). onCreate either recovers both fragments from saved
 * state, or builds the album arguments from the launching intent and adds the fragment for the
 * view mode stored for that media path. getFragment creates each fragment once, registers this
 * activity as its view mode switch listener, and gives it the shared mData bundle as arguments.
 * onViewModeChanged then hides the shown fragment and shows or adds the other one. The back,
 * finish and exit transition paths hand transition cleanup to the fragment in mContent.
 */
package com.huawei.gallery.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.FragmentTransaction;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.albumset.GalleryCommonVirtualAlbumSet;
import com.android.gallery3d.gadget.FAUtils;
import com.android.gallery3d.util.AlbumListUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.gallery.app.action.modeswitch.view.FragmentSwitch;
import com.huawei.gallery.app.action.modeswitch.view.ViewModeSwitchListener;
import com.huawei.gallery.util.SafeBundle;
import com.huawei.gallery.util.SafeIntent;
import com.huawei.gallery.util.UIUtils;
import com.huawei.gallery.util.commonutils.BundleUtils;
import com.huawei.photos.R;

import java.util.Optional;

public class SlotAlbumActivity extends AbstractGalleryActivity implements ViewModeSwitchListener {

    static private final String TAG = LogTags.getAppTag("SlotAlbumActivity");
    /**
     * Fragment for mode 0. It is created lazily by getFragment or recovered by restoreContent, and
     * it stays in this field after being hidden so that switching back reuses it.
     */
    private AbstractGalleryFragment mGridFragment;
    /**
     * Fragment for any non-zero mode, with the same lifecycle as mGridFragment.
     */
    private AbstractGalleryFragment mTimelineFragment;
    /**
     * 0 selects the grid and any other value selects the timeline; the value survives recreation
     * under album_current_view_mode.
     */
    private int mCurrentViewMode;
    /**
     * Argument bundle passed to both fragments; getFragment writes the timeline flags into this
     * same bundle before the timeline fragment is first created.
     */
    private Bundle mData;
    /**
     * Read from is_from_fa_card; when true, onBackPressed falls back to FAUtils.goToGalleryTab
     * instead of the default back handling.
     */
    private boolean mIsFromFaCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        GalleryLog.debug(TAG, "onCreate begin");
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        setContentView(decorateTvStyleIfNeeded(R.layout.layout_gallery_activity_for_share_element_animator));
        getWindow().setEnterTransition(null);
        UIUtils.setDefaultBackground(getWindow());

        // A non-null result means the fragment manager already restored the fragments, so nothing
        // is built or added again; restoreContent has also refilled mData and the view mode.
        mContent = restoreContent(savedInstanceState);
        if (mContent == null) {
            // With no extras and no favorite shortcut, the method returns without adding any
            // fragment.
            Bundle data = getExtras().orElse(null);
            if (data == null) {
                return;
            }
            final SafeBundle safeBundle = new SafeBundle(data);
            // An album-uri is turned into a media-path: a bucket id of 123 gives /local/all/123,
            // or the share path is used instead when is-from-huawei-share is true.
            if (safeBundle.containsKey("album-uri")) {
                String encodedAlbumUri = safeBundle.getString("album-uri");
                String mediaPath = "/local/all/" + GalleryUtils.getBucketId(encodedAlbumUri);
                boolean isFromHuaweiShare = safeBundle
                        .getBoolean("is-from-huawei-share", false);
                String bjMediaPath = isFromHuaweiShare ? AlbumListUtils.HUAWEI_SHARE_PATH.toString() : mediaPath;
                safeBundle.putString("media-path", bjMediaPath);
            }
            // Without a media path there is nothing for the fragments to load, so the activity
            // finishes.
            if (safeBundle.getString("media-path") == null) {
                GalleryLog.debug(TAG, "Media path is null,finish!");
                Utils.safeFinishActivity(this);
                return;
            }

            mData = data;
            mIsFromFaCard = BundleUtils.getBoolean(data, "is_from_fa_card", false);
            // The last view mode is remembered per media path in the albumViewMode_pre
            // preferences; the default of 0 opens the grid.
            mCurrentViewMode = SharePreferenceUtils.getInt(getActivityContext(),
                    "albumViewMode_pre", safeBundle.getString("media-path"),
                    0);
            mContent = getFragment(mCurrentViewMode);
            GalleryLog.debug(TAG, "onCreate fragmentTransaction");
            mContent.setArguments(data);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The tag comes from getFragmentTag, so restoreContent can find this fragment by tag
            // after recreation.
            transaction.add(R.id.fragment_container, mContent, getFragmentTag(mCurrentViewMode));
            transaction.commit();
            GalleryLog.debug(TAG, "onCreate end");
        }
    }

    /**
     * Mode 0 maps to the grid class name and every other mode to the timeline name;
     * onViewModeChanged uses the same names, which it takes from the fragment's class.
     */
    private String getFragmentTag(int currentViewMode) {
        return currentViewMode == 0 ? SlotAlbumHost.class.getSimpleName()
                : SlotAlbumTimelineHost.class.getSimpleName();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the mode and the arguments lets restoreContent look up fragments by tag and
        // rebuild mIsFromFaCard.
        outState.putInt("album_current_view_mode", mCurrentViewMode);
        outState.putBundle("album_data", mData);
    }

    /**
     * Returns null when there is no saved state or no fragment carries the current mode's tag;
     * onCreate then takes the fresh-start path.
     */
    private AbstractGalleryFragment restoreContent(Bundle savedInstanceState) {
        AbstractGalleryFragment fragment = null;
        if (savedInstanceState != null) {
            mData = savedInstanceState.getBundle("album_data");
            mCurrentViewMode = savedInstanceState.getInt("album_current_view_mode");
            mIsFromFaCard = mData != null && BundleUtils.getBoolean(mData, "is_from_fa_card", false);
            // Both modes' fragments are recovered into their fields. One that was never added
            // stays null and is created fresh on the next switch.
            fragment = GalleryUtils.getContentFragment(getSupportFragmentManager(),
                    getFragmentTag(mCurrentViewMode));
            AbstractGalleryFragment otherFragment = GalleryUtils.getContentFragment(getSupportFragmentManager(),
                    getFragmentTag(mCurrentViewMode == 0 ? 1 : 0));
            if (mCurrentViewMode == 0) {
                mGridFragment = fragment;
                mTimelineFragment = otherFragment;
            } else {
                mTimelineFragment = fragment;
                mGridFragment = otherFragment;
            }
            // The new activity instance registers itself on both restored fragments, so view mode
            // switches from either one reach it.
            if (otherFragment instanceof FragmentSwitch) {
                ((FragmentSwitch) otherFragment).setViewModeSwitchListener(this);
            }
            if (fragment instanceof FragmentSwitch) {
                ((FragmentSwitch) fragment).setViewModeSwitchListener(this);
            }
            GalleryLog.debug(TAG, "restoreContent mCurrentViewMode = " + mCurrentViewMode);
        }
        return fragment;
    }

    /**
     * Returns the intent extras; for the favorite shortcut action it returns a new bundle that
     * points at the favorite virtual album. The result is empty when there is no intent.
     */
    private Optional<Bundle> getExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            return Optional.empty();
        }
        SafeIntent safeIntent = new SafeIntent(intent);
        if ("hwgallery.intent.action.SHORT_CUT_FAVORITE".equals(safeIntent.getAction())) {
            Bundle data = new Bundle();
            // The child index is the ordinal of VIRTUAL_MY_FAVORITE, so reordering that enum
            // changes the path built here.
            Path virtualPath = Path.fromString("/gallery/album/virtual/common/*").getChild(
                    GalleryCommonVirtualAlbumSet.VirtualAlbumType.VIRTUAL_MY_FAVORITE.ordinal());
            data.putString("media-path", String.valueOf(virtualPath));
            data.putBoolean("from-favorite-shortcut", true);
            return Optional.ofNullable(data);
        }
        return Optional.ofNullable(safeIntent.getExtras());
    }

    @Override
    public void onViewModeChanged(int mode) {
        mCurrentViewMode = mode;
        hideCurrentFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        AbstractGalleryFragment targetFragment = mCurrentViewMode == 0 ? mGridFragment
                : mTimelineFragment;
        if (targetFragment == null) {
            mContent = getFragment(mode);
            transaction.add(R.id.fragment_container, mContent, mContent.getClass().getSimpleName());
        } else {
            mContent = targetFragment;
            transaction.show(mContent);
        }
        // The shared mData is passed again on every switch, to a reused fragment as well as to a
        // new one.
        mContent.setArguments(mData);
        transaction.commit();
        GalleryLog.debug(TAG, "onViewModeChanged mCurrentViewMode = " + mCurrentViewMode);
    }

    /**
     * Hides whatever mContent holds, so it has to run before onViewModeChanged reassigns mContent.
     */
    private void hideCurrentFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(mContent);
        transaction.commit();
    }

    /**
     * Returns the cached fragment for the mode; if there is none, it creates one once and
     * registers this activity as its switch listener.
     */
    private AbstractGalleryFragment getFragment(int currentViewMode) {
        GalleryLog.debug(TAG, "getFragment currentViewMode = " + currentViewMode);
        if (currentViewMode == 0) {
            if (mGridFragment == null) {
                mGridFragment = new SlotAlbumHost();
                if (mGridFragment instanceof FragmentSwitch) {
                    ((FragmentSwitch) mGridFragment).setViewModeSwitchListener(this);
                }
            }
            return mGridFragment;
        } else {
            if (mTimelineFragment == null) {
                // The timeline flags are written into mData only when the timeline fragment is
                // first created, which is before it receives mData as arguments.
                if (mData != null) {
                    mData.putBoolean("key_normal_time_bucket_mode", true);
                    mData.putBoolean("key_is_need_album_animator", true);
                }
                mTimelineFragment = new SlotAlbumTimelineHost();
                if (mTimelineFragment instanceof FragmentSwitch) {
                    ((FragmentSwitch) mTimelineFragment).setViewModeSwitchListener(this);
                }
            }
            return mTimelineFragment;
        }
    }

    @Override
    public void finishAfterTransition() {
        GalleryLog.debug(TAG, "finishAfterTransition begin");
        // When the fragment's transition is not ready, the shared element exit is skipped: the
        // fragment ends its transition and the activity finishes directly.
        if (mContent != null && !mContent.isTransitionReady()) {
            mContent.endTransition();
            finish();
            GalleryLog.debug(TAG, "finishAfterTransition end");
        } else {
            super.finishAfterTransition();
            GalleryLog.debug(TAG, "isTransitionReady");
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the back press first; if there is no valid fragment or it does not
        // consume back, the gallery's album tab is opened instead.
        if (mIsFromFaCard) {
            if (mContent == null || !mContent.isValid() || !mContent.onBackPressed()) {
                FAUtils.goToGalleryTab(this, "android.intent.action.GET_ALBUM_CONTENT", "albumTab");
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        GalleryLog.debug(TAG, "finish begin");
        super.finish();
        if (mContent != null) {
            mContent.endTransition();
        }
        GalleryLog.debug(TAG, "finish end");
    }
}
