/*
 * Renders wide-aperture (refocus) photos through a native engine reached via
 * WideAperturePhotoUtil. prepare() parses the file and starts a thread that decodes the stored
 * photo, builds full-size and preview YUV buffers and bitmaps, and then enters edit mode.
 * enterEditMode reads the stored focus point and f-number from the depth data.
 * setWideApertureValue reruns the engine on the preview, while saveFile and saveAs render at full
 * size and write the result. Background work always goes through mWideAperturePhotoThread; each
 * new task first joins the previous one, so the tasks run one after another.
 */
package com.huawei.gallery.refocus.wideaperture.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.exif.ExifInterface;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.refocus.wideaperture.utils.WideAperturePhotoUtil;
import com.huawei.gallery.util.logutils.LogUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Optional;

public class WideAperturePhotoWestAlgoImpl extends WideAperturePhotoImpl {
    static final String TAG = LogTags.getRefocusTag("WideAperturePhotoWestAlgoImpl");

    /**
     * Number of selectable aperture levels, equal to the count of supported aperture values;
     * levels index into that array.
     */
    private static final int WESTALOG_SUPPORT_APERTURE_LEVEL = ApertureParameter.getDoubleSupportedValues().length;

    private static final int WIDE_APERTURE_MIN_LEVEL = 0;

    /**
     * Highest valid level index; for example, with 10 supported values this is 9.
     */
    private static final int WIDE_APERTURE_MAX_LEVEL = ApertureParameter.getDoubleSupportedValues().length - 1;

    private static final float WIDE_APERTURE_MAX_VALUE = 16.0f;

    private static final float WIDE_APERTURE_MIN_VALUE = 0.95f;

    /**
     * Tolerance used when matching a stored f-number to a supported value; for example, 1.9
     * matches a supported 2.0 because the difference is 0.1.
     */
    private static final float WIDE_APERTURE_VALUE_ACCURACY = 0.15f;

    /**
     * A YUV 4:2:0 image takes 1.5 bytes per pixel (a full luma plane plus quarter-size chroma), so
     * buffers are sized width * height * 1.5.
     */
    private static final float PIXEL_TO_YUV_BASE_SCALE = 1.5f;

    private static final String WESTALGO_WIDE_APERTURE_FILE_TAG = "DepthWn\0";

    private static final int GET_REFOCUS_PARAMS_VALUE_SIZE = 2;

    /**
     * Indexes of 4-byte int blocks in the depth header, read by getDepthHeader: block 0 holds the
     * orientation, and blocks 7 and 8 hold the depth map size.
     */
    private static final int ORIENTATION_INDEX = 0;

    private static final int WIDTH_INDEX = 7;

    private static final int HEIGHT_INDEX = 8;

    private static final int HALF_FOR_WIDE_APERTURE_LEVEL = 2;

    private static final int NEGATIVE_ONE = -1;

    static private final int BITMAP_COMPRESS_QUALITY = 96;

    private static final int RUN_WESTALGO_SUCCESS = 1;

    private static final int INT_BITS = 4;

    private int mImageWidth;

    private int mImageHeight;

    /**
     * Full-size YUV copy of the decoded photo, fed to the engine by setImages when rendering the
     * saved output.
     */
    private byte[] mEdofPhotoYuv;

    private int mEdofPhotoYuvLen;

    private int mPreviewImageWidth;

    private int mPreviewImageHeight;

    /**
     * Preview-size YUV copy, fed to the engine by setPreviewImages for interactive refocusing.
     */
    private byte[] mPreviewEdofPhotoYuv;

    private int mDepthWidth, mDepthHeight;

    private int mPreviewEdofPhotoYuvLen;

    /**
     * Orientation read from depth header block 0 and passed to every setImages call.
     */
    int mWestAlgoOrientation;

    /**
     * Integer codes sent to the native parameter query; this class only queries Position, which
     * returns the stored focus x and y.
     */
    private enum WestAlgoParamType {
        WestAlgo_Property_Exposure(0),
        WestAlgo_Property_Position(1),
        WestAlgo_Property_Rotation(2),
        WestAlgo_Property_Depth_Size(3);

        int type;

        private WestAlgoParamType(int type) {
            this.type = type;
        }
    }

    public WideAperturePhotoWestAlgoImpl(String filePath, int previewWidth, int previewHeight) {
        super(filePath, previewWidth, previewHeight);
    }

