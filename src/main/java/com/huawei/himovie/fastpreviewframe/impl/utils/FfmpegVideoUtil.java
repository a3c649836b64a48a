/*
 * Wraps one VideoInfoUtil decoder bound to a video file. init opens the file, the getters report
 * duration, size, codecs, audio format, bitrate and frame rate, and getBmpFrame grabs a still
 * bitmap at a given time, which saveBmpToJpeg can write as a JPEG under a folder derived by
 * GifUtils. Decoder calls are synchronized on the instance, so init, release and frame grabs on
 * different threads cannot overlap. Call init before any query and release when done. Each query
 * returns null, 0 or -1 while the decoder reference is null, and frame grabs swallow decoder
 * errors and return null.
 */
package com.huawei.himovie.fastpreviewframe.impl.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.huawei.himovie.fastpreviewframe.abilityutils.CastUtils;
import com.huawei.himovie.fastpreviewframe.abilityutils.CloseUtils;
import com.huawei.himovie.fastpreviewframe.abilityutils.LoggerEx;
import com.huawei.himovie.fastpreviewframe.abilityutils.MathUtils;
import com.huawei.himovie.fastpreviewframe.abilityutils.StringUtils;
import com.huawei.wisevideo.VideoInfoUtil;
import com.huawei.wisevideo.entity.BmpFrameParam;

import java.io.FileOutputStream;
import java.io.IOException;

public class FfmpegVideoUtil {

    /**
     * Mode values for getBmpFrame; the mode is passed to the decoder unchanged.
     */
    public static final int SEARCH_KEY_FRAME = 0;

    public static final int SEARCH_CLOSEST_FRAME = 1;

    public static final int AUTO_MODE = -1;

    private static final String TAG = "<PREVIEW>FfmpegVideoUtil";

    private VideoInfoUtil mVideoInfoUtil = null;

    /**
     * Path last passed to init; it is stored before the decoder opens it, so it is set even if
     * init throws.
     */
    private String filePath;

    public FfmpegVideoUtil(Context context) {
        mVideoInfoUtil = new VideoInfoUtil(context);
    }

    /**
     * Unlike frame grabs, decoder failures here reach the caller as the declared exceptions.
     */
    public synchronized void init(String filePath) throws IOException, IllegalArgumentException, IllegalStateException {
        this.filePath = filePath;
        if (mVideoInfoUtil != null) {
            mVideoInfoUtil.init(filePath);
        }
    }

    /**
     * Frees the decoder's resources; the reference itself stays set.
     */
    public synchronized void release() {
        if (mVideoInfoUtil != null) {
            mVideoInfoUtil.release();
        }
    }

    /**
     * saveBmpToJpeg
     * 
     * @param bmp bmp
     * @param sizeW sizeW
     * @param sizeH sizeH
     * @param position position
     * @param dirPath dirPath
     * @return result
     */
    public boolean saveBmpToJpeg(Bitmap bmp, int sizeW, int sizeH, int position, String dirPath) {
        // An empty path means no folder could be derived, for example from a null or empty
        // dirPath, and nothing is written.
        String pathTag = GifUtils.buildTargetFileUri(dirPath, sizeW, sizeH, position);
        if (StringUtils.isEmpty(pathTag)) {
            return false;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(pathTag);
            // Quality 100 is the highest JPEG setting; the result is compress's own success flag,
            // and finally closes the stream either way.
            return bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception e) {
            // Any exception, including one from a null bmp or an unwritable path, ends in false.
            LoggerEx.e(TAG, "saveBmpToJpeg failed", e);
        } finally {
            CloseUtils.close(fos);
        }
        return false;
    }

    /**
     * get Bmp Frame from video file
     * @param pixelFormat pixelFormat
     * @param timeMs timeUs
     * @param mode mode
     * @return bitmap
     */
    private synchronized Bitmap getBmpFrame(int pixelFormat, long timeMs, int mode) {
        long duration = getDuration(); // 获取视频时长，单位为毫秒
        // With a 60000 ms video, 90000 becomes 60000 and -5 becomes 0; if getDuration returns 0
        // because the decoder is missing, every time becomes 0.
        long finalTimeUs = timeMs >= 0 // 支持负数，特殊处理该情况
            ? Math.min(timeMs, duration)
            : 0;
        try {
            if (mVideoInfoUtil != null) {
                return mVideoInfoUtil.getBmpFrame(pixelFormat, finalTimeUs, true, mode);
            }
        } catch (Exception exception) {
            // 对上层隐藏所有异常
            LoggerEx.w(TAG, "getBmpFrame error");
        }
        return null;
    }

    /**
     * Passes a caller-built parameter set straight to the decoder; a null argument or any decoder
     * exception gives null.
     */
    public synchronized Bitmap getBmpFrame(BmpFrameParam bmpFrameParam) {
        if (bmpFrameParam == null) {
            return null;
        }
        try {
            if (mVideoInfoUtil != null) {
                return mVideoInfoUtil.getBmpFrame(bmpFrameParam);
            }
        } catch (Exception exception) {
            // 对上层隐藏所有异常
            LoggerEx.w(TAG, "getBmpFrame bmpFrameParam error");
        }
        return null;
    }

