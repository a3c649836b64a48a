/*
 * Creator that the platform reaches through IOriTextBean.CREATOR; createFromParcel hands the
 * source to the protected Parcel constructor and newArray returns an array of nulls.
 */
package com.huawei.hiai.translation;

import android.os.Parcel;
import android.os.Parcelable;

final class IOriTextBeanCreator implements Parcelable.Creator<IOriTextBean> {
    IOriTextBeanCreator() {
    }

    public IOriTextBean createFromParcel(Parcel source) {
        return new IOriTextBean(source);
    }

    public IOriTextBean[] newArray(int size) {
        return new IOriTextBean[size];
    }
}
