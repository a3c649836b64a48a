/*
 * Stand-in for the HiAI vision kit's AEModelConfiguration
 * (com.huawei.hiai.vision.visionkit.image.detector, the maker's SDK): the settings of the aesthetic
 * model, sent to the engine as JSON.
 */

package com.huawei.hiai.vision.visionkit.image.detector;

import android.util.Pair;

import com.huawei.hiai.vision.visionkit.common.Video;

import java.util.List;

import org.json.JSONObject;

/**
 * Aesthetic model settings; its video summary settings are in getSummerizationConf().
 */
public class AEModelConfiguration {
    private final VideoSummerizationConf summerizationConf = new VideoSummerizationConf();

    public VideoSummerizationConf getSummerizationConf() {
        return summerizationConf;
    }

    /**
     * How the video summary is made: its shortest and longest length (seconds), its mode and the
     * videos with their candidate segments.
     */
    public static class VideoSummerizationConf {
        private int summerizationMinLen;

        private int summerizationMaxLen;

        private int summerizationMode;

        private VideoSummerizationParm[] summerizationParm;

        public void setSummerizationMinLen(int summerizationMinLen) {
            this.summerizationMinLen = summerizationMinLen;
        }

        public void setSummerizationMaxLen(int summerizationMaxLen) {
            this.summerizationMaxLen = summerizationMaxLen;
        }

        public void setSummerizationMode(int summerizationMode) {
            this.summerizationMode = summerizationMode;
        }

        public void setSummerizationParm(VideoSummerizationParm[] summerizationParm) {
            this.summerizationParm = summerizationParm;
        }

        /**
         * One video of a summary, its candidate segments (start and end times) and its aesthetic
         * scores.
         */
        public static class VideoSummerizationParm {
            private final String videoPath;

            private final List<Pair<Long, Long>> timestamps;

            private final String aestheticResult;

            public VideoSummerizationParm(Video video, List<Pair<Long, Long>> timestamps, JSONObject aestheticResult) {
                this.videoPath = video == null ? null : video.getPath();
                this.timestamps = timestamps;
                this.aestheticResult = aestheticResult == null ? null : aestheticResult.toString();
            }
        }
    }
}
