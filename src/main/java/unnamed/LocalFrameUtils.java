/*
 * Picks how many frames to cut for a video from the natural log of its length in whole seconds,
 * never fewer than 1.
 */
package unnamed;

import com.huawei.himovie.fastpreviewframe.abilityutils.LoggerEx;

public class LocalFrameUtils {
    private static final String TAG = "<PREVIEW><FRAME>LocalFrameUtils";

    private static final float FRAME_COEFFICIENT = 1.5f;

    /**
     * 依据时长获取裁剪帧数
     *
     * @param durationMS 视频时长 ms
     * @return 帧数
     */
    public static int makeFrameCount(long durationMS) {
        // Example: 60000 ms gives 60 s, 2.8958 × ln 60 + 0.5016 ≈ 12.36, and × 1.5 ≈ 18.54, so 18
        // frames; under 1000 ms the log of 0 is negative infinity and the guard returns 1.
        int second = (int) (durationMS / 1000L);
        double dst = 2.8958f * Math.log(second) + 0.5016f;
        dst *= FRAME_COEFFICIENT;
        int frameCount = (int) dst;
        LoggerEx.i(TAG, "makeFrameCount, duration: " + durationMS + ", frameCount: " + frameCount);
        if (frameCount < 1) {
            LoggerEx.w(TAG, "only one frame.");
            return 1;
        }
        return frameCount;
    }
}
