/*
 * Applies one finished HDC download to its gallery media row. mPhotoType chooses the file kind: 0
 * is the original, 1 the big (LCD) thumb and 2 the small thumb. run finds the HDC-only row with
 * the same unique id and relative bucket, and generateData builds the column values and decides
 * whether the new file should become the row's _data. updateData writes the values, falling back
 * to a narrower write if the first one matches nothing. In every case it then updates download
 * records, listeners, power control, progress and the status bar. A thumb never replaces a better
 * file already shown: the thumbType ranks are original 3, big thumb 2 and small thumb 1.
 */
package com.huawei.gallery.photoshare.homestorage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.media.MediaScannerClient;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.GalleryMediaUtils;
import com.huawei.gallery.photoshare.cloudsdk.ThumbDownloadHelper;
import com.huawei.gallery.photoshare.download.DownloadProgress;
import com.huawei.gallery.photoshare.download.HdcMediaDownloadUtils;
import com.huawei.gallery.photoshare.utils.DownloadUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.powerthermalkit.DownloadPowerControl;
import com.huawei.gallery.recycle.utils.HideUtils;
import com.huawei.gallery.service.ThumbWriteToKvManager;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.LabelUtils;
import com.huawei.gallery.util.logutils.MyPrinter;
import com.huawei.nemo.sdk.vo.HdcFileData;

import java.util.List;
import java.util.Optional;

public class HdcFilesDownloadResultRunner implements Runnable {
    private static final String JPG_SUFFIX = "jpg";
    private static final String JPEG_SUFFIX = "jpeg";
    private static final MyPrinter HDC_DOWNLOAD_LOG =
            new MyPrinter(LogTags.getHdcDownloadTag("HdcFilesDownloadResult"));
    private HdcFileData mHdcFileInfo;
    private int mPhotoType;

    public HdcFilesDownloadResultRunner(HdcFileData hdcFileInfo, int photoType){
        mHdcFileInfo = hdcFileInfo;
        mPhotoType = photoType;
    }

    @Override
    public void run() {
        if(mHdcFileInfo == null){
            HDC_DOWNLOAD_LOG.e("onDownloadGeneralFileSuccess with null fileInfo");
            return;
        }
        long uniqueId = mHdcFileInfo.getUniqueId();
        if (uniqueId <= 0) {
            HDC_DOWNLOAD_LOG.e("empty hdc uniqueId in download general file success");
            return;
        }

        List<GalleryMedia> list = GalleryMediaUtils.query("hdc_unique_id=?",
                new String[]{String.valueOf(uniqueId)}, null);
        Optional<GalleryMedia> media = retrieveTargetMedia(list);
        if (!media.isPresent()) {
            HDC_DOWNLOAD_LOG.info("retrieveTargetMedia is empty.hdcUniqueId:" + uniqueId);
            return;
        }

        GalleryMedia photo = media.get();
        ContentValues value = new ContentValues();
        // The row's current thumb rank, which decides whether the new file becomes the row's
        // displayed image.
        int oldThumbType = photo.getValues().getAsInteger("thumbType");
        long time = System.currentTimeMillis();
        String newImagePath = generateData(value, oldThumbType, time);
        // An empty value set means the file path was missing, and nothing is written. A thumb that
        // is no better than the current thumbType still records its own thumb path and bookkeeping.
        if (value.size() <= 0) {
            HDC_DOWNLOAD_LOG.info("values or generate data is empty.hdcUniqueId:" + uniqueId);
            return;
        }
        if (TextUtils.isEmpty(newImagePath)) {
            updateData(photo, value);
            return;
        }

        // The label is set on the downloaded path before any rename into the hidden album.
        LabelUtils.setLabelWithHighLevel(GalleryUtils.getContext(), newImagePath);
        // Reset so that the logged cost covers only the path handling and the database write.
        time = System.currentTimeMillis();
        // Only originals that landed in the hidden album path are renamed. The row's
        // local_media_id becomes -4, which is still below 0, so the first update clause in
        // updateData still matches.
        if (mPhotoType == 0
                && newImagePath.contains("/Pictures/hiddenAlbum/")) {
            newImagePath = HideUtils.getInstance()
                    .renameFileToHiddenAlbum(photo.getValues(), newImagePath);
            value.put("local_media_id", -4);
        }
        value.put("_data", newImagePath);
        // Width and height are read from the file at its final path, after any rename.
        GalleryUtils.resolveWidthAndHeight(value, newImagePath);
        updateData(photo, value);
        HDC_DOWNLOAD_LOG.info("onDownloadGeneralFileSuccess update data finish.hdcUniqueId:"
                + uniqueId + ", cost: " + (System.currentTimeMillis() - time));
    }

    /**
     * Returns the first non-null row that is HDC-only (local_media_id -1) and whose
     * relative_bucket_id equals the bucket id computed from the file's relative path. Rows that
     * have a local copy are never chosen.
     */
    private Optional<GalleryMedia> retrieveTargetMedia(List<GalleryMedia> list) {
        if (list.size() == 0) {
            HDC_DOWNLOAD_LOG.e("no gallery media with uniqueId " + mHdcFileInfo.getUniqueId());
            return Optional.empty();
        }
        for(GalleryMedia photo: list){
            if (photo==null){
                continue;
            }
            int localId = photo.getValues().getAsInteger("local_media_id");
            String bucketId = photo.getValues().getAsString("relative_bucket_id");
            String relativePath =
                    String.valueOf(GalleryUtils.getBucketId(mHdcFileInfo.getRelativePath()));
            if (localId == -1 && relativePath.equals(bucketId)) {
                return Optional.of(photo);
            }
        }
        return Optional.empty();
    }

