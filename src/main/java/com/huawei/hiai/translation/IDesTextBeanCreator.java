/*
 * Rebuilds IDesTextBean objects from a Parcel by handing the source to the bean's protected
 * constructor, and allocates typed arrays of nulls for the platform.
 */
package com.huawei.hiai.translation;

import android.os.Parcel;
import android.os.Parcelable;

final class IDesTextBeanCreator implements Parcelable.Creator<IDesTextBean> {
    IDesTextBeanCreator() {
    }

    public IDesTextBean createFromParcel(Parcel source) {
        return new IDesTextBean(source);
    }

    public IDesTextBean[] newArray(int size) {
        return new IDesTextBean[size];
    }
}
