/*
 * Creator that the platform reaches through ITranslationResponse.CREATOR; createFromParcel hands
 * the source to the protected Parcel constructor, which also rebuilds the nested request, and
 * newArray returns an array of nulls.
 */
package com.huawei.hiai.translation;

import android.os.Parcel;
import android.os.Parcelable;

final class ITranslationResponseCreator implements Parcelable.Creator<ITranslationResponse> {
    ITranslationResponseCreator() {
    }

    public ITranslationResponse createFromParcel(Parcel source) {
        return new ITranslationResponse(source);
    }

    public ITranslationResponse[] newArray(int size) {
        return new ITranslationResponse[size];
    }
}
