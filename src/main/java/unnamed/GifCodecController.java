/*
 * Decodes single video frames at a given time through one FfmpegVideoUtil instance, saves each
 * decoded frame as a JPEG with saveBmpToJpeg, and keeps the on-disk frame cache bounded.
 * setDataSource must run first to create and init the decoder, and decodeBitmapByTime then refuses
 * any other path. Each decode that counts toward cache size posts a CacheTrimTask to a pooled
 * worker, which calls trimCache there. fetchFrame and releaseFfmpeg share the instance lock, so
 * getBmpFrame is never called while the decoder is being released.
 */
package unnamed;

import android.graphics.Bitmap;

import com.huawei.himovie.fastpreviewframe.abilityutils.AppContext;
import com.huawei.himovie.fastpreviewframe.abilityutils.FileUtils;
import com.huawei.himovie.fastpreviewframe.abilityutils.LoggerEx;
import com.huawei.himovie.fastpreviewframe.abilityutils.MathUtils;
import com.huawei.himovie.fastpreviewframe.abilityutils.StringUtils;
import com.huawei.himovie.fastpreviewframe.impl.utils.FfmpegVideoUtil;
import com.huawei.himovie.fastpreviewframe.impl.utils.GifUtils;
import com.huawei.himovie.fastpreviewframe.impl.utils.ImageCacheManager;
import com.huawei.himovie.fastpreviewframe.impl.utils.VideoUriUtils;
import com.huawei.wisevideo.entity.BmpFrameParam;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

public class GifCodecController implements FfmpegVideoUtil.IVideo2JpegListener {
    private FfmpegVideoUtil mFfmpegVideoUtil;

    /**
     * Seek mode passed to every frame fetch; setDataSource picks 1 for short, small videos and 0
     * otherwise.
     */
    private int seekMode = 0;

    /**
     * Worker allocated lazily by tag on the first cache-counted decode and given back in release.
     */
    private WorkerHandle mClearSpaceThread;

    private final String tag = "<PREVIEW>GifCodecController_" + hashCode();

    @Override
    public void onVideo2JpegProgress(int startTime, int endTime, int totalCount) {
    }

    private void deleteFile(File file) {
        FileUtils.deleteFile(file);
    }

    /**
     * Derives the output height from the source aspect ratio: a 1920x1080 source at width 320
     * gives 320*1080/1920 = 180. A source width of 0 returns null, which also avoids dividing by
     * zero.
     */
    private synchronized Bitmap fetchFrame(int pos, int width) {
        int originSWidth = mFfmpegVideoUtil.getVideoSourceWidth();
        if (originSWidth == 0) {
            return null;
        }
        int originSHeight = mFfmpegVideoUtil.getVideoSourceHeight();

        BmpFrameParam bmpFrameParam = new BmpFrameParam();
        bmpFrameParam.setPixelFormat(3);
        bmpFrameParam.setRotate(true);
        int srcHeight = width * originSHeight / originSWidth;
        bmpFrameParam.setHeight(srcHeight);
        bmpFrameParam.setWidth(width);
        bmpFrameParam.setTimeMs(pos);
        bmpFrameParam.setMode(seekMode);
        return mFfmpegVideoUtil.getBmpFrame(bmpFrameParam);
    }

    public Bitmap decodeBitmapByTime(String filePath, int widht, int height, int time, boolean addToCacheSize) {
        LoggerEx.d(tag, "decodeBitmapByTime, filePath: " + filePath + ", time: " + time
                + ", addToCacheSize: " + addToCacheSize);
        // Trimming is queued before decoding, so it may run on the worker while this decode
        // proceeds.
        if (addToCacheSize) {
            startClearSpaceThread();
        }

        GifUtils.createNoMediaFile(filePath);
        // The field is copied to a local so a concurrent release that nulls it cannot break the
        // check and the use that follows.
        FfmpegVideoUtil ffmpegVideoUtil = mFfmpegVideoUtil;
        if (ffmpegVideoUtil == null) {
            LoggerEx.w(tag, "decodeBitmapByTime ffmpegVideoUtil is null, return.");
            return null;
        }

        // The decoder is bound to one file; a request for another path gets null rather than a
        // frame of the wrong video.
        if (!StringUtils.isEqual(filePath, ffmpegVideoUtil.getFilePath())) {
            LoggerEx.w(tag, "getBmpFrame, mFfmpegVideoUtil filepath not match, return.");
            return null;
        }

        Bitmap bmp = null;
        try {
            bmp = fetchFrame(time, widht);
            // save bmp here
            FfmpegVideoUtil ffmpegVideoUtilSave = mFfmpegVideoUtil;
            if (ffmpegVideoUtilSave != null) {
                ffmpegVideoUtilSave.saveBmpToJpeg(bmp, widht, height, time, filePath);
            }
        } catch (Throwable throwable) {
            LoggerEx.e(tag, "decodeBitmapByTime for frame", throwable);
        }
        return bmp;
    }

