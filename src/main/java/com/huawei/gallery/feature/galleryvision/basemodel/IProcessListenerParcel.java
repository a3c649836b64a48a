/*
 * Lets a process listener travel in a Parcel: writing stores the listener's binder, and reading
 * turns that binder back into an IProcessListener through Stub.asInterface, in the usual AIDL
 * manner. CREATOR is the hook the Parcelable framework calls to rebuild instances.
 */
package com.huawei.gallery.feature.galleryvision.basemodel;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.android.gallery3d.util.GalleryLog;
import com.huawei.vision.server.IProcessListener;

/**
 * convert Binder object to Parcel
 */
public class IProcessListenerParcel implements Parcelable {
    public static final Parcelable.Creator<IProcessListenerParcel> CREATOR =
            new Parcelable.Creator<IProcessListenerParcel>() {
                @Override
                public IProcessListenerParcel createFromParcel(Parcel in) {
                    return new IProcessListenerParcel(in);
                }

                @Override
                public IProcessListenerParcel[] newArray(int size) {
                    return new IProcessListenerParcel[size];
                }
    };
    private static final String TAG = "IProcessListenerParcel";
    private IProcessListener listener;

    public IProcessListenerParcel(IProcessListener listener) {
        this.listener = listener;
    }

    public IProcessListenerParcel(Parcel in) {
        readFromParcel(in);
    }

    public IProcessListener getListener() {
        return listener;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        if (out == null) {
            GalleryLog.error(TAG, "out is null!");
            return;
        }
        // A null listener is written as a null binder, which reads back as a null listener.
        IBinder object = listener != null ? listener.asBinder() : null;
        out.writeStrongBinder(object);
    }

    private void readFromParcel(Parcel in) {
        this.listener = IProcessListener.Stub.asInterface(in.readStrongBinder());
    }
}
