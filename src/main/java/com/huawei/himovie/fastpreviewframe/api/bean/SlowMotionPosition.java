package com.huawei.himovie.fastpreviewframe.api.bean;

/**
 * The part of a slow-motion video that plays slowed down, from start to end in milliseconds.
 */
public class SlowMotionPosition {
    private final int start;

    private final int end;

    public SlowMotionPosition(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
