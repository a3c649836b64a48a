/*
 * Stand-in for the HiAI vision kit's VideoTimeInterval (com.huawei.hiai.vision.visionkit.video,
 * the maker's SDK): a time span of a video.
 */

package com.huawei.hiai.vision.visionkit.video;

import android.os.Bundle;

/**
 * A span by its begin and end time.
 */
public class VideoTimeInterval {
    private long beginTimeStamp;

    private long endTimeStamp;

    public long getBeginTimeStamp() {
        return beginTimeStamp;
    }

    public long getEndTimeStamp() {
        return endTimeStamp;
    }

    public static VideoTimeInterval fromBundle(Bundle bundle) {
        VideoTimeInterval interval = new VideoTimeInterval();
        if (bundle != null) {
            interval.beginTimeStamp = bundle.getLong("begin_time_stamp");
            interval.endTimeStamp = bundle.getLong("end_time_stamp");
        }
        return interval;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putLong("begin_time_stamp", beginTimeStamp);
        bundle.putLong("end_time_stamp", endTimeStamp);
        return bundle;
    }
}
