/*
 * Rebuilds a StubChannel from a Parcel by making a new channel and letting readFromParcel restore
 * it, which also marks it alive.
 */
package com.huawei.hwddmp.servicebus;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creates StubChannel instances from a Parcel.
 */
final class StubChannelCreator implements Parcelable.Creator<StubChannel> {
    @Override
    public StubChannel createFromParcel(Parcel in) {
        StubChannel ch = new StubChannel();
        ch.readFromParcel(in);
        return ch;
    }

    @Override
    public StubChannel[] newArray(int size) {
        return new StubChannel[size];
    }
}
