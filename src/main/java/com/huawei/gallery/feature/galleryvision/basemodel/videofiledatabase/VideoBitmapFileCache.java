/*
 * Writes video cover bitmaps as JPEG files into a video_bitmap folder under the app files
 * directory, and deletes them again by hash. A group instance derives two file names from a hash
 * and group id; setBitmap then supplies two bitmaps and flush writes them. A single instance takes
 * one bitmap and a name derived from the hash alone, and flushSingle writes it. Both flush methods
 * create the folder when it is missing and log failures instead of throwing.
 */
package com.huawei.gallery.feature.galleryvision.basemodel.videofiledatabase;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.feature.galleryvision.utils.Utils;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.FileOutputStream;

import java.io.IOException;
import java.util.ArrayList;

/**
 * class VideoBitmapFileCache write cover bitmaps into files.
 */

public class VideoBitmapFileCache {
    private static final int DEFAULT_STRING_BUILDER_SIZE = 16;
    private static final String VIDEO_BITMAP_FILE_CACHE_PREFIX = "VBFC";
    private static final String SINGLE_VIDEO_BITMAP_FILE_CACHE_PREFIX = "VSFC";
    private static final String BITMAP_FILE_DIR_NAME = "video_bitmap";
    /**
     * Passed to Bitmap.compress as the JPEG quality on its 0 to 100 scale, so every file is
     * written at quality 70.
     */
    private static final int SAMPLING_RATE = 70;
    private static final String TAG = LogTags.getAppTag(VideoBitmapFileCache.class.getSimpleName());
    private Context mContext;
    private ArrayList<String> mFilePaths;
    private ArrayList<Bitmap> mBitmaps;
    private int mCount;

    private String mSingleFilePath;
    private Bitmap mSingleBmp;

    /**
     * Group form: mCount is fixed at 2, so mFilePaths always holds the names for indexes 0 and 1.
     * mBitmaps stays null until setBitmap accepts a list.
     */
    public VideoBitmapFileCache(Context context, String hash, int groupId) {
        mCount = 2;
        mContext = context;
        mFilePaths = new ArrayList<String>(mCount);
        for (int i = 0; i < mCount; i++) {
            mFilePaths.add(getFilePath(hash, groupId, i));
        }
    }

    /**
     * Single form: mCount stays 0 and mFilePaths stays null, so only flushSingle can write
     * anything from this instance; flush returns early.
     */
    public VideoBitmapFileCache(Context context, Bitmap bitmap, String hash) {
        mContext = context;
        mSingleBmp = bitmap;
        mSingleFilePath = getSingleBitmapFilePath(hash);
    }

    /**
     * Only the file name is built here, without the folder. For example, hash "abc", groupId 3 and
     * idx 1 give "VBFC_abc_3_1.jpg".
     */
    public static String getFilePath(String hash, int groupId, int idx) {
        StringBuilder sb = new StringBuilder(DEFAULT_STRING_BUILDER_SIZE);
        sb.append(VIDEO_BITMAP_FILE_CACHE_PREFIX).append("_")
                .append(hash).append("_")
                .append(groupId).append("_")
                .append(idx).append(".jpg");
        return sb.toString();
    }

    public static String getSingleBitmapFilePath(String hash) {
        StringBuilder sb = new StringBuilder(DEFAULT_STRING_BUILDER_SIZE);
        sb.append(SINGLE_VIDEO_BITMAP_FILE_CACHE_PREFIX).append("_")
                .append(hash).append(".jpg");
        return sb.toString();
    }

    public static String getAbsoluteBmpDirPath(Context context) {
        return getFilesDir(context).getAbsolutePath() + "/" + BITMAP_FILE_DIR_NAME;
    }

    /**
     * Joins the files dir, the video_bitmap folder and a name from getFilePath or
     * getSingleBitmapFilePath into the full path that the flush methods open.
     */
    public static String getAbsoluteBmpFilePath(Context context, String fileName) {
        return getFilesDir(context).getAbsolutePath() + "/" + BITMAP_FILE_DIR_NAME + "/" + fileName;
    }

