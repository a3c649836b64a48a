/*
 * Carries four tuning values (a sleep time in milliseconds, a thread priority, a thread count and
 * a list of cores) and moves them between processes as a Parcelable; the Parcel constructor reads
 * the fields in exactly the order writeToParcel writes them.
 */
package com.huawei.vision.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class ApResult implements Parcelable {
    public static final Parcelable.Creator<ApResult> CREATOR = new Parcelable.Creator<ApResult>() {
        @Override
        public ApResult createFromParcel(Parcel source) {
            return new ApResult(source);
        }

        @Override
        public ApResult[] newArray(int size) {
            return new ApResult[size];
        }
    };

    private int mSleepMs;
    private int mThreadPriority;
    private int mThreadNum;
    private int[] mCores = null;

    /**
     * The cores array is copied, so later changes to the caller's array do not reach this object;
     * a null array stays null.
     */
    public ApResult(int sleepMs, int threadPriority, int threadNum, int[] core) {
        mSleepMs = sleepMs;
        mThreadPriority = threadPriority;
        mThreadNum = threadNum;
        mCores = core != null ? Arrays.copyOf(core, core.length) : null;
    }

    /**
     * A null parcel leaves every field at its default: zero for the integers and null for the
     * cores.
     */
    protected ApResult(Parcel source) {
        if (source == null) {
            return;
        }
        mSleepMs = source.readInt();
        mThreadPriority = source.readInt();
        mThreadNum = source.readInt();
        mCores = source.createIntArray();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (dest == null) {
            return;
        }
        dest.writeInt(mSleepMs);
        dest.writeInt(mThreadPriority);
        dest.writeInt(mThreadNum);
        dest.writeIntArray(mCores);
    }

    public int getSleepMs() {
        return mSleepMs;
    }

    @Override
    public String toString() {
        return "sleepMs:" + mSleepMs + " threadNum:" + mThreadNum + " threadPriority:" + mThreadPriority + " core:"
                + Arrays.toString(mCores);
    }
}
