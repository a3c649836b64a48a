/*
 * Rebuilds PluginRequest objects from a Parcel through its protected constructor and allocates
 * null-filled arrays of the requested size. PluginRequest exposes it as CREATOR.
 */
package com.huawei.hiai.pdk.pluginservice;

import android.os.Parcel;
import android.os.Parcelable;

final class PluginRequestCreator implements Parcelable.Creator<PluginRequest> {
    PluginRequestCreator() {
    }

    @Override // android.os.Parcelable.Creator
    public PluginRequest createFromParcel(Parcel source) {
        return new PluginRequest(source);
    }

    @Override // android.os.Parcelable.Creator
    public PluginRequest[] newArray(int size) {
        return new PluginRequest[size];
    }
}
