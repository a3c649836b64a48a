/*
 * Creator that the platform reaches through ITranslationRequest.CREATOR; createFromParcel hands
 * the source to the protected Parcel constructor, which fills the text list, and newArray returns
 * an array of nulls.
 */
package com.huawei.hiai.translation;

import android.os.Parcel;
import android.os.Parcelable;

final class ITranslationRequestCreator implements Parcelable.Creator<ITranslationRequest> {
    ITranslationRequestCreator() {
    }

    public ITranslationRequest createFromParcel(Parcel source) {
        return new ITranslationRequest(source);
    }

    public ITranslationRequest[] newArray(int size) {
        return new ITranslationRequest[size];
    }
}
