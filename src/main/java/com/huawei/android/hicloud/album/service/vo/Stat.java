/*
 * Collects the counts of one sync session through setters and writes them into a Parcel: a session
 * id string, a long time, then five ints. There are no getters, so inside this class the values
 * are reachable only through writeToParcel and toString. The parcel constructor must read the
 * seven fields in the same order they are written.
 */
package com.huawei.android.hicloud.album.service.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Counts of one sync session that the gallery reports to the service.
 */
public class Stat implements Parcelable {
    /**
     * The Parcel code finds this field by name. createFromParcel rebuilds a Stat through the
     * protected constructor.
     */
    public static final Creator<Stat> CREATOR = new Creator<Stat>() {
        @Override
        public Stat createFromParcel(Parcel in) {
            return new Stat(in);
        }

        @Override
        public Stat[] newArray(int size) {
            return new Stat[size];
        }
    };

    private String sessionID;

    /**
     * disconnectedTime is the only long. Reading it with readInt would shift the five counts after
     * it.
     */
    private long disconnectedTime;

    private int cloudNormal;

    private int cloudRecycle;

    private int localAdded;

    private int localUpdated;

    private int localRecycleUpdated;

    public Stat() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected Stat(Parcel in) {
        sessionID = in.readString();
        disconnectedTime = in.readLong();
        cloudNormal = in.readInt();
        cloudRecycle = in.readInt();
        localAdded = in.readInt();
        localUpdated = in.readInt();
        localRecycleUpdated = in.readInt();
    }

    /**
     * The setters do no checks, so values stay exactly as given. Any count never set stays at its
     * default of 0.
     */
    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public void setDisconnectedTime(long disconnectedTime) {
        this.disconnectedTime = disconnectedTime;
    }

    public void setCloudNormal(int cloudNormal) {
        this.cloudNormal = cloudNormal;
    }

    public void setCloudRecycle(int cloudRecycle) {
        this.cloudRecycle = cloudRecycle;
    }

    public void setLocalAdded(int localAdded) {
        this.localAdded = localAdded;
    }

    public void setLocalUpdated(int localUpdated) {
        this.localUpdated = localUpdated;
    }

    public void setLocalRecycleUpdated(int localRecycleUpdated) {
        this.localRecycleUpdated = localRecycleUpdated;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sessionID);
        dest.writeLong(disconnectedTime);
        // Five ints follow in a fixed order. Swapping two writes here without the same swap in the
        // constructor silently exchanges their values.
        dest.writeInt(cloudNormal);
        dest.writeInt(cloudRecycle);
        dest.writeInt(localAdded);
        dest.writeInt(localUpdated);
        dest.writeInt(localRecycleUpdated);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("Stat{");
        builder.append("sessionID='").append(sessionID).append('\'');
        builder.append(", disconnectedTime=").append(disconnectedTime);
        builder.append(", cloudNormal=").append(cloudNormal);
        builder.append(", cloudRecycle=").append(cloudRecycle);
        builder.append(", localAdded=").append(localAdded);
        builder.append(", localUpdated=").append(localUpdated);
        builder.append(", localRecycleUpdated=").append(localRecycleUpdated);
        return builder.append('}').toString();
    }
}
