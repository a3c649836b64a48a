/*
 * Stand-in for the HiAI vision kit's VideoTimeInterval (com.huawei.hiai.vision.visionkit.video,
 * the maker's SDK): a time span of a video.
 */

package com.huawei.hiai.vision.visionkit.video;

import android.os.Bundle;

/**
 * A span by its begin and end time (milliseconds of the video).
 */
public class VideoTimeInterval {
    private int beginTimeStamp;

    private int endTimeStamp;

    public int getBeginTimeStamp() {
        return beginTimeStamp;
    }

    public int getEndTimeStamp() {
        return endTimeStamp;
    }

    public static VideoTimeInterval fromBundle(Bundle bundle) {
        VideoTimeInterval interval = new VideoTimeInterval();
        if (bundle != null) {
            interval.beginTimeStamp = bundle.getInt("begin_time_stamp");
            interval.endTimeStamp = bundle.getInt("end_time_stamp");
        }
        return interval;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("begin_time_stamp", beginTimeStamp);
        bundle.putInt("end_time_stamp", endTimeStamp);
        return bundle;
    }
}
