/*
 * Creator that the platform reaches through ITTSResponse.CREATOR; createFromParcel hands the
 * source to the protected Parcel constructor and newArray returns an array of nulls.
 */
package com.huawei.hiai.translation;

import android.os.Parcel;
import android.os.Parcelable;

final class ITTSResponseCreator implements Parcelable.Creator<ITTSResponse> {
    ITTSResponseCreator() {
    }

    public ITTSResponse createFromParcel(Parcel source) {
        return new ITTSResponse(source);
    }

    public ITTSResponse[] newArray(int size) {
        return new ITTSResponse[size];
    }
}
