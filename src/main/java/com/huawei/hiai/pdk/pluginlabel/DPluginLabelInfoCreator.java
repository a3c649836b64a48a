/*
 * Rebuilds DPluginLabelInfo objects from a Parcel by calling its protected constructor. It also
 * allocates null-filled arrays of the requested size, and DPluginLabelInfo exposes it as CREATOR.
 */
package com.huawei.hiai.pdk.pluginlabel;

import android.os.Parcel;
import android.os.Parcelable;

final class DPluginLabelInfoCreator implements Parcelable.Creator<DPluginLabelInfo> {
    DPluginLabelInfoCreator() {
    }

    @Override // android.os.Parcelable.Creator
    public DPluginLabelInfo createFromParcel(Parcel parcel) {
        return new DPluginLabelInfo(parcel);
    }

    @Override // android.os.Parcelable.Creator
    public DPluginLabelInfo[] newArray(int size) {
        return new DPluginLabelInfo[size];
    }
}
