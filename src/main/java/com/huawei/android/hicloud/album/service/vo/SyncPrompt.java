/*
 * A mutable bean of two int states and a latest sync time that is passed as a Parcel. Both sides
 * keep the order int, int, long. Every field has a getter and a setter, so a holder can change any
 * value before passing it on.
 */
package com.huawei.android.hicloud.album.service.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The sync state the gallery shows, handed to the service so that both show the same.
 */
public class SyncPrompt implements Parcelable {
    /**
     * Static field that Android looks up by name to create a SyncPrompt from a parcel.
     */
    public static final Creator<SyncPrompt> CREATOR = new Creator<SyncPrompt>() {
        @Override
        public SyncPrompt createFromParcel(Parcel in) {
            return new SyncPrompt(in);
        }

        @Override
        public SyncPrompt[] newArray(int size) {
            return new SyncPrompt[size];
        }
    };

    private int state;

    private int stoppedState;

    /**
     * A long, read last with readLong. It is 0 when never set.
     */
    private long latestSyncTime;

    public SyncPrompt() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected SyncPrompt(Parcel in) {
        state = in.readInt();
        stoppedState = in.readInt();
        latestSyncTime = in.readLong();
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getStoppedState() {
        return stoppedState;
    }

    public void setStoppedState(int stoppedState) {
        this.stoppedState = stoppedState;
    }

    public long getLatestSyncTime() {
        return latestSyncTime;
    }

    public void setLatestSyncTime(long latestSyncTime) {
        this.latestSyncTime = latestSyncTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // state first, then stoppedState. Both are ints, so swapping them would raise no error and
        // would silently exchange the two values.
        dest.writeInt(state);
        dest.writeInt(stoppedState);
        dest.writeLong(latestSyncTime);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("SyncPrompt{");
        builder.append("state=").append(state);
        builder.append(", stoppedState=").append(stoppedState);
        builder.append(", latestSyncTime=").append(latestSyncTime);
        return builder.append('}').toString();
    }
}
