/*
 * Schedules cloud-album thumbnail and large-thumbnail (LCD) downloads on one background handler
 * thread, so every pass runs serially there. Public static methods only post messages; the handler
 * runs a general pass, delegates share and avatar work to ShareThumbDownloadHelper, or tears down
 * SDK tasks. A general pass queries gallery_media for cloud rows missing a local thumb, filters
 * them, and submits one batch to CloudAlbumSdkHelper; LCD files are requested only when no thumb
 * batch was submitted. sIsDownLoading blocks new general passes until a completion message, sent
 * by onDownloadGeneralFilesComplete or by a 15-minute delayed watchdog, clears it and queues the
 * next pass.
 */
package com.huawei.gallery.photoshare.cloudsdk;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.image.GalleryImage;
import com.android.gallery3d.data.video.GalleryVideo;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.GalleryMediaUtils;
import com.huawei.gallery.phonestatus.PhoneState;
import com.huawei.gallery.photoshare.kvdb.KvUtils;
import com.huawei.gallery.photoshare.powercontroll.GallerySyncLoadPolicy;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.powerthermalkit.DownloadPowerControl;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.ArrayList;
import java.util.List;

public class ThumbDownloadHelper {
    /**
     * Shared with other classes in this package, since it is package-private.
     */
    static final MyPrinter LOG = new MyPrinter(LogTags.getCloudDownloadTag("PhotoThumbDownloadHelper"));
    /**
     * Selects rows that exist in the cloud, meaning both uniqueId and albumId are non-null and
     * non-empty.
     */
    private static final String CLOUD_MEDIA_CLAUSE = "("
            + "uniqueId is not NULL AND uniqueId != ''"
            + " AND albumId is not NULL AND albumId != ''"
            + ")";
    /**
     * Keeps only rows with no linked local media, so LCD files are fetched just for cloud-only
     * items.
     */
    private static final String LOCAL_EXISTS_EXCLUDE = "local_media_id = -1";
    private static final String THUMB_EMPTY_CLAUSE = "(localThumbPath is NULL OR "
            + "localThumbPath = ''"
            + ")";
    private static final String LCD_EMPTY_CLAUSE = "(localBigThumbPath is NULL OR "
            + "localBigThumbPath = ''"
            + ")";

    /**
     * Used as the LIMIT of each candidate query and, in handleDownloadFile, as the test for
     * whether a full batch came back.
     */
    public static final int DEFAULT_DOWN_BATCH = 200;
    public static final int DEFAULT_LCD_NUM = 2000;
    public static final String ORDER_BY_BATCH = "batchId ASC, createTime DESC";
    public static final String ORDER_BY_LAST_UPDATE_PIC_TIME_DECREASE = "lastUpdatePicTime DESC";
    private static final String ORDER_BY_SHOW_DATETAKEN_DECREASE = "showDateToken DESC";
    /**
     * Twenty seconds, the single wait applied when the device is too hot.
     */
    private static final long SLEEP_TIME = 20 * 1000;

    private static final int MSG_START_DOWNLOAD_GENERAL = 1000;
    protected static final int MSG_START_DOWNLOAD_SHARE = 1001;
    private static final int MSG_DOWNLOAD_AVATAR = 1006;
    private static final int MSG_DOWNLOAD_GENERAL_DOWNLOAD_COMPLETE = 1007;
    private static final int MSG_DESTROY_ALL_TASK = 1008;
    /**
     * Fifteen-minute watchdog: if no completion is reported for a batch, the delayed completion
     * message clears the busy flag anyway.
     */
    private static final long MAX_DOWNLOAD_TIME = 15 * 60 * 1000L;
    private static final int MSG_DESTROY_SHARE_TASK = 1009;
    /**
     * True while a submitted batch is outstanding; read and written on the job thread by the
     * handler and the download methods.
     */
    static boolean sIsDownLoading = false;
    /**
     * Started in the static initializer below, so its looper exists before the handler is built.
     */
    private static HandlerThread sJobThread = new HandlerThread("thumb-job-thread");

    static Handler sDownloadHandler;
    /**
     * Set only through updateDownloadThumbOrLcdLastTime, which the LCD pass calls once it has
     * candidates.
     */
    private static long mDownloadThumbOrLcdLastTime = 0;

    private ThumbDownloadHelper() { }