    @Override
    public boolean prepare() {
        // The native handle is created before the listener check and parse, so it exists even when
        // prepare returns false.
        mNativeHandle = WideAperturePhotoUtil.initWestalgo();
        if (mListener == null) {
            GalleryLog.error(TAG, "please register listener first!");
            return false;
        }

        // Parsing fills mEdofPhoto, mEdofDepth and related buffers that prepareImage and
        // enterEditMode read later.
        boolean result = parseFile();
        parseIsPhysicalAperturePhoto();
        if (!result) {
            GalleryLog.error(TAG, "fail to parse file");
            return false;
        }

        // Image decoding and YUV conversion run off the calling thread, and the listener is
        // notified when they finish.
        mWideAperturePhotoThread = new Thread(new Runnable() {

            @Override
            public void run() {
                prepareImage();
            }
        });
        mWideAperturePhotoThread.start();

        return true;
    }

    /**
     * Sets up the source, preview and destination bitmaps and their YUV buffers, in that order.
     * Any decode or conversion failure calls destroy and stops. A missing preview bitmap only
     * returns, and no listener callback is made.
     */
    final void prepareImage() {
        if (srcBitmapNull()) {
            return;
        }
        mImageWidth = mSrcBitmap.getWidth();
        mImageHeight = mSrcBitmap.getHeight();
        // Example: a 4000 x 3000 photo needs 4000 * 3000 * 1.5 = 18,000,000 bytes.
        mEdofPhotoYuvLen = (int) (mImageWidth * mImageHeight * PIXEL_TO_YUV_BASE_SCALE);
        mEdofPhotoYuv = new byte[mEdofPhotoYuvLen];
        int rve = WideAperturePhotoUtil.getYUVImage(mSrcBitmap, mEdofPhotoYuv, mImageWidth,
                mImageHeight);
        if (rve != 0) {
            GalleryLog.error(TAG, "fail to trans real jpeg to yuv");
            destroy();
            return;
        }
        // create a mutable bitmap to draw
        mDstBitmap = Bitmap.createBitmap(mSrcBitmap.getWidth(), mSrcBitmap.getHeight(),
                Bitmap.Config.ARGB_8888, true, BitmapUtils.getColorSpace(mSrcBitmap));

        // scale bitmaps source to a proper size
        Optional<Bitmap> bitmapOptional = getPreviewBitmap(mSrcBitmap);
        if (!bitmapOptional.isPresent()) {
            GalleryLog.error(TAG, "getPreviewBitmap is null");
            return;
        }
        mPreviewBitmap = bitmapOptional.get();

        mPreviewImageWidth = mPreviewBitmap.getWidth();
        mPreviewImageHeight = mPreviewBitmap.getHeight();
        mPreviewEdofPhotoYuvLen = (int) (mPreviewImageWidth * mPreviewImageHeight
                * PIXEL_TO_YUV_BASE_SCALE);
        mPreviewEdofPhotoYuv = new byte[mPreviewEdofPhotoYuvLen];
        rve = WideAperturePhotoUtil.getYUVImage(mPreviewBitmap, mPreviewEdofPhotoYuv,
                mPreviewImageWidth, mPreviewImageHeight);
        if (rve != 0) {
            GalleryLog.error(TAG, "fail to trans preview jpeg to yuv");
            destroy();
            return;
        }
        mDstPreviewBitmap = Bitmap.createBitmap(mPreviewImageWidth, mPreviewImageHeight,
                Bitmap.Config.ARGB_8888, true, BitmapUtils.getColorSpace(mPreviewBitmap));
        // Only set after both YUV conversions and the destination bitmaps succeed.
        mIsRefocusPhoto = true;

        // In view mode 0, edit mode opens in preview mode right away. This loads the stored focus
        // point and level before the listener is told that preparation is complete.
        if (getViewMode() == 0) {
            enterEditMode(true);
        }

        if (mListener != null) {
            mListener.onGotFocusPoint();
            mListener.onPrepareComplete();
        }
    }

    /**
     * Returns true on failure. As a side effect it decodes mEdofPhoto into mSrcBitmap, and it
     * destroys all state when decoding fails.
     */
    private boolean srcBitmapNull() {
        BitmapFactory.Options options = BitmapUtils.getDefaultOptions();
        options.outHeight = 101102;
        mSrcBitmap = BitmapFactory.decodeByteArray(mEdofPhoto, 0, mEdofPhotoLen, options);
        if (mSrcBitmap == null) {
            GalleryLog.error(TAG, "fail to decode edof photo");
            destroy();
            return true;
        }
        return false;
    }

