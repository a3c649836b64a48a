/*
 * Holds the latest download progress per file in a lazily created, process-wide singleton. It uses
 * two concurrent maps: one keyed by unique id, and one keyed by file id for reports whose unique
 * id is empty. The public addProgressMedia routes each report to the right map, the getters return
 * 0 for empty or unknown keys, and callers remove entries when they are done. A separate photo
 * page progress is stored only while the photo page flag is set, and it is reset to 0 when the
 * flag is cleared.
 */
package com.huawei.gallery.photoshare.download;

import android.text.TextUtils;

import com.android.gallery3d.util.LogTags;
import com.huawei.android.hicloud.album.service.vo.FileDownloadProgress;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadProgress {
    private static final MyPrinter LOG = new MyPrinter(
            LogTags.getCloudDownloadListTag("DownloadProgress"));

    /**
     * Progress per unique id, narrowed from long to int on insert.
     */
    private Map<String, Integer> mProgressMap = new ConcurrentHashMap<String, Integer>();
    private Map<String, Integer> mProgressShareMap = new ConcurrentHashMap<String, Integer>();

    // for photoPage
    private boolean mIsPhotoPage = false;
    private int mPhotoPageProgress = 0;

    /**
     * The check is size greater than 32, so a map can reach 33 entries; after that every put is
     * skipped, including updates to keys already present.
     */
    private static final int MAX_MAP_SIZE = 32;

    public static DownloadProgress getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final DownloadProgress INSTANCE = new DownloadProgress();
    }

    private void addProgressMedia(String unique, long progress) {
        if (mProgressMap.size() > MAX_MAP_SIZE) {
            LOG.e("mProgressMap.size exceed,return.");
            return;
        }
        mProgressMap.put(unique, (int) progress);
    }

    public void addProgressMedia(FileDownloadProgress fileDownloadProgress) {
        if (fileDownloadProgress == null) {
            LOG.e("in addProgressMedia : progress is null");
            return;
        }
        if (!TextUtils.isEmpty(fileDownloadProgress.getUniqueId())) {
            addProgressMedia(fileDownloadProgress.getUniqueId(), fileDownloadProgress.getProgress());
        } else {
            addProgressShareMedia(fileDownloadProgress.getFileId(),
                    fileDownloadProgress.getProgress());
        }
    }

    public void removeProgressMedia(String unique) {
        mProgressMap.remove(unique);
    }

    public int getProgressMedia(String unique) {
        if (TextUtils.isEmpty(unique)) {
            return 0;
        }
        // A missing key reads as 0, the same as no progress.
        return mProgressMap.containsKey(unique) ? mProgressMap.get(unique) : 0;
    }

    private void addProgressShareMedia(String unique, long progress) {
        if (mProgressShareMap.size() > MAX_MAP_SIZE) {
            LOG.e("mProgressMap.size exceed,return.");
            return;
        }
        mProgressShareMap.put(unique, (int) progress);
    }

    public void removeProgressShareMedia(String unique) {
        mProgressShareMap.remove(unique);
    }

    public int getProgressShareMedia(String unique) {
        if (TextUtils.isEmpty(unique)) {
            return 0;
        }
        return mProgressShareMap.containsKey(unique) ? mProgressShareMap.get(unique) : 0;
    }

    public void setIsPhotoPage(boolean isPhotoPage) {
        mIsPhotoPage = isPhotoPage;
        if (!isPhotoPage) {
            mPhotoPageProgress = 0;
        }
    }

    public void setPhotoPageProgress(int progress) {
        // Updates arriving while the photo page flag is off are dropped, so the stored value stays
        // 0 until the flag is set again.
        if (!mIsPhotoPage) {
            return;
        }
        mPhotoPageProgress = progress;
    }

    public int getPhotoPageProgress() {
        return mPhotoPageProgress;
    }
}
