/*
 * Creator that the platform reaches through IDetectResponse.CREATOR; createFromParcel hands the
 * source to the protected Parcel constructor and newArray returns an array of nulls.
 */
package com.huawei.hiai.translation;

import android.os.Parcel;
import android.os.Parcelable;

final class IDetectResponseCreator implements Parcelable.Creator<IDetectResponse> {
    IDetectResponseCreator() {
    }

    public IDetectResponse createFromParcel(Parcel source) {
        return new IDetectResponse(source);
    }

    public IDetectResponse[] newArray(int size) {
        return new IDetectResponse[size];
    }
}
