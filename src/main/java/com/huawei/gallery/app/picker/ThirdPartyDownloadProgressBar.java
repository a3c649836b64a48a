/*
 * Translucent, title-less activity that downloads cloud media items on request from another app
 * and returns readable content URIs for them. onCreate runs init, which reads item paths and a
 * download type from the extras or from the saved state. When the cloud service is bound, onResume
 * or onBindCloudService calls startDownload. The download task reports back to mCallback, which
 * hands a finished download to handleDownLoadResult. That method runs handleDownloadedPath on the
 * one-job limiter, and setResult builds the reply. Each failure path finishes the activity, with
 * result -2, RESULT_CANCELED, or no result set.
 */
package com.huawei.gallery.app.picker;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.ContextedUtils;
import com.android.gallery3d.util.DrmUtils;
import com.android.gallery3d.util.Future;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MeetimeUtils;
import com.android.gallery3d.util.ThreadPool;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.app.materialselect.utils.SelectUtils;
import com.huawei.gallery.permission.PermissionAdapter;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSdkHelper;
import com.huawei.gallery.photoshare.cloudsdk.CloudServiceOnBindListener;
import com.huawei.gallery.photoshare.download.ThirdActivityDownloadTask;
import com.huawei.gallery.photoshare.download.ThirdPartyShareMediaDownloadHelper;
import com.huawei.gallery.util.ProductFeature;
import com.huawei.gallery.util.SafeBundle;
import com.huawei.gallery.util.SafeIntent;
import com.huawei.gallery.util.UIUtils;
import com.huawei.gallery.util.commonutils.BundleUtils;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.gallery.util.logutils.LogUtils;
import com.huawei.photos.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThirdPartyDownloadProgressBar extends AbstractGalleryActivity implements CloudServiceOnBindListener {
    private static final String TAG = LogTags.getAppTag(ThirdPartyDownloadProgressBar.class.getSimpleName());
    private static final String ACTION = "com.huawei.gallery.action.GET_DOWNLOAD_ITEM";
    private static final String KEY_DOWN_LOAD_ITEM_LIST_FROM_THIRD = "download_item_list_from_third";
    private static final String KEY_DOWN_LOAD_TYPE_FROM_THIRD = "download_type_from_third";
    /**
     * Stays null until a download starts; onResume checks it so that later resumes do not start a
     * second download.
     */
    private ThirdActivityDownloadTask mDownLoadTask = null;
    private List<MediaItem> mUnDownloadItemList = new ArrayList<MediaItem>();
    /**
     * -1 means not set; startDownload accepts only 0 and 1.
     */
    private int mDownLoadType = -1;
    Activity mActivity;
    /**
     * Future of the pending result-building job, cancelled before a new one is submitted.
     */
    private Future<?> mHandleTask;
    /**
     * When true, setResult also attaches the per-item JSON list built by MeetimeUtils.
     */
    private boolean mIsFromMeetime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ProductFeature.setDisplaySideMode(this);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        UIUtils.setStatusBarColor(getWindow(), Color.TRANSPARENT);
        mActivity = this;
        // true means finish at once; it stays true unless init accepts the input.
        boolean finishActivityFlag = true;
        if (savedInstanceState != null) {
            // Restored state is parsed with the same keys as the launch extras.
            finishActivityFlag = init(savedInstanceState);
        } else {
            SafeIntent intent = new SafeIntent(getIntent());
            // Any other launch action finishes the activity without a result.
            if (!ACTION.equals(intent.getAction())) {
                finishActivityFlag = true;
            } else {
                Bundle bundle = intent.getExtras();
                finishActivityFlag = init(bundle);
            }
        }
        if (finishActivityFlag) {
            Utils.safeFinishActivity(this);
        }
    }

    /**
     * Returns true when the activity should finish: the bundle is invalid, the type is -1, the
     * list is null or empty, or the application is not a GalleryApp.
     */
    private boolean init(Bundle bundle) {
        if (!BundleUtils.isValid(bundle)) {
            return true;
        }
        SafeBundle safeBundle = new SafeBundle(bundle);
        List<String> list = safeBundle.getStringArrayList(KEY_DOWN_LOAD_ITEM_LIST_FROM_THIRD);
        int downLoadType = safeBundle.getInt(KEY_DOWN_LOAD_TYPE_FROM_THIRD, -1);
        mIsFromMeetime = safeBundle.getBoolean("view_from_meetime", false);
        if (downLoadType == -1
                || list == null || list.isEmpty()) {
            GalleryLog.error(TAG, "wrong param from third");
            return true;
        }
        List<MediaItem> mediaItemList = new ArrayList<MediaItem>();
        Context applicationContext = mActivity.getApplicationContext();
        if (!(applicationContext instanceof GalleryApp)) {
            return true;
        }
        DataManager dataManager = ((GalleryApp) applicationContext).getDataManager();
        // Paths that do not resolve to a MediaItem are skipped silently. If every path is skipped,
        // init still returns false, and the empty list later makes startDownload return false, so
        // needFinishActivity finishes the activity.
        for (String itemId : list) {
            MediaObject mediaObject = dataManager.getMediaObject(itemId)
                    .orElse(null);
            if (!(mediaObject instanceof MediaItem)) {
                continue;
            }
            MediaItem mediaItem = (MediaItem) mediaObject;
            mediaItemList.add(mediaItem);
        }
        mUnDownloadItemList = mediaItemList;
        mDownLoadType = downLoadType;
        return false;
    }

    /**
     * Returns true only when a download task has started. A false return makes the caller finish
     * the activity through needFinishActivity.
     */
    private boolean startDownload(List<MediaItem> undownloadItemList, int downLoadType) {
        if (undownloadItemList == null) {
            GalleryLog.debug(TAG, "undownloadItemList is null");
            return false;
        }
        if (mActivity == null) {
            GalleryLog.debug(TAG, "start videoEdit activity fail");
            return false;
        }
        if (undownloadItemList.size() == 0) {
            return false;
        }
        GalleryLog.debug(TAG, "undownloadItemList size " + undownloadItemList.size());

        int downloadSubType;
        // Maps the caller's type to the helper's subtype: type 1 gives subtype 2 and type 0 gives
        // subtype 3. Any other type starts nothing.
        if (downLoadType == 1) {
            downloadSubType = 2;
        } else if (downLoadType == 0) {
            downloadSubType = 3;
        } else {
            // wrong processing
            return false;
        }
        ThirdPartyShareMediaDownloadHelper downloadHelper = new ThirdPartyShareMediaDownloadHelper(mActivity,
                downLoadType, downloadSubType);
        // The task reports its outcome to mCallback with the items, a map from file id to local
        // path, and a result code.
        mDownLoadTask = new ThirdActivityDownloadTask(mActivity, undownloadItemList, downloadHelper, mCallback);
        mDownLoadTask.start();
        return true;
    }

    /**
     * Checks run in order. A null map gives result -2. Code -2 shows a failure toast and gives -2.
     * Code 0 gives RESULT_CANCELED. Any other code with a map goes on to build URIs.
     */
    private ThirdActivityDownloadTask.ThirdActivityDownloadTaskCallBack mCallback =
            (list, map, resultCode) -> {
        if (map == null) {
            GalleryLog.error(TAG, "downloadedFileMap is null.");
            if (mActivity != null) {
                mActivity.setResult(-2);
            }
            Utils.safeFinishActivity(mActivity);
            return;
        }
        if (resultCode == -2) {
            ContextedUtils.showToastQuickly(mActivity, R.string.photoshare_download_fail_tips,
                    Toast.LENGTH_SHORT);
            if (mActivity != null) {
                mActivity.setResult(-2);
            }
            Utils.safeFinishActivity(mActivity);
            return;
        }
        if (resultCode == 0) {
            if (mActivity != null) {
                mActivity.setResult(Activity.RESULT_CANCELED);
            }
            Utils.safeFinishActivity(mActivity);
            return;
        }
        handleDownLoadResult(map, list);
    };

    private void handleDownLoadResult(final Map<String, String> map, final List<MediaItem> list) {
        // Cancels the previous result job so that only the latest download's result is delivered.
        if (mHandleTask != null) {
            mHandleTask.cancel();
        }
        Activity activity = mActivity;
        if (!(activity instanceof AbstractGalleryActivity)) {
            return;
        }
        mHandleTask = ((AbstractGalleryActivity) activity).getOneJobLimiter()
                .submit(new BaseJob<ArrayList<Uri>>() {
            @Override
            public ArrayList<Uri> run(ThreadPool.JobContext jc) {
                // A cancelled job yields an empty list instead of processing the files.
                return (jc != null && !jc.isCancelled())
                        ? handleDownloadedPath(mActivity, list, map, jc) : new ArrayList<Uri>(0);
            }

            @Override
            public String workContent() {
                return "downloadFinish";
            }
        }, future -> {
            // A null or cancelled future finishes with result -2. Otherwise the URIs are passed to
            // setResult on the limiter's callback.
            if (future == null || future.isCancelled()) {
                GalleryLog.debug(TAG, "onDownloadFinished : future = " + future);
                if (mActivity != null) {
                    mActivity.setResult(-2);
                }
                Utils.safeFinishActivity(mActivity);
                return;
            }
            setResult(future.get(), list, map);
        });
    }

    /**
     * set intent and set downloaded paths into intent
     *
     * @param downloadedPathList downloaded path list
     */
    private void setResult(ArrayList<Uri> downloadedPathList, List<MediaItem> mediaItemList,
                           Map<String, String> uriPathMap) {
        // On Android R and above, without read-storage permission the caller gets RESULT_CANCELED
        // instead of URIs.
        if (GalleryUtils.IS_R_VERSION_AND_ABOVE
                && !PermissionAdapter.hasPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            GalleryLog.error(TAG, "no read external permission");
            if (mActivity != null) {
                mActivity.setResult(RESULT_CANCELED);
            }
            Utils.safeFinishActivity(mActivity);
            return;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("select-item-list", downloadedPathList);
        // The URIs also go into the intent's ClipData, so the receiver can be granted access to
        // them.
        SelectUtils.setClipDataForReturn(intent, bundle);
        intent.putExtras(bundle);
        if (mIsFromMeetime) {
            intent.putStringArrayListExtra("selected-media-item-info",
                    MeetimeUtils.getJsonList(downloadedPathList, mediaItemList, uriPathMap));
        }
        // RESULT_OK is sent even when the URI list is empty, for example when every item was
        // skipped in handleDownloadedPath.
        mActivity.setResult(Activity.RESULT_OK, intent);
        Utils.safeFinishActivity(mActivity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds one content URI per item that has a downloaded file, in list order. Items are skipped
     * when DRM blocks their content, they have no file id, or the id is missing from the map. For
     * example, three items whose second id is not in the map give two URIs. A cancellation seen
     * between items discards the partial list and returns an empty one.
     */
    final ArrayList<Uri> handleDownloadedPath(Context context, List<MediaItem> mediaItemList,
                                              Map<String, String> downloadedFileMap, ThreadPool.JobContext jc) {
        if (context == null || ListUtil.isEmpty(mediaItemList)) {
            GalleryLog.debug(TAG, "handleDownloadedPath : mediaItemList = "
                    + mediaItemList + " or context is null");
            return new ArrayList<Uri>(0);
        }
        if (downloadedFileMap == null || downloadedFileMap.isEmpty()) {
            GalleryLog.debug(TAG, "handleDownloadedPath : downloadedFileMap = " + downloadedFileMap);
            downloadedFileMap = new HashMap<String, String>(0);
        } else {
            // The map is copied into a local HashMap, and the loop reads only the copy.
            downloadedFileMap = new HashMap<String, String>(downloadedFileMap);
        }
        ArrayList<Uri> downloadedPaths = new ArrayList<Uri>(mediaItemList.size());
        GalleryLog.debug(TAG, "downloadedFileMap size " + downloadedFileMap.size());
        int size = mediaItemList.size();
        for (int i = 0; i < size; ++i) {
            if (jc != null && jc.isCancelled()) {
                GalleryLog.debug(TAG, "handleDownloadedPath : jc is canceled");
                return new ArrayList<Uri>(0);
            }
            MediaItem item = mediaItemList.get(i);
            if (!DrmUtils.canBeGotContent(item)) {
                continue;
            }
            String fileId = null;
            // The unique id takes precedence over the file id when it is non-empty, and it must
            // match the key the download task used in the map.
            if (item.getFileInfo() != null) {
                if (TextUtils.isEmpty(item.getFileInfo().getUniqueId())) {
                    fileId = item.getFileInfo().getFileId();
                } else {
                    fileId = item.getFileInfo().getUniqueId();
                }
            }
            if (TextUtils.isEmpty(fileId) || !downloadedFileMap.containsKey(fileId)) {
                GalleryLog.error(TAG, "invalid item");
                continue;
            }
            String filePath = downloadedFileMap.get(fileId);
            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                // FileProvider throws IllegalArgumentException for a file outside the paths
                // configured for this authority.
                Uri uri = FileProvider.getUriForFile(context, "com.android.gallery3d.provider", file);
                // Read access to each URI is granted to the named package in addition to the
                // ClipData grant.
                context.grantUriPermission("com.huawei.android.internal.app", uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
                downloadedPaths.add(uri);
                GalleryLog.debug(TAG, "add downloaded file " + LogUtils.garbleFilePath(filePath));
            }
        }
        return downloadedPaths;
    }

    @Override
    public void onResume() {
        // If the service is not bound yet, the listener waits for onBindCloudService. If it is
        // bound, the download starts here, once only, because mDownLoadTask is then set.
        if (!CloudAlbumSdkHelper.isServiceBind()) {
            CloudAlbumSdkHelper.registerServiceBindListener(this);
        } else if (mDownLoadTask == null) {
            boolean flag = startDownload(mUnDownloadItemList, mDownLoadType);
            needFinishActivity(flag);
        }
        super.onResume();
    }

    /**
     * Finishes only when the download failed to start, posting the finish through runOnUiThread so
     * it runs on the UI thread whichever thread calls this.
     */
    private void needFinishActivity(boolean startDownload) {
        // The local variable shadows the field, so the Runnable finishes the activity captured at
        // this point.
        final Activity mActivity = this.mActivity;
        if (startDownload || mActivity == null) {
            return;
        }
        GalleryLog.error(TAG, "onBindCloudService startDownload fail");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.safeFinishActivity(mActivity);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering on pause keeps a bind event from starting a download while the activity is
        // in the background; onResume registers again if needed.
        CloudAlbumSdkHelper.unRegisterServiceBindListener(this);
    }

    @Override
    public void onBindCloudService() {
        boolean startDownload = startDownload(mUnDownloadItemList, mDownLoadType);
        // The listener is removed after the first bind event, so later bind events do not start
        // another download.
        CloudAlbumSdkHelper.unRegisterServiceBindListener(this);
        needFinishActivity(startDownload);
    }
}
