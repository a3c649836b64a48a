/*
 * Hosts the hidden-album screen in a single container. When hiding photos is unsupported it shows
 * a list fragment; otherwise it shows a picture-mode or album-mode fragment, picked from a saved
 * view-mode preference. The fragments call viewSwitch through the listener interface. That hides
 * the current fragment, shows or adds the other one, and saves the new mode so a later launch or
 * restore picks the same fragment. On resume, and whenever album mode is shown, a main-thread
 * handler message starts a background job that fills in a database field for hidden items. Pausing
 * drops queued messages, and destruction cancels the running job.
 */
package com.huawei.gallery.app.hiddenalbum;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.Future;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.google.gson.JsonObject;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.app.AbstractGalleryFragment;
import com.huawei.gallery.app.ListSetAlbumHiddenFragment;
import com.huawei.gallery.recycle.utils.HideUtils;
import com.huawei.gallery.service.DataMigrationService;
import com.huawei.gallery.util.SafeBundle;
import com.huawei.gallery.util.SafeIntent;
import com.huawei.photos.R;
import com.huawei.util.SystemPropertiesManager;

public class ListAlbumHiddenActivity extends AbstractGalleryActivity implements HiddenAlbumViewSwitchListener {
    private static final int MSG_SWITCH_DELAY_TIME = 250;
    private static final int MSG_UPDATE_HIDDEN_ALBUM_FIELD = 1000;
    private static final String ALBUM_MODE_TAG = "album_mode";
    private static final String PICTURE_MODE_TAG = "picture_mode";
    private static final String LIST_ALBUM_MODE_TAG = "list_album_mode";
    private static final String TAG = LogTags.getAppTag("ListAlbumHiddenActivity");
    private static final String HIDDEN_ALBUM_VIEW_MODE_FLAG = "hidden_album_view_mode";
    private static final String HIDDEN_ALBUM_DATA = "hidden_album_data";
    private static final String REPORT_HIDE_ALBUM_NEW_TYPE = "new";
    private static final String REPORT_HIDE_ALBUM_OLD_TYPE = "old";
    private Handler mHandler;
    /**
     * Handle to the most recently submitted update job; it is replaced on each handler message and
     * cancelled in onDestroy.
     */
    Future mFuture;
    /**
     * Launch extras, passed as arguments to the fragments and kept across recreation through
     * onSaveInstanceState.
     */
    private Bundle mData;
    /**
     * Cached album-mode fragment, created once by getCurrentFragment or found by tag after
     * recreation, so viewSwitch can show it instead of adding a second copy.
     */
    private AlbumModeHiddenAlbumSetFragment mHiddenAlbumSetFragment;
    /**
     * Cached picture-mode fragment, kept for the same reason as the album-mode one.
     */
    private HiddenAlbumHost mHiddenAlbumHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AbstractGalleryFragment fragment = null;
        setContentView(R.layout.layout_gallery_activity);
        // A fresh start builds the first fragment from the intent; a restore instead uses the
        // fragments the fragment manager has already recreated.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if (intent == null) {
                GalleryLog.debug(TAG, "intent is null, finish!");
                finish();
                return;
            }
            mData = new SafeIntent(intent).getExtras();
            if (mData == null) {
                return;
            }
            SafeBundle safeData = new SafeBundle(mData);
            String mediaPath = safeData.getString("media-path");
            if (mediaPath == null) {
                GalleryLog.debug(TAG, "Media path is null,finish!");
                finish();
                return;
            }
            // The value -1 stays when hiding photos is unsupported, so getFragmentTagByMode falls
            // to its default and tags the list fragment LIST_ALBUM_MODE_TAG, the same tag
            // getFragmentTag looks up on restore.
            int type = -1;
            if (SystemPropertiesManager.getInstance().isSupportHidePhotos()) {
                ReportToBigDataUtils.reportHideAlbumType(REPORT_HIDE_ALBUM_NEW_TYPE);
                // A stored 0 (the default) picks the picture-mode fragment; any other value picks
                // the album-mode one.
                type = SharePreferenceUtils.getInt(this, HIDDEN_ALBUM_VIEW_MODE_FLAG, 0);
                fragment = getCurrentFragment(type);
            } else {
                ReportToBigDataUtils.reportHideAlbumType(REPORT_HIDE_ALBUM_OLD_TYPE);
                fragment = new ListSetAlbumHiddenFragment();
            }
            mContent = fragment;
            mContent.setArguments(mData);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.fragment_container, mContent, getFragmentTagByMode(type));
            transaction.commit();
        } else {
            // The tag is derived from the current preference, so this finds whichever fragment
            // viewSwitch last made current.
            mContent = GalleryUtils.getContentFragment(getSupportFragmentManager(), getFragmentTag());
            mData = savedInstanceState.getBundle(HIDDEN_ALBUM_DATA);
            // Recreated fragments are new instances, so the listener is set again here so that
            // view switches reach this activity.
            if (mContent instanceof HiddenAlbumHost) {
                ((HiddenAlbumHost) mContent).setHiddenAlbumViewSwitchListener(this);
            } else if (mContent instanceof AlbumModeHiddenAlbumSetFragment) {
                ((AlbumModeHiddenAlbumSetFragment) mContent).setHiddenAlbumViewSwitchListener(this);
            } else {
                GalleryLog.doNothing();
            }
            // Both mode fragments are looked up and cached, because after a switch one of them may
            // exist hidden beside the current one.
            Object pictureFragment = getSupportFragmentManager().findFragmentByTag(PICTURE_MODE_TAG);
            if (pictureFragment instanceof HiddenAlbumHost) {
                mHiddenAlbumHost = (HiddenAlbumHost) pictureFragment;
                mHiddenAlbumHost.setHiddenAlbumViewSwitchListener(this);
            }
            Object albumFragment = getSupportFragmentManager().findFragmentByTag(ALBUM_MODE_TAG);
            if (albumFragment instanceof AlbumModeHiddenAlbumSetFragment) {
                mHiddenAlbumSetFragment = (AlbumModeHiddenAlbumSetFragment) albumFragment;
                mHiddenAlbumSetFragment.setHiddenAlbumViewSwitchListener(this);
            }

        }

        // The handler exists only with hidden-photo support, so startUpdateField and
        // stopUpdateField do nothing otherwise.
        if (SystemPropertiesManager.getInstance().isSupportHidePhotos()) {
            initHandler();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so the restore branch of onCreate has the launch extras without reading the intent
        // again.
        outState.putBundle(HIDDEN_ALBUM_DATA, mData);
    }

    private void initHandler() {
        // Bound to the main looper, so messages are handled on the UI thread while the job itself
        // runs on the thread pool.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_UPDATE_HIDDEN_ALBUM_FIELD) {
                    // Cancellation of the previous job is requested before a new one is submitted,
                    // so a fresh update does not start beside an older one.
                    if (mFuture != null) {
                        mFuture.cancel();
                    }
                    mFuture = getThreadPool().submit(new UpdateHiddenAlbumFieldTask(getActivityContext()));
                }
            }
        };
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only queued messages are dropped here; a job already submitted is not cancelled until
        // onDestroy.
        stopUpdateField();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startUpdateField();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mFuture != null) {
            mFuture.cancel();
        }
    }

    private void startUpdateField() {
        if (mHandler != null && SystemPropertiesManager.getInstance().isSupportHidePhotos()) {
            // Removing a pending message first means repeated calls, such as onResume followed by
            // a switch to album mode, leave at most one update message queued.
            mHandler.removeMessages(MSG_UPDATE_HIDDEN_ALBUM_FIELD);
            mHandler.sendEmptyMessage(MSG_UPDATE_HIDDEN_ALBUM_FIELD);
        }
    }

    private void stopUpdateField() {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_UPDATE_HIDDEN_ALBUM_FIELD);
        }
    }

    @Override
    public void viewSwitch(int mode) {
        AbstractGalleryFragment fragment = null;
        reportToBigData(mode);
        // Stored so getFragmentTag and the next onCreate choose the fragment for this mode.
        SharePreferenceUtils.putInt(this, HIDDEN_ALBUM_VIEW_MODE_FLAG, mode);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The outgoing fragment is hidden, not removed, so it keeps its state for a later switch
        // back.
        transaction.hide(mContent);
        // Mode 0 is picture mode; every other value goes to album mode.
        if (mode == 0) {
            if (mHiddenAlbumHost == null) {
                // getCurrentFragment also caches the new instance in mHiddenAlbumHost, so the next
                // switch to mode 0 takes the show branch.
                fragment = getCurrentFragment(mode);
                mContent = fragment;
                transaction.add(R.id.fragment_container, mContent, getFragmentTagByMode(mode));
            } else {
                mContent = mHiddenAlbumHost;
                transaction.show(mContent);
            }
            // Only picture mode is given the arguments again; album mode instead triggers a field
            // update.
            mContent.setArguments(mData);
        } else {
            if (mHiddenAlbumSetFragment == null) {
                fragment = getCurrentFragment(mode);
                mContent = fragment;
                transaction.add(R.id.fragment_container, mContent, getFragmentTagByMode(mode));
            } else {
                mContent = mHiddenAlbumSetFragment;
                transaction.show(mContent);
            }
            startUpdateField();
        }

        transaction.commit();
    }

    private void reportToBigData(int viewMode) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("ViewMode", viewMode);
        // Sends the mode as a JSON string, for example {"ViewMode":1} after a switch to album
        // mode.
        ReportToBigDataUtils.report(510, jsonObject.toString());
    }

    /**
     * Returns the cached fragment for the mode, creating it and setting this activity as its
     * listener on first use; mode 0 gives picture mode and any other value gives album mode.
     */
    private AbstractGalleryFragment getCurrentFragment(int mode) {
        if (mode == 0) {
            if (mHiddenAlbumHost == null) {
                mHiddenAlbumHost = new HiddenAlbumHost();
                mHiddenAlbumHost.setHiddenAlbumViewSwitchListener(this);
            }
            return mHiddenAlbumHost;
        } else {
            if (mHiddenAlbumSetFragment == null) {
                mHiddenAlbumSetFragment = new AlbumModeHiddenAlbumSetFragment();
                mHiddenAlbumSetFragment.setHiddenAlbumViewSwitchListener(this);
            }
            return mHiddenAlbumSetFragment;
        }
    }

    private String getFragmentTag() {
        if (!SystemPropertiesManager.getInstance().isSupportHidePhotos()) {
            return LIST_ALBUM_MODE_TAG;
        }
        // Mirrors getFragmentTagByMode: a stored 0 gives PICTURE_MODE_TAG and any other value
        // gives ALBUM_MODE_TAG.
        int viewMode = SharePreferenceUtils.getInt(this, HIDDEN_ALBUM_VIEW_MODE_FLAG, 0);
        return viewMode == 0 ? PICTURE_MODE_TAG : ALBUM_MODE_TAG;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only intents carrying hide_style_single reload the extras; other intents leave the
        // screen unchanged.
        if (intent.getBooleanExtra("hide_style_single", false)) {
            // Replaces the handler with a new one on the main looper; the delayed switch and later
            // update messages go to this instance.
            initHandler();
            mData = new SafeIntent(intent).getExtras();
            if (mData == null) {
                return;
            }
            SafeBundle safeData = new SafeBundle(mData);
            String mediaPath = safeData.getString("media-path");
            if (mediaPath == null) {
                GalleryLog.debug(TAG, "Media path is null,finish!");
                Utils.safeFinishActivity(this);
                return;
            }
            if (SystemPropertiesManager.getInstance().isSupportHidePhotos()) {
                // The migration check starts only when no move into the hidden album is already in
                // progress.
                if (!HideUtils.getInstance().isMovingToHiddenAlbum()) {
                    DataMigrationService.getInstance().startCheckNeedMoveToHiddenAlbum(this, "check_and_move_to_hidden_album");
                }
                // After 250 ms the screen switches to album mode, and viewSwitch then also queues
                // a field update.
                mHandler.postDelayed(() -> viewSwitch(1), MSG_SWITCH_DELAY_TIME);
            }
        }
    }

    /**
     * The value -1, used when hiding photos is unsupported, lands in the default branch.
     */
    private String getFragmentTagByMode(int mode) {
        switch (mode) {
            case 0:
                return PICTURE_MODE_TAG;
            case 1:
                return ALBUM_MODE_TAG;
            default:
                return LIST_ALBUM_MODE_TAG;
        }
    }

}
