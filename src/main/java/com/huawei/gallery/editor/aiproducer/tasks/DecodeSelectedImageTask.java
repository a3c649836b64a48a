/*
 * Decodes the video frames stored in a live photo file, plus the still image as the cover, into
 * full-size and thumbnail bitmap lists for frame selection. The constructor checks the TaskParam
 * and keeps references to its listener, lists, path and cover frame. onPreExecute reports the
 * selection without bitmaps before any decoding. doInBackground then reads the video rotation,
 * decodes the non-cover frames and inserts the cover at its position. onPostExecute passes the
 * decoded lists to onImageDecodeDone, or null on failure.
 */
package com.huawei.gallery.editor.aiproducer.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.editor.aiproducer.AiProducerListener;
import com.huawei.gallery.editor.aiproducer.ImageSelectResult;
import com.huawei.gallery.editor.aiproducer.LivePhotoVideoInfo;
import com.huawei.gallery.editor.aiproducer.VideoDecodeUtils;
import com.huawei.gallery.editor.cache.ImageLoader;
import com.huawei.gallery.feature.livephoto.LivePhotoPolicy;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.FileInputStream;
import com.huawei.gallery.util.ListUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DecodeSelectedImageTask extends AsyncTask<TaskParam, Void, Boolean> {
    private static final String TAG = LogTags.getEditorTag("DecodeSelectedImageTask");
    /**
     * Thumbnails are scaled by this factor on each side, so a 1920x1080 frame gives a 384x216
     * thumbnail.
     */
    private static final float COMPRESS_RATIO = 0.2f;
    private static final int INVALID_INDEX = -1;
    private AiProducerListener mListener;
    private List<Bitmap> mOriginList;
    private List<Bitmap> mThumbList;
    private List<Integer> mFrameIndex;
    private List<Integer> mSelectedIndex;
    /**
     * Frame number of the cover, matched against mFrameIndex entries. skipCover replaces it with
     * the first frame when it is not among them.
     */
    private int mCoverFrame = INVALID_INDEX;
    private String mFilePath;
    /**
     * Set once by the constructor. doInBackground and onPreExecute both do nothing useful when it
     * is false.
     */
    private boolean isParamValid;
    private int mRotation;

    /**
     * checkParams assigns fields as it goes and stops at the first failure, so fields after the
     * failing check keep their defaults.
     */
    public DecodeSelectedImageTask(TaskParam taskParam) {
        if (!checkParams(taskParam)) {
            GalleryLog.e(TAG, "checkParams failed");
            isParamValid = false;
        } else {
            isParamValid = true;
        }
    }

    @Override
    protected Boolean doInBackground(TaskParam... params) {
        long startTime = System.currentTimeMillis();

        if (!isParamValid) {
            GalleryLog.e(TAG, "checkParams failed");
            return false;
        }

        // The stream stays open for the whole decode because both the metadata retriever and the
        // frame decoder read the video from it.
        try (FileInputStream inputStream = new FileInputStream(new File(mFilePath))) {
            // The first value is used below as the video's byte length, both as the setDataSource
            // length and as videoLength, and it must be positive.
            long videoOffset = LivePhotoPolicy.getLivePhotoFeatureInstance()
                    .getVideoOffset(mFilePath)[0];
            if (videoOffset <= 0) {
                GalleryLog.d(TAG, "get videoOffset is illegal.");
                return false;
            }

            // The video is taken to end before the trailing extension-info block. For example, a
            // 5,000,000-byte file with a 1,200,000-byte video and a 100-byte trailer gives a start
            // offset of 3,799,900. A negative result means the lengths do not fit the file.
            long offset = inputStream.available() - videoOffset -
                    LivePhotoPolicy.getLivePhotoFeatureInstance().getExtInfoLength();
            if (offset < 0) {
                GalleryLog.d(TAG, "offset is illegal.");
                return false;
            }

            long startRotation = System.currentTimeMillis();
            // Used only to read the rotation, and released in finally even when setDataSource
            // throws.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(inputStream.getFD(), offset, videoOffset);
                // A missing or unparsable rotation becomes 0.
                mRotation = Utils.parseIntSafely(retriever.extractMetadata(
                        MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION), 0);
            } finally {
                retriever.release();
            }
            long stopRotation = System.currentTimeMillis();
            GalleryLog.d(TAG, "getRotation used time = " + (stopRotation - startRotation));

            List<Integer> selectedWithCover;
            // Works on a copy so mFrameIndex keeps the cover frame. Only the copy loses the cover
            // entry, so the video decoder skips that frame.
            selectedWithCover = new ArrayList<>(mFrameIndex);
            int coverIndex = skipCover(selectedWithCover);
            Context context = params[0].getContext();
            LivePhotoVideoInfo videoInfo = new LivePhotoVideoInfo.Builder()
                    .inputStream(inputStream)
                    .offset(offset)
                    .videoLength(videoOffset)
                    .context(context)
                    .build();
            mOriginList = VideoDecodeUtils.videoFrameDecode(videoInfo, selectedWithCover);
            // Puts the still image back at the cover's position so mOriginList lines up with
            // mFrameIndex again. For example, frames [3,10,20] with cover 10 decode [3,20],
            // coverIndex is 1, and the list becomes [frame 3, still, frame 20].
            insertCover(coverIndex, mFilePath, context);
            // Built after the cover is inserted, so each thumbnail has the same position as its
            // full-size bitmap.
            mThumbList = compressToThumb(mOriginList);
        } catch (FileNotFoundException e) {
            GalleryLog.e(TAG, "open file failed, FileNotFoundException");
            return false;
        } catch (IOException e) {
            GalleryLog.e(TAG, "open file failed, IOException");
            return false;
        }

        long stopTime = System.currentTimeMillis();
        GalleryLog.d(TAG, "used time = " + (stopTime - startTime));

        return true;
    }

    @Override
    protected void onPostExecute(Boolean select) {
        if (mListener == null) {
            GalleryLog.e(TAG, "onPostExecute: listener is null");
            return;
        }

        if (select) {
            ImageSelectResult selectResult = new ImageSelectResult.Builder()
                    .originList(mOriginList)
                    .thumbList(mThumbList)
                    .selectedIndex(selectedIndexConvert())
                    .rotation(mRotation)
                    .coverIndex(mFrameIndex.indexOf(mCoverFrame))
                    .frameIndex(mFrameIndex)
                    .build();
            mListener.onImageDecodeDone(selectResult);
        } else {
            mListener.onImageDecodeDone(null);
        }
    }

    @Override
    protected void onPreExecute() {
        if (mListener == null) {
            GalleryLog.e(TAG, "onPreExecute: listener is null");
            return;
        }
        if (!isParamValid) {
            GalleryLog.e(TAG, "onPreExecute: checkParams failed");
            return;
        }

        ImageSelectResult selectResult = new ImageSelectResult.Builder()
                .frameIndex(mFrameIndex)
                .selectedIndex(selectedIndexConvert())
                .coverIndex(mFrameIndex.indexOf(mCoverFrame)).build();
        mListener.onImageSelectDone(selectResult);
    }

    @Override
    protected void onCancelled() {
        mFrameIndex.clear();
        mSelectedIndex.clear();
        for (Bitmap bitmap : mOriginList) {
            bitmap.recycle();
        }
        mOriginList.clear();
        for (Bitmap bitmap : mThumbList) {
            bitmap.recycle();
        }
        mThumbList.clear();
    }

    /**
     * Checks run in a fixed order and return false at the first missing value. Both bitmap lists
     * are emptied as soon as each is found, and the context is only checked, not stored.
     */
    private boolean checkParams(TaskParam taskParam) {
        mListener = taskParam.getAiProducerListener();
        if (mListener == null) {
            GalleryLog.e(TAG, "checkParams: get listener failed");
            return false;
        }

        mOriginList = taskParam.getOriginList();
        if (mOriginList == null) {
            GalleryLog.e(TAG, "checkParams: get mOriginList failed");
            return false;
        }
        mOriginList.clear();

        mThumbList = taskParam.getThumbList();
        if (mThumbList == null) {
            GalleryLog.e(TAG, "checkParams: get mThumbList failed");
            return false;
        }
        mThumbList.clear();

        mFrameIndex = taskParam.getFrameIndex();
        if (ListUtil.isEmpty(mFrameIndex)) {
            GalleryLog.e(TAG, "checkParams: get mFrameIndex failed");
            return false;
        }

        mSelectedIndex = taskParam.getSelectedIndex();
        if (ListUtil.isEmpty(mSelectedIndex)) {
            GalleryLog.e(TAG, "checkParams: get mSelectedIndex failed");
            return false;
        }

        mFilePath = taskParam.getFilePath();
        if (TextUtils.isEmpty(mFilePath)) {
            GalleryLog.e(TAG, "checkParams: get mFilePath failed");
            return false;
        }

        // Not validated here; skipCover falls back to the first frame when this number is not in
        // the frame list.
        mCoverFrame = taskParam.getCoverFrameNum();

        Context context = taskParam.getContext();
        if (context == null) {
            GalleryLog.e(TAG, "checkParams: get mContext failed");
            return false;
        }

        return true;
    }

    /**
     * A null input gives an empty list. Otherwise there is one thumbnail per bitmap, in the same
     * order.
     */
    private static List<Bitmap> compressToThumb(List<Bitmap> originList) {
        if (originList == null) {
            GalleryLog.e(TAG, "compressToThumb: input is null");
            return new ArrayList<>();
        }

        long startTime = System.currentTimeMillis();
        List<Bitmap> thumbList = new ArrayList(originList.size());
        for (Bitmap bitmap : originList) {
            Bitmap thumb = BitmapUtils.resizeBitmapByScale(bitmap, COMPRESS_RATIO, false);
            thumbList.add(thumb);
        }
        long stopTime = System.currentTimeMillis();
        GalleryLog.d(TAG, "compressToThumb: used time = " + (stopTime - startTime));
        return thumbList;
    }

    /**
     * Maps each selected frame number to its position in mFrameIndex. For example, frames
     * [3,10,20] and selection [20,3] give [2,0], and a frame number not in the list gives -1.
     */
    private List<Integer> selectedIndexConvert() {
        List<Integer> selectedIndex = new ArrayList(mSelectedIndex.size());
        for (int i : mSelectedIndex) {
            selectedIndex.add(mFrameIndex.indexOf(i));
        }
        return selectedIndex;
    }

    /**
     * Decodes the still at half its width and height (inSampleSize 2) in ARGB_8888. It uses the
     * editor-prepared bitmap when there is one, and the raw decode otherwise. On cancel nothing is
     * inserted.
     */
    private void insertCover(int coverIndex, String filePath, Context context) {
        if (isCancelled()) {
            GalleryLog.d(TAG, "insertCover: task cancelled");
            return;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap coverBitmap = BitmapFactory.decodeFile(filePath, options);
        mOriginList.add(coverIndex, ImageLoader.getEditorBitmap(coverBitmap, context).orElse(coverBitmap));
    }

    /**
     * Returns the cover's position and removes that entry from the given list. On cancel it
     * returns 0 and leaves the list unchanged. The list is never empty here, because checkParams
     * rejects an empty mFrameIndex and the list is copied from it.
     */
    private int skipCover(List<Integer> selectedWithCover) {
        if (isCancelled()) {
            GalleryLog.d(TAG, "skipCover: task cancelled");
            return 0;
        }

        int coverIndex = selectedWithCover.indexOf(mCoverFrame);
        if (coverIndex == INVALID_INDEX) {
            mCoverFrame = selectedWithCover.get(0);
            coverIndex = 0;
            GalleryLog.e(TAG, "cover index error! use first pic as cover");
        }
        // coverIndex is an int, so this removes by position, not by value.
        selectedWithCover.remove(coverIndex);
        return coverIndex;
    }
}
