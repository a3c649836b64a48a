/*
 * A Parcelable request that names an engine by integer ID with an optional version. It is written
 * and read as two ints: engine ID first, then version.
 */
package com.huawei.hiai.pdk.pluginservice;

import android.os.Parcel;
import android.os.Parcelable;

public class PluginRequest implements Parcelable {
    /**
     * Version used when none is given; the one-argument constructor passes the same -1 literal.
     */
    private static final int DEFAULT_VERSION = -1;
    public static final Parcelable.Creator<PluginRequest> CREATOR = new PluginRequestCreator();
    private int mEngineID;
    private int mVersion;

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    public PluginRequest(int engineID) {
        this(engineID, -1);
    }

    public PluginRequest(int engineID, int version) {
        this.mEngineID = engineID;
        this.mVersion = version;
    }

    /**
     * Reads must follow writeToParcel's order. Both fields are ints, so a swap would not fail but
     * would exchange the ID and the version.
     */
    protected PluginRequest(Parcel in) {
        this.mEngineID = in.readInt();
        this.mVersion = in.readInt();
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mEngineID);
        dest.writeInt(this.mVersion);
    }

    public int getEngineID() {
        return this.mEngineID;
    }

    public void setEngineID(int engineID) {
        this.mEngineID = engineID;
    }

    public int getVersion() {
        return this.mVersion;
    }

    public void setVersion(int version) {
        this.mVersion = version;
    }
}