    @Override
    public void enterEditMode(boolean isPreviewMode) {
        mIsPreviewMode = isPreviewMode;

        // Creates the engine instance on the handle. If this fails, the focus point and level keep
        // their previous values and no images are loaded.
        int result = WideAperturePhotoUtil.createWestalgo(mNativeHandle);
        GalleryLog.error(TAG, "refocus.so version: " + WideAperturePhotoUtil.getVersion(mNativeHandle));

        if (result != 0) {
            GalleryLog.error(TAG, "fail to init WestAlgo error code is " + result);
            return;
        }
        int[] params = new int[GET_REFOCUS_PARAMS_VALUE_SIZE];
        result = WideAperturePhotoUtil.getWestalgoRefocusParams(
                WestAlgoParamType.WestAlgo_Property_Position.type, params, mEdofDepth);
        if (result != 0) {
            GalleryLog.error(TAG, "fail to getRefocusParams error code is " + result);
            return;
        }
        // params holds x at index 0 and y at index 1, in full-image coordinates; refocusProcess
        // halves them for the preview run.
        if (mFocusPoint != null) {
            mFocusPoint.x = params[0];
            mFocusPoint.y = params[1];
        }
        // Maps the stored f-number to a level index. Values below 0.95 clamp to level 0 and values
        // above 16 clamp to the top level. Otherwise the first supported value within 0.15 wins.
        // If no value is that close, mRefocusFnum keeps its old value.
        float fnum = WideAperturePhotoUtil.getWestalgoRefocusFno(mEdofDepth);
        if (fnum < WIDE_APERTURE_MIN_VALUE) {
            mRefocusFnum = WIDE_APERTURE_MIN_LEVEL;
        } else if (fnum > WIDE_APERTURE_MAX_VALUE) {
            mRefocusFnum = WIDE_APERTURE_MAX_LEVEL;
        } else {
            // pick the level whose supported aperture value matches the stored one
            double[] values = ApertureParameter.getDoubleSupportedValues();
            for (int i = 0; i < values.length; i++) {
                if (Math.abs(fnum - values[i]) < WIDE_APERTURE_VALUE_ACCURACY) {
                    mRefocusFnum = i;
                    break;
                }
            }
        }
        setPreviewImages();

    }

    /**
     * Loads the preview YUV and the headerless depth map into the engine, but only when the
     * current level is a valid index. An out-of-range level is logged and nothing is loaded.
     */
    final void setPreviewImages() {
        if (mRefocusFnum >= WIDE_APERTURE_MIN_LEVEL
                && mRefocusFnum <= WIDE_APERTURE_MAX_LEVEL) {
            WideAperturePhotoUtil.setImages(mNativeHandle, mPreviewEdofPhotoYuv, mEdofDepthNoHeader,
            mPreviewImageWidth, mPreviewImageHeight, mDepthWidth, mDepthHeight,
            mWestAlgoOrientation);
        } else {
            GalleryLog.warning(TAG, "setPreviewImages() invalidate Wide aperture level");
        }
    }

    /**
     * Full-size counterpart of setPreviewImages, used before rendering the saved photo.
     */
    private void setImages() {
        if (mRefocusFnum >= WIDE_APERTURE_MIN_LEVEL
                && mRefocusFnum <= WIDE_APERTURE_MAX_LEVEL) {
            WideAperturePhotoUtil.setImages(mNativeHandle, mEdofPhotoYuv, mEdofDepthNoHeader, mImageWidth,
            mImageHeight, mDepthWidth, mDepthHeight, mWestAlgoOrientation);
        } else {
            GalleryLog.warning(TAG, "setImages() invalidate Wide aperture level");
        }
    }

    @Override
    public void leaveEditMode() {
        mIsPreviewMode = false;
    }

    @Override
    public int getWideApertureLevel() {
        return WESTALOG_SUPPORT_APERTURE_LEVEL;
    }

    @Override
    public void setWideApertureValue(int wideApertureLevel) {
        // Picking the level already in use skips rendering and only signals finishRefocus.
        if (mRefocusFnum == wideApertureLevel) {
            if (mListener != null) {
                mListener.finishRefocus();
            }
            return;
        }

        // An out-of-range level falls back to the middle level; for example, with 10 levels 10 / 2
        // gives level 5.
        if (wideApertureLevel >= WIDE_APERTURE_MIN_LEVEL
                && wideApertureLevel < getWideApertureLevel()) {
            mRefocusFnum = wideApertureLevel;
        } else {
            mRefocusFnum = getWideApertureLevel() / HALF_FOR_WIDE_APERTURE_LEVEL;
        }

        refocusProcess(true);
    }