    /**
     * get Bmp Frame from video file
     * @param timeMs timeUs
     * @param mode mode
     * @return bitmap
     */
    public Bitmap getBmpFrame(long timeMs, int mode) {
        // Start time for the cost figure in the log lines below.
        long lbTime = System.currentTimeMillis();
        int videoSourceWidth = getVideoSourceWidth();
        int videoSourceHeight = getVideoSourceHeight();
        // The larger side decides the branch, so a portrait 2160x3840 video also takes the
        // reduced-size path.
        int maxVideoSize = MathUtils.getMaxNumber(videoSourceWidth, videoSourceHeight);
        Bitmap bitmap = null;
        if (maxVideoSize >= 3840) {
            // 4K及以上视频按一半尺寸取帧
            BmpFrameParam bmpFrameParam = new BmpFrameParam();
            bmpFrameParam.setRotate(true);
            // Integer division halves each side: 3840x2160 requests 1920x1080, and an odd 4095
            // becomes 2047.
            bmpFrameParam.setHeight(videoSourceHeight / 2);
            bmpFrameParam.setWidth(videoSourceWidth / 2);
            bmpFrameParam.setTimeMs(timeMs);
            bmpFrameParam.setMode(mode);
            bmpFrameParam.setPixelFormat(3);
            bitmap = CastUtils.cast(getBmpFrame(bmpFrameParam), Bitmap.class);
        } else {
            // Smaller videos go through the clamping overload with the same pixel format 3 and no
            // explicit size; that overload clamps the time, while the 4K branch passes timeMs
            // unchanged.
            bitmap = CastUtils.cast(getBmpFrame(3, timeMs, mode), Bitmap.class);
        }

        if (bitmap != null) {
            LoggerEx.i(TAG, "getBmpFrame OK,mode=" + mode + ",timeMs=" + timeMs + ",cost(ms)="
                + (System.currentTimeMillis() - lbTime) + ",maxVideoSize=" + maxVideoSize + ",width=" + bitmap.getWidth()
                + ",height=" + bitmap.getHeight());
        } else {
            LoggerEx.w(TAG, "getBmpFrame failed,mode=" + mode + ",timeMs=" + timeMs + ",cost(ms)="
                + (System.currentTimeMillis() - lbTime) + ",maxVideoSize=" + maxVideoSize);
        }

        return bitmap;
    }

    /**
     * 获取video和audio的编码信息
     * @return codecInfo
     */
    public String getCodecInfo() {
        // Only audio stream 0 is considered.
        String videoCodec = getVideoCodecName();
        String audioCodec = getAudioCodecName(0);

        String info = videoCodec;

        // "h264" with "aac" gives "h264, aac"; a blank video codec with "aac" gives "aac"; no
        // audio codec and a null video codec gives "".
        if (StringUtils.isNotBlank(audioCodec)) {
            if (StringUtils.isNotBlank(videoCodec)) {
                info = videoCodec + ", " + audioCodec;
            } else {
                info = audioCodec;
            }
        } else if (videoCodec == null) {
            info = "";
        } else {
            // This branch only writes a debug line; info keeps the video codec as it is, even if
            // blank.
            LoggerEx.d("<PREVIEW>FfmpegVideoUtil", "for code checkstyle!");
        }
        return info;
    }

    public synchronized String getVideoCodecName() {
        if (mVideoInfoUtil != null) {
            return mVideoInfoUtil.getVideoCodecName();
        }
        return null;
    }

    public synchronized String getAudioCodecName(int streamIndex) {
        if (mVideoInfoUtil != null) {
            return mVideoInfoUtil.getAudioCodecName(streamIndex);
        }
        return null;
    }

    /**
     * 获取audio的声道数和采样率
     * @return format
     */
    public String getAudioFormat() {
        // Built from audio stream 0: 2 channels at 48000 Hz give "2x48000 Hz", only a 44100 rate
        // gives "44100 Hz", only 2 channels give "2x", and neither gives null.
        String format = null;
        int channel = getAudioChannels(0);
        if (channel > 0) {
            format = channel + "x";
        }
        int sampleRate = getAudioSampleRateInHertz(0);
        if (sampleRate > 0) {
            format = (format == null ? "" : format) + sampleRate + " Hz";
        }
        return format;
    }

    public synchronized int getAudioChannels(int streamIndex) {
        if (mVideoInfoUtil != null) {
            return mVideoInfoUtil.getAudioChannels(streamIndex);
        }
        return -1;
    }

    public synchronized int getAudioSampleRateInHertz(int streamIndex) {
        if (mVideoInfoUtil != null) {
            return mVideoInfoUtil.getAudioSampleRateInHertz(streamIndex);
        }
        return -1;
    }

    public synchronized int getBitrate() {
        if (mVideoInfoUtil != null) {
            return mVideoInfoUtil.getBitrate();
        }
        return 0;
    }

    public synchronized int getVideoStreamFPS() {
        if (mVideoInfoUtil != null) {
            return mVideoInfoUtil.getVideoStreamFPS();
        }

        return -1;

    }

    /**
     * Feeds the time clamp in the private getBmpFrame.
     */
    public synchronized long getDuration() {
        if (mVideoInfoUtil != null) {
            return mVideoInfoUtil.getDuration(); // 获取视频时长，单位为毫秒
        }
        return 0;
    }

    /**
     * getBmpFrame(long, int) reads width and height separately to pick its branch; the 0 returned
     * with no decoder sends it down the plain path.
     */
    public synchronized int getVideoSourceWidth() {
        if (mVideoInfoUtil != null) {
            return mVideoInfoUtil.getVideoSourceWidth();
        }
        return 0;
    }

    public synchronized int getVideoSourceHeight() {
        if (mVideoInfoUtil != null) {
            return mVideoInfoUtil.getVideoSourceHeight();
        }
        return 0;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * 监听回调
     *
     */
    public interface IVideo2JpegListener {
        /**
         * onVideo2JpegProgress
         * 
         * @param maxDuration maxDuration
         * @param curProgress curProgress
         * @param mode mode
         */
        void onVideo2JpegProgress(int maxDuration, int curProgress, int mode);
    }
}
