/*
 * Creator that the platform reaches through IDetectRequest.CREATOR; createFromParcel hands the
 * source to the protected Parcel constructor and newArray returns an array of nulls.
 */
package com.huawei.hiai.translation;

import android.os.Parcel;
import android.os.Parcelable;

final class IDetectRequestCreator implements Parcelable.Creator<IDetectRequest> {
    IDetectRequestCreator() {
    }

    public IDetectRequest createFromParcel(Parcel source) {
        return new IDetectRequest(source);
    }

    public IDetectRequest[] newArray(int size) {
        return new IDetectRequest[size];
    }
}
