/*
 * Shows one centred line of text giving how many cloud files are in progress, done and failed,
 * under a title and a Back action. On resume a download page registers with DownloadUtils and on
 * pause it unregisters, so it counts only while visible. Each callback posts its update to a
 * main-looper Handler, so mRunning and both counters change on the main thread, and each change is
 * followed by updateStatus. Files in progress are tracked by unique id in a set, while finished
 * and failed files are plain counters.
 */
package com.huawei.gallery.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.android.hicloud.album.service.vo.FileDownloadProgress;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.GalleryActionBar;
import com.huawei.gallery.actionbar.StandardTitleActionMode;
import com.huawei.gallery.photoshare.utils.DownloadUtils;
import com.huawei.nemo.sdk.vo.HdcFileData;
import com.huawei.photos.R;

import java.util.HashSet;
import java.util.Set;

/**
 * The page of the cloud transfers, opened from their notification: how many files are on their
 * way and how many are done. mType says which way: TYPE_UPLOAD or TYPE_DOWNLOAD (set by the
 * subclass before onCreate). It follows the transfers while it is shown.
 */
public class PhotoShareDownUpBaseActivity extends AbstractGalleryActivity implements DownloadUtils.DownLoadProgressListener {
    public static final int TYPE_UPLOAD = 0;
    public static final int TYPE_DOWNLOAD = 1;

    private static final String TAG = LogTags.getAppTag("PhotoShareDownUpBaseActivity");
    private static final int PROGRESS_DONE = 100;

    protected int mType = TYPE_UPLOAD;

    /**
     * Main-looper handler that every download callback posts to.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Unique ids of files seen in progress and not yet finished; being a set, repeated progress
     * for one id counts once.
     */
    private final Set<String> mRunning = new HashSet<>();
    private int mFinishedCount = 0;
    private int mFailedCount = 0;
    private TextView mStatusView;

    @Override
    protected boolean needToRequestPermissions() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status view fills the layout's fragment_container; without that container it is
        // never attached, though updateStatus still sets its text.
        setContentView(R.layout.layout_gallery_activity);
        mStatusView = new TextView(this);
        mStatusView.setGravity(Gravity.CENTER);
        ViewGroup container = findViewById(R.id.fragment_container);
        if (container != null) {
            container.addView(mStatusView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        showTitle();
        updateStatus();
    }

    private void showTitle() {
        GalleryActionBar actionBar = getGalleryActionBar();
        StandardTitleActionMode mode = actionBar == null ? null
                : actionBar.enterStandardTitleActionMode(false).orElse(null);
        if (mode == null) {
            return;
        }
        mode.setBothAction(Action.BACK, Action.NONE);
        mode.setTitle(getTitleId());
        mode.show();
    }

    protected int getTitleId() {
        // Any mType other than TYPE_DOWNLOAD gets the upload title.
        return mType == TYPE_DOWNLOAD ? R.string.photoshare_download_task_title : R.string.photoshare_upload_task_title;
    }

    @Override
    public void onActionItemClicked(Action action) {
        if (action == Action.BACK) {
            finish();
            return;
        }
        super.onActionItemClicked(action);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // hasListener stops a second registration on repeated resumes; an upload page does not
        // register at all.
        if (mType == TYPE_DOWNLOAD && !DownloadUtils.hasListener(this)) {
            DownloadUtils.addListener(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removal depends only on being registered, not on mType.
        if (DownloadUtils.hasListener(this)) {
            DownloadUtils.removeListener(this);
        }
    }

    @Override
    public void downloadFinish(FileData fileData, int result, int type) {
        // The unique id lets the finished file leave mRunning; a null fileData still counts its
        // result.
        onFinished(fileData == null ? null : fileData.getUniqueId(), result);
    }

    @Override
    public void downloadFinish(HdcFileData fileData, int result, int type) {
        // There is no id here, so the result is counted but any mRunning entry for this file
        // stays.
        onFinished(null, result);
    }

    @Override
    public void downloadProgress(FileDownloadProgress progress, boolean isFinished) {
        if (progress == null) {
            return;
        }
        mMainHandler.post(() -> {
            // Trace for one id with updates at 10, 50 and then 100: the first adds it, the second
            // leaves the set unchanged, the third removes it, so running goes 1, 1, 0.
            if (isFinished || progress.getProgress() >= PROGRESS_DONE) {
                mRunning.remove(progress.getUniqueId());
            } else {
                mRunning.add(progress.getUniqueId());
            }
            updateStatus();
        });
    }

    private void onFinished(String uniqueId, int result) {
        mMainHandler.post(() -> {
            if (uniqueId != null) {
                mRunning.remove(uniqueId);
            }
            // A result of 0 counts as done; any other value counts as failed.
            if (result == 0) {
                mFinishedCount++;
            } else {
                mFailedCount++;
            }
            updateStatus();
        });
    }

    /**
     * Shows the counts of the files on their way, done and failed.
     */
    void updateStatus() {
        if (mStatusView == null) {
            return;
        }
        // The format arguments are in order: running, done, failed.
        mStatusView.setText(getString(R.string.photoshare_transfer_task_status, mRunning.size(), mFinishedCount,
                mFailedCount));
        GalleryLog.debug(TAG, "running " + mRunning.size() + ", done " + mFinishedCount + ", failed " + mFailedCount);
    }

    int getRunningCount() {
        return mRunning.size();
    }
}
