/*
 * Creator that the platform reaches through ISupportResponse.CREATOR; createFromParcel hands the
 * source to the protected Parcel constructor and newArray allocates an array of the requested
 * size.
 */
package com.huawei.hiai.translation;

import android.os.Parcel;
import android.os.Parcelable;

final class ISupportResponseCreator implements Parcelable.Creator<ISupportResponse> {
    ISupportResponseCreator() {
    }

    public ISupportResponse createFromParcel(Parcel source) {
        return new ISupportResponse(source);
    }

    public ISupportResponse[] newArray(int size) {
        return new ISupportResponse[size];
    }
}