    private static File getFilesDir(Context context) {
        return new File(context.getFilesDir().getPath());
    }

    /**
     * Cleanup by hash. Any regular file in the folder whose name contains the hash anywhere is
     * deleted, which covers both the group and the single naming forms. A failed delete is logged
     * and the loop goes on.
     */
    public static void deleteFileByHashName(Context context, String hash) {
        if ((context == null) || (hash == null)) {
            GalleryLog.error(TAG, "context or hash is null");
            return;
        }
        String bitmapPath = getAbsoluteBmpDirPath(context);
        File bmpDir = new File(bitmapPath);
        if (!bmpDir.exists() || bmpDir.isFile()) {
            GalleryLog.info(TAG, bitmapPath + " not exist");
            return;
        }
        File[] files = bmpDir.listFiles();
        if ((files == null) || (files.length == 0)) {
            GalleryLog.info(TAG, "not have file");
            return;
        }
        for (File file : files) {
            if (file.isFile() && file.getName().contains(hash) && !file.delete()) {
                GalleryLog.warning(TAG, "checkFile delete fail");
            }
        }
    }

    /**
     * The list must hold exactly mCount entries; otherwise the call is ignored and any earlier
     * list is kept. The list itself is stored, not its elements.
     */
    public void setBitmap(ArrayList<Bitmap> bmps) {
        if ((bmps == null) || (bmps.size() != mCount)) {
            GalleryLog.info(TAG, "setBitmap failed, bmp is null or length error");
            return;
        }
        mBitmaps = bmps;
    }

    /**
     * Writes one file per index, pairing mFilePaths.get(i) with mBitmaps.get(i). An IOException on
     * one index is logged and the next index is still tried.
     */
    public void flush() {
        if ((mContext == null) || (mFilePaths == null) || (mBitmaps == null)) {
            GalleryLog.info(TAG, "flush failed, invalid parameter");
            return;
        }
        String bitmapPath = getAbsoluteBmpDirPath(mContext);
        File bmpDir = new File(bitmapPath);
        if (!bmpDir.exists()) {
            // mkdir creates only the last folder level, so this relies on the app files directory
            // already existing.
            if (!bmpDir.mkdir()) {
                GalleryLog.info(TAG, bitmapPath + " not exist, but make dir failed");
                return;
            }
        }
        for (int i = 0; i < mCount; i++) {
            String filePath = getAbsoluteBmpFilePath(mContext, mFilePaths.get(i));
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(new File(filePath));
                // The stream is opened before this check, so a null entry still creates or
                // truncates its file and leaves it empty.
                if (mBitmaps.get(i) != null) {
                    mBitmaps.get(i).compress(Bitmap.CompressFormat.JPEG, SAMPLING_RATE, out);
                }
                out.flush();
            } catch (IOException e) {
                GalleryLog.info(TAG, "file not exist exception:" + e.getMessage());
            } finally {
                if (out != null) {
                    Utils.closeSilently(out);
                }
            }
        }
    }

    /**
     * Same steps as flush, but for the one bitmap and name set by the single-bitmap constructor.
     */
    public void flushSingle() {
        if ((mContext == null) || (mSingleFilePath == null) || (mSingleBmp == null)) {
            GalleryLog.info(TAG, "flush failed, invalid parameter");
            return;
        }
        String bitmapPath = getAbsoluteBmpDirPath(mContext);
        File bmpDir = new File(bitmapPath);
        if (!bmpDir.exists()) {
            if (!bmpDir.mkdir()) {
                GalleryLog.info(TAG, bitmapPath + " not exist, but make dir failed");
                return;
            }
        }
        String filePath = getAbsoluteBmpFilePath(mContext, mSingleFilePath);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(filePath));
            mSingleBmp.compress(Bitmap.CompressFormat.JPEG, SAMPLING_RATE, out);
            out.flush();
        } catch (IOException e) {
            GalleryLog.info(TAG, "file not exist exception:" + e.getMessage());
        } finally {
            if (out != null) {
                Utils.closeSilently(out);
            }
        }
    }
}
