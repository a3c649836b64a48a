/*
 * Measures nested durations. begin pushes the current wall-clock time with a label, and end pops
 * the most recent one and logs its elapsed milliseconds under the tag. Calls pair up like
 * brackets, and an end with no pending begin does nothing.
 */
package com.huawei.gallery.search.util;

import com.android.gallery3d.util.GalleryLog;

import java.util.Stack;

public class TimeTrace {

    private Stack<TraceInfo> mTimeStack = new Stack<TraceInfo>();
    private String mTag;

    public TimeTrace(String tag) {
        mTag = tag;
    }

    public void begin(String info) {
        mTimeStack.push(new TraceInfo(System.currentTimeMillis(), info));
    }

    public void end() {
        if (!mTimeStack.isEmpty()) {
            TraceInfo traceInfo = mTimeStack.pop();
            // Example: a begin at 1000 ms and an end at 1250 ms log "label cost:250ms".
            long value = System.currentTimeMillis() - traceInfo.getTime();
            GalleryLog.d(mTag, traceInfo.getInfo() + " cost:" + value
                    + "ms");
        }
    }

    private static class TraceInfo{
        private long mTime;
        private String mInfo;

        TraceInfo(long time, String desc) {
            mTime = time;
            mInfo = desc;
        }

        public long getTime() {
            return mTime;
        }

        public String getInfo() {
            return mInfo;
        }
    }
}