    @Override
    protected int refocusProcess(boolean isInvalidate) {
        // Joins the previous task first, so two renders never touch the native handle or the
        // bitmaps at the same time.
        waitThreadDone(mWideAperturePhotoThread);

        // Reloads the preview images on every run; the engine is only invoked in preview mode.
        mWideAperturePhotoThread = new Thread(new Runnable() {

            @Override
            public void run() {
                setPreviewImages();
                if (mIsPreviewMode) {
                    float fnum = Double.valueOf(ApertureParameter.getDoubleSupportedValues()[mRefocusFnum]).floatValue();
                    GalleryLog.debug(TAG, "refocusProcess refocusFno:" + fnum + " mRefocusFnum:" + mRefocusFnum + " mFocusPoint.x:" + mFocusPoint.x + " mFocusPoint.y:" + mFocusPoint.y + " mWestAlgoOrientation:" + mWestAlgoOrientation);
                    // Focus coordinates are halved for the preview render, while
                    // generateNormalPhoto passes them unhalved for the full-size render.
                    int rve = WideAperturePhotoUtil.runWestalgo(mNativeHandle, mFocusPoint.x / 2,
                            mFocusPoint.y / 2, fnum, mDstPreviewBitmap);
                    if (rve == RUN_WESTALGO_SUCCESS) {
                        if (mListener != null) {
                            mListener.onRefocusComplete();
                        }
                        mIsPhotoChanged = true;
                    }
                }
            }
        });
        mWideAperturePhotoThread.start();
        // Always returns success, because rendering happens on the new thread and reports its
        // result through the listener.
        return RUN_WESTALGO_SUCCESS;
    }

    /**
     * Runs on the worker thread. It loads the full-size images, renders into mDstBitmap, and on
     * success writes the focus point and f-number back into mEdofDepth so that save() keeps them.
     */
    final void generateNormalPhoto() {

        setImages();
        try {
            float fnum = Double.valueOf(ApertureParameter.getDoubleSupportedValues()[mRefocusFnum]).floatValue();
            GalleryLog.debug(TAG, "generateNormalPhoto refocusFno:" + fnum + " mRefocusFnum:" + mRefocusFnum + " mFocusPoint.x:" + mFocusPoint.x + " mFocusPoint.y:" + mFocusPoint.y + " mWestAlgoOrientation:" + mWestAlgoOrientation);
            int rve = WideAperturePhotoUtil.runWestalgo(mNativeHandle, mFocusPoint.x, mFocusPoint.y,
                    fnum, mDstBitmap);
            if (rve != RUN_WESTALGO_SUCCESS) {
                GalleryLog.error(TAG, "fail to run weatAlgo: " + rve);
                return;
            }
            WideAperturePhotoUtil.updateWestalgoRefocusParams(mFocusPoint.x, mFocusPoint.y, fnum,
                    mEdofDepth);
        } catch (IllegalArgumentException e) {
            GalleryLog.error(TAG, "createBitmap() failed in generateNormalPhoto() method, reason: IllegalArgumentException.");
        }
    }

    @Override
    public int saveAs(String filePath) {
        // Saving requires view mode 0. Otherwise both listener callbacks receive -2 and -2 is
        // returned without starting a thread.
        if (getViewMode() != 0) {
            if (mListener != null) {
                mListener.onSaveAsComplete(-2, filePath);
                mListener.onSaveFileComplete(-2);
            }
            GalleryLog.error(TAG, "invalid view mode");
            return -2;
        }
        waitThreadDone(mWideAperturePhotoThread);

        // The path is stored in a field for prapareExif, which clears it when the write finishes.
        mSaveAsFilePath = filePath;
        mWideAperturePhotoThread = new Thread(new Runnable() {

            @Override
            public void run() {
                prapareExif();
            }
        });
        mWideAperturePhotoThread.start();
        return 0;
    }

