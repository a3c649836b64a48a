/*
 * Carries five string labels (region, computational resource, XPU, distance and camera) and moves
 * them through Android Parcels. writeToParcel writes the fields in a fixed order, and the
 * protected Parcel constructor, reached through CREATOR, reads them back in that same order.
 * Changing one side without the other would corrupt the round trip.
 */
package com.huawei.hiai.pdk.pluginlabel;

import android.os.Parcel;
import android.os.Parcelable;

public class DPluginLabelInfo implements Parcelable {
    /**
     * Android finds this public static field by name when rebuilding instances from a Parcel. It
     * hands the Parcel to the protected constructor below.
     */
    public static final Parcelable.Creator<DPluginLabelInfo> CREATOR = new DPluginLabelInfoCreator();
    private String mCameraLabel;
    private String mComputationalResourceLabel;
    private String mDistanceLabel;
    private String mRegionLabel;
    private String mXpuLabel;

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    /**
     * A new instance reports "UNKNOWN" for every label until a setter replaces it.
     */
    public DPluginLabelInfo() {
        this.mRegionLabel = "UNKNOWN";
        this.mComputationalResourceLabel = "UNKNOWN";
        this.mXpuLabel = "UNKNOWN";
        this.mDistanceLabel = "UNKNOWN";
        this.mCameraLabel = "UNKNOWN";
    }

    /**
     * The read order must mirror writeToParcel exactly. All five fields are strings, so swapping
     * two reads raises no error and silently exchanges those labels.
     */
    protected DPluginLabelInfo(Parcel parcel) {
        this.mRegionLabel = parcel.readString();
        this.mComputationalResourceLabel = parcel.readString();
        this.mXpuLabel = parcel.readString();
        this.mDistanceLabel = parcel.readString();
        this.mCameraLabel = parcel.readString();
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.mRegionLabel);
        parcel.writeString(this.mComputationalResourceLabel);
        parcel.writeString(this.mXpuLabel);
        parcel.writeString(this.mDistanceLabel);
        parcel.writeString(this.mCameraLabel);
    }

    public void setRegionLabel(String regionLabel) {
        this.mRegionLabel = regionLabel;
    }

    public String getRegionLabel() {
        return this.mRegionLabel;
    }

    public void setComputationalResourceLabel(String computationalResourceLabel) {
        this.mComputationalResourceLabel = computationalResourceLabel;
    }

    public String getComputationalResourceLabel() {
        return this.mComputationalResourceLabel;
    }

    public void setXpuLabel(String xpuLabel) {
        this.mXpuLabel = xpuLabel;
    }

    public String getXpuLabel() {
        return this.mXpuLabel;
    }

    public void setDistanceLabel(String distanceLabel) {
        this.mDistanceLabel = distanceLabel;
    }

    public String getDistanceLabel() {
        return this.mDistanceLabel;
    }

    public void setCameraLabel(String cameraLabel) {
        this.mCameraLabel = cameraLabel;
    }

    public String getCameraLabel() {
        return this.mCameraLabel;
    }
}