    static {
        // getLooper returns null for a thread that was never started, so the start must come
        // first.
        sJobThread.start();
        sDownloadHandler = new Handler(sJobThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message == null) {
                    return;
                }
                switch (message.what) {
                    case MSG_START_DOWNLOAD_GENERAL:
                        // A start that arrives while a batch is outstanding is dropped, not
                        // requeued; the next pass comes from the completion message.
                        if (!sIsDownLoading) {
                            downloadGeneralThumb();
                        } else {
                            LOG.i("download general thumb pending");
                        }
                        break;

                    case MSG_START_DOWNLOAD_SHARE:
                        ShareThumbDownloadHelper.getsInstance().startDownloadShareThumb(sDownloadHandler);
                        break;

                    case MSG_DOWNLOAD_GENERAL_DOWNLOAD_COMPLETE:
                        // Clears the busy flag and queues a fresh pass, then drops any other
                        // completion still pending, such as the delayed watchdog, so one batch
                        // does not trigger two follow-up passes.
                        sIsDownLoading = false;
                        sDownloadHandler.sendEmptyMessage(MSG_START_DOWNLOAD_GENERAL);
                        sDownloadHandler.removeMessages(MSG_DOWNLOAD_GENERAL_DOWNLOAD_COMPLETE);
                        break;

                    case MSG_DOWNLOAD_AVATAR:
                        ShareThumbDownloadHelper.getsInstance().startDownloadReceiverAvatar();
                        break;

                    case MSG_DESTROY_ALL_TASK:
                        CloudAlbumSdkHelper.destroyGeneralTasks(3, 7);
                        CloudAlbumSdkHelper.destroyShareTasks(3, 7);
                        sIsDownLoading = false;
                        // Removes every queued message, including pending starts and the watchdog;
                        // nothing restarts until a public start method is called again.
                        sDownloadHandler.removeCallbacksAndMessages(null);
                        break;

                    case MSG_DESTROY_SHARE_TASK:
                        CloudAlbumSdkHelper.destroyShareTasks(3, 7);
                        break;

                    default:
                        break;
                }
            }
        };
    }

    /**
     * Each public method here only posts a message, so the actual work always runs on the job
     * thread in arrival order.
     */
    public static void startDownloadGeneral() {
        sDownloadHandler.sendEmptyMessage(MSG_START_DOWNLOAD_GENERAL);
    }

    public static void destroyAllTask() {
        sDownloadHandler.sendEmptyMessage(MSG_DESTROY_ALL_TASK);
    }

    public static void destroyShareTask() {
        sDownloadHandler.sendEmptyMessage(MSG_DESTROY_SHARE_TASK);
    }

    public static void startDownloadShare() {
        sDownloadHandler.sendEmptyMessage(MSG_START_DOWNLOAD_SHARE);
    }

    public static void startDownloadAvatar() {
        sDownloadHandler.sendEmptyMessage(MSG_DOWNLOAD_AVATAR);
    }

    /**
     * Handled the same way as the watchdog timeout: the flag is cleared and another general pass
     * is queued.
     */
    public static void onDownloadGeneralFilesComplete() {
        sDownloadHandler.sendEmptyMessage(MSG_DOWNLOAD_GENERAL_DOWNLOAD_COMPLETE);
    }

    /**
     * Runs on the job thread. Sync flag 8 stays set when a download was submitted and is cleared
     * when neither the thumb nor the LCD step started one.
     */
    static void downloadGeneralThumb() {
        if (!GallerySyncLoadPolicy.getInstance().isMatchCloudSyncCondition("downloadGeneralThumbService")) {
            LOG.i("skip download thumb by not matching sync condition");
            return;
        }
        CloudSyncState.setCloudSyncFlag(8);
        boolean ret = false;
        // The call sits before "|| ret" so it always runs; the next line short-circuits instead,
        // so the LCD step is skipped whenever this returns true.
        ret = startDownloadGeneralAlbumThumb() || ret;
        // LCD download only starts when no thumb download was started
        ret = ret || startDownloadGeneralAlbumLcdThumb();
        if (!ret) {
            CloudSyncState.clearCloudSyncFlag(8);
        }
    }

    public static void onDownloadShareDone() {
        startDownloadShare();
    }

    /**
     * Returns true when a thumb batch was submitted, or when handleDownloadFile reports that a
     * full batch may still remain; every early exit ends the power operation and returns false.
     */
    private static boolean startDownloadGeneralAlbumThumb() {
        LOG.i("startDownloadGeneralAlbumThumb");
        if ((CloudSyncState.getSyncStrategyState() & 0x100) != 0) {
            // Applied only when bit 0x100 of the sync strategy state is set. With a limit of 1000
            // and 40 of the newest 1000 still empty, the count is 960, so download continues; it
            // stops only when none of them are empty.
            int hasAlreadyDownload = queryAlreadyHaveThumbCountFromLatest(2);
            if (hasAlreadyDownload >= CloudSyncPowerSavingUtils.getLimitAllowSyncThumbCount()) {
                LOG.i("thumb download over limit, stop download");
                DownloadPowerControl.getInstance().endOperation();
                return false;
            }
        }
        if (CloudSyncErrorManager.getInstance().isDownloadThumbFailCountOverLimit(2)) {
            LOG.i("thumb download failed count over limit, stop download...");
            DownloadPowerControl.getInstance().endOperation();
            return false;
        }
        // May block the job thread for twenty seconds before querying.
        sleepForHighTemperature("general", 2);
        // Items whose earlier thumb download failed are excluded by embedding the failure list
        // from CloudSyncErrorManager in a NOT IN clause.
        String thumbBaseClause = THUMB_EMPTY_CLAUSE + " AND " + CLOUD_MEDIA_CLAUSE
                + " AND uniqueId"
                + " NOT IN (" + CloudSyncErrorManager.getInstance().getDownloadThumbFailString() + ")";
        // Non-recycled rows come first, newest showDateToken first.
        String thumbDownloadClause = thumbBaseClause + " AND (recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)";

            List<GalleryMedia> unDownloadMedias = GalleryMediaUtils.query(thumbDownloadClause, null,
                    ORDER_BY_SHOW_DATETAKEN_DECREASE, DEFAULT_DOWN_BATCH);
            LOG.i("tobe download normal album thumb count: " + unDownloadMedias.size());
            // Recycled rows with flag 2, -1 or 1 are tried only when no normal row is left, newest
            // recycledTime first; flags -2 and -4 are never picked.
            if (unDownloadMedias.size() <= 0) {
                thumbDownloadClause = thumbBaseClause + " AND recycleFlag IN (2, -1, 1)";

                    unDownloadMedias = GalleryMediaUtils.query(thumbDownloadClause, null, "recycledTime"
                            + " DESC ", DEFAULT_DOWN_BATCH);
                    LOG.i("tobe download recycle album thumb count: " + unDownloadMedias.size());
                }

            // Drops rows whose media item already has valid key-value data.
            List<GalleryMedia> canDownloadThumb = generateGalleryMediaDownloadList(unDownloadMedias);
            if (canDownloadThumb.size() <= 0) {
                LOG.i("no thumb to download");
                DownloadPowerControl.getInstance().endOperation();
                return false;
            }
            // Starts a power-controlled operation when none is running, otherwise lets the
            // controller check the running one.
            if (!DownloadPowerControl.getInstance().isDoing()) {
                DownloadPowerControl.getInstance().beginOperation();
            }else {
                DownloadPowerControl.getInstance().checkIfNeedPowerUsing();
            }
            return handleDownloadFile(canDownloadThumb);
    }

    /**
     * The file list can be smaller than the input because generateFileList skips rows. When it is
     * empty, a new pass is queued without setting the busy flag, and the result is true only for a
     * full batch: 200 rows give true, so LCD waits, while 150 give false and LCD is tried in the
     * same pass.
     */
    private static boolean handleDownloadFile(List<GalleryMedia> unDownloadMedias) {
        if(unDownloadMedias == null){
            return false;
        }
        List<FileData> fileList = generateFileList(unDownloadMedias, false, 2);
        LOG.i("download general thumb size=" + fileList.size());
        if (fileList.size() <= 0) {
            sDownloadHandler.sendEmptyMessage(MSG_START_DOWNLOAD_GENERAL);
            DownloadPowerControl.getInstance().endOperation();
            return unDownloadMedias.size() == DEFAULT_DOWN_BATCH;
        }
        // Mobile data use is allowed only for small thumbnails; the LCD request below always
        // passes false.
        boolean isSupportTranfer = CloudStateUtils.isSupportMobileDataSync();
        int downloadMode = 2;
        int downloadType = 2;
        CloudAlbumSdkHelper.DownloadFileExpandInfo expandInfo = new CloudAlbumSdkHelper.DownloadFileExpandInfo(
                downloadType, downloadMode, isSupportTranfer, false, CloudAlbumSdkCallbackUtils.getGeneralSession());
        CloudAlbumSdkHelper.downloadFiles(fileList, expandInfo);
        // Drops the previous watchdog before setting the busy flag and arming a new one, so only
        // one timeout is pending per batch.
        sDownloadHandler.removeMessages(MSG_DOWNLOAD_GENERAL_DOWNLOAD_COMPLETE);
        sIsDownLoading = true;
        sDownloadHandler.sendEmptyMessageDelayed(MSG_DOWNLOAD_GENERAL_DOWNLOAD_COMPLETE, MAX_DOWNLOAD_TIME);
        // True whenever a batch was submitted, so the LCD download waits for a later pass.
        return true;
    }

    /**
     * Same flow as the thumb step, but it refuses to run at all while bit 0x100 is set, has no
     * recycle-bin fallback, and applies its count cap every time.
     */
    private static boolean startDownloadGeneralAlbumLcdThumb() {
        LOG.i("startDownloadGeneralAlbumLcdThumb");
        if ((CloudSyncState.getSyncStrategyState() & 0x100) != 0) {
            LOG.i("not charging, no lcd download");
            DownloadPowerControl.getInstance().endOperation();
            return false;
        }
        int hasAlreadyDownload = queryAlreadyHaveThumbCountFromLatest(1);
        if (hasAlreadyDownload >= CloudSyncPowerSavingUtils.getLimitAllowSyncLcdCount()) {
            LOG.i("lcd download over limit, stop download");
            DownloadPowerControl.getInstance().endOperation();
            return false;
        }
        if (CloudSyncErrorManager.getInstance().isDownloadThumbFailCountOverLimit(1)) {
            LOG.i("lcd download failed count over limit, stop download...");
            DownloadPowerControl.getInstance().endOperation();
            return false;
        }
        // Unlike the thumb query, this one also requires that no local media is linked to the row.
        String lcdDownloadClause = LOCAL_EXISTS_EXCLUDE
                + " AND " + LCD_EMPTY_CLAUSE
                + " AND " + CLOUD_MEDIA_CLAUSE
                + " AND uniqueId"
                + " NOT IN (" + CloudSyncErrorManager.getInstance().getDownloadLCDFailString() + ")";
        lcdDownloadClause = lcdDownloadClause + " AND (recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)";
        List<GalleryMedia> unDownloadMedias = GalleryMediaUtils.query(lcdDownloadClause, null,
                ORDER_BY_SHOW_DATETAKEN_DECREASE, DEFAULT_DOWN_BATCH);
        LOG.i("tobe download normal album lcd count: " + unDownloadMedias.size());

        List<GalleryMedia> canDownloadLCD = generateGalleryMediaDownloadList(unDownloadMedias);
        if (canDownloadLCD.size() <= 0) {
            LOG.i("no lcd thumb to download");
            DownloadPowerControl.getInstance().endOperation();
            return false;
        }
        // Recorded as soon as candidates exist, even if the file list below turns out empty.
        updateDownloadThumbOrLcdLastTime();
        List<FileData> fileList = generateFileList(canDownloadLCD, true, 1);
        LOG.i("download general lcd thumb size=" + fileList.size());
        // Returns true here, unlike handleDownloadFile, so an empty list still counts as work
        // started and keeps the sync flag set.
        if (fileList.size() <= 0) {
            sDownloadHandler.sendEmptyMessage(MSG_START_DOWNLOAD_GENERAL);
            DownloadPowerControl.getInstance().endOperation();
            return true;
        }

        int downloadMode = 2;
        int downloadType = 1;
        CloudAlbumSdkHelper.DownloadFileExpandInfo expandInfo = new CloudAlbumSdkHelper.DownloadFileExpandInfo(
                downloadType, downloadMode, false, false, CloudAlbumSdkCallbackUtils.getGeneralSession());
        CloudAlbumSdkHelper.downloadFiles(fileList, expandInfo);
        sDownloadHandler.removeMessages(MSG_DOWNLOAD_GENERAL_DOWNLOAD_COMPLETE);
        sIsDownLoading = true;
        sDownloadHandler.sendEmptyMessageDelayed(MSG_DOWNLOAD_GENERAL_DOWNLOAD_COMPLETE, MAX_DOWNLOAD_TIME);
        return true;
    }

    /**
     * For each row, builds a data-manager path from its _id under the video root (media type 4) or
     * the image root. A row is kept unless it resolves to a MediaItem with valid key-value data,
     * so rows that cannot be resolved are kept.
     */
    private static List<GalleryMedia> generateGalleryMediaDownloadList(List<GalleryMedia> unDownloadMedias) {
        List<GalleryMedia> canDownloadList = new ArrayList<>();
        for (GalleryMedia galleryMedia : unDownloadMedias) {
            int id = galleryMedia.getValues().getAsInteger("_id");
            boolean isVideo = galleryMedia.getMediaType() == 4;
            Path p;
            if (isVideo) {
                p = GalleryVideo.VIDEO_PATH.getChild(id);
            } else {
                p = GalleryImage.IMAGE_PATH.getChild(id);
            }
            MediaObject mediaItem = null;
            // The lookup runs only when the application context is a GalleryApp; otherwise
            // mediaItem stays null and the row is kept.
            Context context = GalleryUtils.getContext().getApplicationContext();
            if (context instanceof GalleryApp) {
                mediaItem = ((GalleryApp) context).getDataManager().getMediaObject(p).orElse(null);
            }
            if (mediaItem instanceof MediaItem) {
                if (KvUtils.hasValidData((MediaItem) mediaItem)) {
                    continue;
                }
            }
            canDownloadList.add(galleryMedia);
        }
        return canDownloadList;
    }

    /**
     * Converts rows to SDK file records. In LCD mode, rows that already have a big thumbnail path
     * are skipped, as are rows for which updateDownloadPath returns true when given the requested
     * type and the row's own thumbType.
     */
    private static List<FileData> generateFileList(List<GalleryMedia> unDownloadMedias, boolean lcdOnly, int thumbType) {
        List<FileData> fileList = new ArrayList<FileData>();
        for (GalleryMedia galleryMedia : unDownloadMedias) {
            ContentValues cv = galleryMedia.getValues();
            if (lcdOnly) {
                String path = cv.getAsString("localBigThumbPath");
                if (!TextUtils.isEmpty(path)) {
                    continue;
                }
            }
            FileData fileInfo = CloudDataConverter.getFileInfo(cv);
            if (CloudAlbumSdkUtils.updateDownloadPath(fileInfo, thumbType,
                    cv.getAsInteger("thumbType"))) {
                continue;
            }
            fileList.add(fileInfo);
        }
        return fileList;
    }

    /**
     * Type 1 checks the LCD column, limit and failure list; any other value checks the
     * small-thumbnail ones. Returns the limit minus the rows among the newest limit items that
     * still lack that file.
     */
    private static int queryAlreadyHaveThumbCountFromLatest(int thumbType) {
        int queryNums = 0;
        String columnName;
        String allFailString;
        if (thumbType == 1) {
            queryNums = CloudSyncPowerSavingUtils.getLimitAllowSyncLcdCount();
            allFailString = CloudSyncErrorManager.getInstance().getDownloadLCDFailString();
            columnName = "localBigThumbPath";
        } else {
            queryNums = CloudSyncPowerSavingUtils.getLimitAllowSyncThumbCount();
            allFailString = CloudSyncErrorManager.getInstance().getDownloadThumbFailString();
            columnName = "localThumbPath";
        }
        // Restricts the count to the newest non-recycled rows, taking up to the current limit of
        // them by showDateToken.
        String subClause = "_id IN (SELECT _id FROM gallery_media"
                + " WHERE (recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)"
                + " ORDER BY showDateToken DESC LIMIT " + queryNums + ")";
        String topNEmptyLCD = LOCAL_EXISTS_EXCLUDE
                + " AND " + PhotoShareUtils.SYNCED_ITEM_CLAUSE
                + " AND (" + columnName + " is NULL OR " + columnName + "='')"
                + " AND " + subClause + " AND uniqueId NOT IN (" + allFailString + ")";
        int curSyncLimit = queryNums;
        int localCount = GalleryMediaUtils.queryMediaCount(topNEmptyLCD);
        // With a limit of 1000 and 120 matching empty rows, this returns 880; it reaches the limit
        // only when no row matches.
        return curSyncLimit - localCount;
    }

    /**
     * Checks the temperature once and, if it is not OK, waits twenty seconds on the calling thread
     * without checking again; an interrupt only ends the wait early and is logged.
     */
    protected static void sleepForHighTemperature(String taskType, int thumbType) {
        Context context = GalleryUtils.getContext();
        if (!PhoneState.isTemperatureOk(context, true)) {
            try {
                Thread.sleep(SLEEP_TIME);
                LOG.i("temperature high, sleep 20s to download " + taskType + (thumbType == 1 ? " LCD" : " Thumb"));
            } catch (InterruptedException e) {
                LOG.e("thumb download sleep exception");
            }
        }
    }

    /**
     * Public, so code outside this class can also set the timestamp that
     * getDownloadThumbOrLcdLastTime reads.
     */
    public static void updateDownloadThumbOrLcdLastTime() {
        mDownloadThumbOrLcdLastTime = System.currentTimeMillis();
    }

    public static long getDownloadThumbOrLcdLastTime(){
        return mDownloadThumbOrLcdLastTime;
    }
}
