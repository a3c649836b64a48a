package com.huawei.hiai.pdk.pluginservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds PluginRequest through its protected parcel constructor.
 */
final class PluginRequest$1 implements Parcelable.Creator<PluginRequest> {
    PluginRequest$1() {
    }

    @Override // android.os.Parcelable.Creator
    public PluginRequest createFromParcel(Parcel source) {
        return new PluginRequest(source);
    }

    @Override // android.os.Parcelable.Creator
    public PluginRequest[] newArray(int size) {
        // Returns an array of the given size with every slot null.
        return new PluginRequest[size];
    }
}
