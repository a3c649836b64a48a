/*
 * Holds a sync status that can be changed: a state, a step, an error code and a last sync time,
 * carried across processes as a Parcelable. readFromParcel is the single reader shared by the
 * Parcel constructor and the copy constructor. The copy constructor clones an object by writing it
 * into a temporary Parcel and reading it back. equals and hashCode look only at state and
 * errorCode.
 */
package com.huawei.nemo.sdk.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * 同步状态
 */
public class HdcSyncState implements Parcelable {
    public static final int STANDBY = 0; //准备同步
    public static final int RUNNING = 1; //正在同步
    public static final int FAILURE = 2; //同步出错
    /**
     * The step constants reuse the values 0 and 1 from the state constants. They belong in the
     * separate step field, so STEP_DOWNLOAD and STANDBY are both 0 without any clash.
     */
    public static final int STEP_DOWNLOAD = 0; //正在下载
    public static final int STEP_UPLOAD = 1; //正在上传

    /**
     * A new object starts as STANDBY at STEP_DOWNLOAD, with errorCode 0 and lastSyncTime 0.
     */
    private int state = STANDBY;

    private int step = STEP_DOWNLOAD;

    private int errorCode;

    private long lastSyncTime;

    public HdcSyncState() {
    }

    /**
     * A null argument leaves every field at its default. Otherwise all four fields are copied by a
     * Parcel round trip.
     */
    public HdcSyncState(HdcSyncState state) {
        if (state != null) {
            Parcel parcel = Parcel.obtain();
            state.writeToParcel(parcel, 0);
            // The write leaves the position at the end of the data, so it must be reset to 0
            // before reading back. recycle then returns the Parcel to the pool.
            parcel.setDataPosition(0);
            readFromParcel(parcel);
            parcel.recycle();
        }
    }

    protected HdcSyncState(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<HdcSyncState> CREATOR = new Creator<HdcSyncState>() {
        @Override
        public HdcSyncState createFromParcel(Parcel in) {
            return new HdcSyncState(in);
        }

        @Override
        public HdcSyncState[] newArray(int size) {
            return new HdcSyncState[size];
        }
    };

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public long getLastSyncTime() {
        return lastSyncTime;
    }

    public void setLastSyncTime(long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(state);
        dest.writeInt(step);
        dest.writeInt(errorCode);
        dest.writeLong(lastSyncTime);
    }

    /**
     * Declared final because the constructors call it, so a subclass cannot override it. Reads
     * must follow writeToParcel's order: three ints, then a long.
     */
    public final void readFromParcel(Parcel in) {
        state = in.readInt();
        step = in.readInt();
        errorCode = in.readInt();
        lastSyncTime = in.readLong();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || !(o instanceof HdcSyncState)) {
            return false;
        }
        HdcSyncState that = (HdcSyncState) o;
        // step and lastSyncTime are ignored here. Two states that differ only in sync time or step
        // are equal, and hashCode uses the same two fields.
        return state == that.state && errorCode == that.errorCode;
    }

    @Override
    public int hashCode() {
        return Objects.hash(state, errorCode);
    }

    @Override
    public String toString() {
        // Returns a fixed name without any field values, so logs show no status details.
        return "HdcSyncState";
    }
}
