/*
 * Pairs an optional cloud record with an optional HDC record for one file and decides which one is
 * usable. The cloud record counts when it has a non-empty unique id, the HDC record when its
 * unique id is positive. packet uses that test to split a list of adapters into separate cloud and
 * HDC lists.
 */
package com.huawei.gallery.data;

import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.nemo.sdk.vo.HdcFileData;

import java.util.List;

public class FileDataAdapter {
    private static final String TAG = LogTags.getAppTag(FileDataAdapter.class.getSimpleName());

    private FileData cloudFileData;
    private HdcFileData hdcFileData;

    public FileDataAdapter(FileData cloudFileData, HdcFileData hdcFilaData) {
        this.cloudFileData = cloudFileData;
        this.hdcFileData = hdcFilaData;
    }

    public FileData getCloudFileData() {
        return cloudFileData;
    }

    public HdcFileData getHdcFileData() {
        return hdcFileData;
    }

    public boolean useCloud() {
        return cloudFileData != null && !TextUtils.isEmpty(cloudFileData.getUniqueId());
    }

    public boolean useHdc() {
        return hdcFileData != null && hdcFileData.getUniqueId() > 0;
    }

    /**
     * Appends to the caller's lists and does nothing if any list is null. Cloud wins when both
     * qualify. With isCloudOnly every adapter's cloud record is added, even a null one, and
     * adapters that fit neither source are only logged.
     */
    public static void packet(List<FileDataAdapter> adapterList, List<FileData> cloudDatas,
            List<HdcFileData> hdcDatas, boolean isCloudOnly) {
        if (adapterList == null || cloudDatas == null || hdcDatas == null) {
            return;
        }
        for (FileDataAdapter fileDataAdapter : adapterList) {
            if (fileDataAdapter.useCloud() || isCloudOnly) {
                cloudDatas.add(fileDataAdapter.getCloudFileData());
            } else if (fileDataAdapter.useHdc()) {
                hdcDatas.add(fileDataAdapter.getHdcFileData());
            } else {
                GalleryLog.i(TAG, "invalid file data");
            }
         }
    }

    /**
     * -1 here, and an empty album id below, stand for a missing cloud record; the HDC record is
     * not consulted.
     */
    public int getFileType() {
        return (cloudFileData != null) ? cloudFileData.getFileType() : -1;
    }

    public String getAlbumId() {
        return (cloudFileData != null) ? cloudFileData.getAlbumId() : "";
    }
}
