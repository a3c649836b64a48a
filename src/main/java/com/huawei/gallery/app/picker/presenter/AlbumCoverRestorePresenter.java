/*
 * Restores an album's default cover by dropping the cover the user set for it. doAction resolves
 * the album's cover key. A thread-pool job then removes that key's entry from the cover cache and
 * resets the album so it reloads. When the job completes, the user sees a toast, and the activity
 * returns RESULT_OK and finishes. The extra path given at construction only serves as the fallback
 * key for albums that are not GalleryMediaSetBase.
 */
package com.huawei.gallery.app.picker.presenter;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.utils.CoverCacheUtils;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.ContextedUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.ThreadPool;
import com.huawei.gallery.actionbar.ActionManager;
import com.huawei.gallery.app.picker.utils.AlbumCoverUtils;
import com.huawei.gallery.presenter.SimpleActionPresenter;
import com.huawei.photos.R;

import java.util.Optional;

public class AlbumCoverRestorePresenter extends SimpleActionPresenter {
    static final String TAG = LogTags.getAppTag(AlbumCoverRestorePresenter.class.getSimpleName());

    private final Activity mActivity;
    private final MediaSet mMediaSet;
    private final String mMediaSetPath;

    public AlbumCoverRestorePresenter(GalleryApp app, ActionManager actionManager,
                                      Activity activity, MediaSet mediaSet, String mediaSetPath) {
        super(app, actionManager);
        mActivity = activity;
        mMediaSet = mediaSet;
        mMediaSetPath = mediaSetPath;
    }

    @Override
    public boolean doAction(ActionManager.Params params) {
        // With no activity or album there is nothing to restore or finish, so false reports that
        // the action was not done.
        if (mActivity == null || mMediaSet == null) {
            return false;
        }
        // The cover cache is keyed by the relative_bucket_id column, the same column
        // AlbumCoverUtils.updateAlbumCover writes when a cover is set.
        doRestoreAlbumCoverJob("relative_bucket_id",
            AlbumCoverUtils.getAlbumCoverPath(mMediaSet, mMediaSetPath));
        ReportToBigDataUtils.report(1032);
        return true;
    }

    private void doRestoreAlbumCoverJob(String colName, String colValue) {
        mApp.getThreadPool().submit(new BaseJob<Optional<Void>>() {
            @Override
            public Optional<Void> run(ThreadPool.JobContext context) {
                GalleryLog.debug(TAG, "restore album cover colValue: " + colValue);
                // Removing the entry drops the user-set cover; the reset below makes the album
                // reload without it.
                CoverCacheUtils.removeCache(colName, colValue);
                // The lookup uses the same key; an unknown key yields null, and then the album is
                // simply not reloaded.
                MediaSet mediaSet = mApp.getDataManager().getMediaSet(colValue).orElse(null);
                if (mediaSet != null) {
                    mediaSet.reset();
                    mediaSet.notifyContentChanged();
                }
                return Optional.empty();
            }

            @Override
            public String workContent() {
                return "restore album cover";
            }
        }, future ->
        {
            // This runs after the job and ignores the future's value, so the toast, RESULT_OK and
            // finish follow even when no album was found to reload.
            ContextedUtils.showToastQuickly(mActivity,
                mActivity.getString(R.string.default_cover_page_restored), Toast.LENGTH_SHORT);
            mActivity.setResult(Activity.RESULT_OK, new Intent());
            Utils.safeFinishActivity(mActivity);
        });
    }
}