    /**
     * Exif metadata comes from mNormalPhoto when the file is an EDOF file, and from mEdofPhoto
     * otherwise. The embedded thumbnail is dropped, and the rendered bitmap is written as a JPEG
     * through the exif writer stream. save() and leaveEditMode then run whatever the export result
     * was.
     */
    final void prapareExif() {
        // Cleared before rendering so that a later preview refocus can mark the photo as changed
        // again.
        mIsPhotoChanged = false;

        generateNormalPhoto();

        if (mDstBitmap != null) {
            OutputStream out = null;
            try {
                ExifInterface exif = new ExifInterface();
                if (mIsEdofFile) {
                    exif.readExif(mNormalPhoto);
                } else {
                    exif.readExif(mEdofPhoto);
                }
                exif.removeCompressedThumbnail();

                addExtraExifTag(exif);

                out = exif.getExifWriterStream(mSaveAsFilePath);
                mDstBitmap.compress(Bitmap.CompressFormat.JPEG, BITMAP_COMPRESS_QUALITY, out);

                out.flush();
                if (mListener != null) {
                    mListener.onSaveAsComplete(0, mSaveAsFilePath);
                }
            } catch (IOException e) {
                if (mListener != null) {
                    mListener.onSaveAsComplete(-1, mSaveAsFilePath);
                }
                GalleryLog.error(TAG, "saveAs() fail for IO, save path:"
                        + LogUtils.garbleFilePath(mSaveAsFilePath));
            } catch (Throwable e) {
                if (mListener != null) {
                    mListener.onSaveAsComplete(-1, mSaveAsFilePath);
                }
                GalleryLog.error(TAG, "fail to get exif thumb file : mIsEdofFile = " + mIsEdofFile);
            } finally {
                closeSilently(out);
                mSaveAsFilePath = null;
            }
        } else if (mListener != null) {
            // A missing destination bitmap is reported as -2, while exceptions during writing are
            // reported as -1.
            mListener.onSaveAsComplete(-2, mSaveAsFilePath);
        }
        int ret = save();
        leaveEditMode();
        if (mListener != null) {
            mListener.onSaveFileComplete(ret);
        }
    }

    @Override
    public void saveFile() {
        if (getViewMode() != 0) {
            if (mListener != null) {
                mListener.onSaveFileComplete(-2);
            }
            GalleryLog.error(TAG, "invalid view mode");
            return;
        }
        // Waits for any pending refocus so the final render uses the latest level and focus point.
        waitThreadDone(mWideAperturePhotoThread);

        mWideAperturePhotoThread = new Thread(new Runnable() {

            @Override
            public void run() {
                mIsPhotoChanged = false;

                generateNormalPhoto();

                // The watermark is added after the full-size render and before save() writes the
                // file.
                addWaterMark();
                int ret = save();
                if (mListener != null) {
                    mListener.onSaveFileComplete(ret);
                }
            }
        });
        mWideAperturePhotoThread.start();
    }

    /**
     * An interrupted join is only logged, and the caller continues without the thread having
     * finished.
     */
    private void waitThreadDone(Thread thread) {
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                GalleryLog.info(TAG, "Thread.join() failed, for InterruptedException.");
            }
        }
    }

    public int applyFilter(FilterType filter) {
        return NEGATIVE_ONE;
    }

    @Override
    protected boolean getUncompressedDepthData() {
        return true;
    }

    @Override
    protected String getWideApertureFileTag() {
        return WESTALGO_WIDE_APERTURE_FILE_TAG;
    }

    @Override
    protected boolean loadWideApertureParams() {
        return true;
    }

    @Override
    protected void getDepthHeader() {
        mWestAlgoOrientation = getBlockValueFromBytes(ORIENTATION_INDEX);
        mDepthWidth = getBlockValueFromBytes(WIDTH_INDEX);
        mDepthHeight = getBlockValueFromBytes(HEIGHT_INDEX);
    }

    // reads the little-endian int stored in the given 4-byte block of the depth header
    private int getBlockValueFromBytes(int index) {
        // Example: index 7 covers bytes 28 to 31, so max is 32 and mEdofDepth must hold at least
        // 32 bytes.
        int start = index * INT_BITS;
        int max = (index + 1) * INT_BITS;
        if (mEdofDepth != null && max <= mEdofDepth.length) {
            byte[] temp = new byte[INT_BITS];
            for (int i = 0; i < INT_BITS; i++) {
                temp[i] = mEdofDepth[start + i];
            }
            return GalleryUtils.littleEdianByteArrayToInt(temp, 0, INT_BITS);
        }
        return 0;
    }

    @Override
    protected void destroy() {
        if (getViewMode() == 0) {
            leaveEditMode();
        }

        mEdofPhoto = null;
        mEdofDepth = null;
        mEdofDepthNoHeader = null;
        mDepthDataLenBytes = null;
        mFocusPoint = null;
        mNormalPhoto = null;
        mWaterMark = null;

        recycleBitmap(mSrcBitmap);
        mSrcBitmap = null;

        recycleBitmap(mPreviewBitmap);
        mPreviewBitmap = null;

        recycleBitmap(mDstPreviewBitmap);
        mDstPreviewBitmap = null;

        recycleBitmap(mDstBitmap);
        mDstBitmap = null;

        WideAperturePhotoUtil.uninitWestalgo(mNativeHandle);
        mNativeHandle = 0;

        mEdofPhotoYuv = null;
        mPreviewEdofPhotoYuv = null;
    }
}