    /**
     * Never true for media type 4. Otherwise true unless the display name ends in jpg or jpeg, in
     * any case: "a.HEIC" gives true, and "a.JPG" gives false.
     */
    private boolean isNeedUpdateMimeType() {
        int mediaType = mHdcFileInfo.getMediaType();
        if (mediaType == 4) {
            return false;
        }
        String suffix = GalleryUtils.getSuffixFromDisplayName(mHdcFileInfo.getDisplayName(), false);
        return !JPG_SUFFIX.equalsIgnoreCase(suffix) && !JPEG_SUFFIX.equalsIgnoreCase(suffix);
    }

    /**
     * Each missing-path case returns "" before putting anything, which leaves the values empty.
     * The default case also puts nothing and returns null. Either way run stops early.
     */
    private String generateData(ContentValues values, int thumbType, long time) {
        String newImagePath = null;
        switch(mPhotoType) {
            case 0:
                if (TextUtils.isEmpty(mHdcFileInfo.getLocalOriginalPath())) {
                    HDC_DOWNLOAD_LOG.e("empty original path in download general file success");
                    return "";
                }
                newImagePath = mHdcFileInfo.getLocalOriginalPath();
                values.put("thumbType", 3);
                if (isNeedUpdateMimeType()) {
                    values.put("mime_type", mHdcFileInfo.getMimeType());
                }
                new MediaScannerClient(GalleryUtils.getContext(),
                        new File(newImagePath), null); // trigger Mediascannerclient
                break;
            case 1:
                if (TextUtils.isEmpty(mHdcFileInfo.getLocalBigThumbPath())) {
                    HDC_DOWNLOAD_LOG.e("empty lcd thumb path in download general file success");
                    return "";
                }
                values.put("localBigThumbPath", mHdcFileInfo.getLocalBigThumbPath());
                // The big thumb is always recorded. It becomes the displayed image only when the
                // current rank is 2 or lower. For example, with rank 3 only localBigThumbPath is
                // written and null is returned.
                if(thumbType <= 2){
                    values.put("thumbType", 2);
                    values.put("visit_time", time);
                    newImagePath = mHdcFileInfo.getLocalBigThumbPath();
                }
                ThumbWriteToKvManager.updateKvFlag(values);
                break;
            case 2:
                if (TextUtils.isEmpty(mHdcFileInfo.getLocalThumbPath())) {
                    HDC_DOWNLOAD_LOG.e("empty thumb path in download general file success");
                    return "";
                }
                values.put("localThumbPath", mHdcFileInfo.getLocalThumbPath());
                // The small thumb is displayed only when no thumb is shown yet, meaning a rank
                // below 1.
                if(thumbType < 1){
                    values.put("thumbType", 1);
                    newImagePath = mHdcFileInfo.getLocalThumbPath();
                }
                ThumbWriteToKvManager.updateKvFlag(values);
                break;
            default: HDC_DOWNLOAD_LOG.e("wrong file type in download general file success");
                break;
        }
        return newImagePath;
    }

    /**
     * The first write requires local_media_id < 0. If it matches nothing, the row has gained a
     * local copy, so the retry drops the path, size, mime type and local id and writes only the
     * thumb fields. A change notification and the last-download time follow only a successful
     * first write.
     */
    private void updateData(GalleryMedia photo, ContentValues value) {
        long uniqueId = mHdcFileInfo.getUniqueId();
        String strUniqueId = String.valueOf(uniqueId);
        String[] args = {strUniqueId, String.valueOf(photo.getValues().getAsInteger("_id"))};
        String whereClause = "hdc_unique_id=? AND _id=?";
        whereClause += " AND local_media_id < 0";
        int result = GalleryMediaUtils.update(value, whereClause, args);
        if (result <= 0) {
            HDC_DOWNLOAD_LOG.e("update thumb path fail, try update with no localId requirements");
            value.remove("_data");
            value.remove("height");
            value.remove("width");
            value.remove("mime_type");
            value.remove("local_media_id");
            result = GalleryMediaUtils.update(value, "hdc_unique_id=? AND "
                    + "_id=?", args);
            if (result <= 0) {
                HDC_DOWNLOAD_LOG.e("update thumb path and type fail");
            }
        } else {
            ContentResolver resolver = GalleryUtils.getContext().getContentResolver();
            resolver.notifyChange(GalleryMedia.URI, null);
            ThumbDownloadHelper.updateDownloadThumbOrLcdLastTime();
        }

        // This bookkeeping runs whether or not either update changed a row, so download records,
        // listeners, progress and the status bar are updated even when the write failed.
        HdcMediaDownloadUtils.updateDownloadMedia(mHdcFileInfo, mPhotoType);
        for(DownloadUtils.DownLoadProgressListener listener : DownloadUtils.getDownloadListener()) {
            if (listener == null) {
                continue;
            }
            listener.downloadFinish(mHdcFileInfo, mPhotoType, 0);
        }
        DownloadPowerControl.getInstance().checkIfNeedPowerUsing();
        DownloadProgress.getInstance()
              .removeProgressMedia(String.valueOf(mHdcFileInfo.getUniqueId()));
        PhotoShareUtils.updateNotify();
        DownloadUtils.refreshStatusBar(true);
    }
}
