/*
 * Creator that the platform reaches through ITTSRequest.CREATOR; createFromParcel hands the source
 * to the protected Parcel constructor and newArray returns an array of nulls.
 */
package com.huawei.hiai.translation;

import android.os.Parcel;
import android.os.Parcelable;

final class ITTSRequestCreator implements Parcelable.Creator<ITTSRequest> {
    ITTSRequestCreator() {
    }

    public ITTSRequest createFromParcel(Parcel source) {
        return new ITTSRequest(source);
    }

    public ITTSRequest[] newArray(int size) {
        return new ITTSRequest[size];
    }
}