    private void startClearSpaceThread() {
        if (mClearSpaceThread == null) {
            mClearSpaceThread = WorkerThreadPool.allocWorker(tag);
        }

        if (mClearSpaceThread != null) {
            mClearSpaceThread.post(new CacheTrimTask(this));
        }
    }

    /**
     * Sizes are in KB. Trimming starts only above 20480K and deletes one file per pass, the path
     * of the first key the play-history map iterates, until the size is 10240K or less. It stops
     * early, without writing the size back, when the map is null, has at most one entry, or the
     * path is empty.
     */
    final void trimCache() {
        long cacheSize = ImageCacheManager.getInstance().getCacheSize();
        LoggerEx.i(tag, "cache size: " + cacheSize + "K");
        if (cacheSize > 20480L) {
            Map<Long, String> playHistoryRecords;
            while (cacheSize > 10240L) {
                playHistoryRecords = ImageCacheManager.getInstance().getPlayHistoryRecords();
                if (playHistoryRecords == null || playHistoryRecords.size() <= 1) {
                    LoggerEx.w(tag, "delete file, map is null or too small");
                    return;
                }
                Iterator<Long> iter = playHistoryRecords.keySet().iterator();
                if (!iter.hasNext()) {
                    return;
                }
                Long keyOldTime = iter.next();
                String valuePath = playHistoryRecords.get(keyOldTime);
                if (StringUtils.isEmpty(valuePath)) {
                    return;
                }
                deleteFile(new File(valuePath));
                // The loop condition uses the manager's size, re-read after each deletion.
                cacheSize = ImageCacheManager.getInstance().getCacheSize();
                ImageCacheManager.getInstance().getPlayHistoryRecords().remove(keyOldTime);
            }
            LoggerEx.i(tag, "after delete size: " + cacheSize);
            ImageCacheManager.getInstance().setCacheSize(cacheSize);
        }
    }

    /**
     * Opens the decoder only while none exists; later calls with any path are ignored.
     */
    public void setDataSource(String path) {
        try {
            if (mFfmpegVideoUtil == null) {
                long start = System.currentTimeMillis();
                String videoInfoSafePath = VideoUriUtils.transformPathForPrint(path);
                LoggerEx.i(tag, "setDataSource, start time: "
                        + start + ",path=" + videoInfoSafePath);
                mFfmpegVideoUtil = new FfmpegVideoUtil(AppContext.getContext());
                LoggerEx.i(tag, "setDataSource, init begin");
                mFfmpegVideoUtil.init(path);

                long duration = mFfmpegVideoUtil.getDuration();
                // Mode 1 needs a duration of at most 60000 ms and a larger source side below 2048:
                // a 45 s 1920x1080 clip gets 1, while a 90 s clip or a 3840x2160 source gets 0.
                if (duration <= 60 * 1000
                        && MathUtils.getMaxNumber(mFfmpegVideoUtil.getVideoSourceHeight(),
                        mFfmpegVideoUtil.getVideoSourceWidth()) < 2 * 1024) {
                    seekMode = 1;
                } else {
                    seekMode = 0;
                }

                LoggerEx.i(tag, "setDataSource, start cost time: " + (System.currentTimeMillis() - start)
                        + ",seekMode=" + seekMode
                        + ",path=" + videoInfoSafePath);
            }
        } catch (Exception e) {
            LoggerEx.e(tag, "setDataSource", e);
            // Any init failure leaves the mode at 0.
            seekMode = 0;
        }
    }

    private synchronized void releaseFfmpeg() {
        if (mFfmpegVideoUtil != null) {
            mFfmpegVideoUtil.release();
            mFfmpegVideoUtil = null;
        }
    }

    public void release() {
        LoggerEx.i(tag, "release begin" + " clearSpaceThread exist=" + (mClearSpaceThread != null));
        if (mClearSpaceThread != null) {
            // The worker is released by tag, the same key it was allocated with.
            WorkerThreadPool.releaseWorker(tag);
        }
        releaseFfmpeg();
        LoggerEx.i(tag, "release end");
    }

    public FfmpegVideoUtil getFfmpegVideoUtil() {
        return mFfmpegVideoUtil;
    }
}
