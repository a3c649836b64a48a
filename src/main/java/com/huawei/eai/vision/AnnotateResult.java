/*
 * A Parcelable holder for a result string and a Bitmap, carried across Binder calls such as
 * IVisionCallback's. Both parcel methods handle the string first and the bitmap second, so
 * readFromParcel and writeToParcel must change together.
 */
package com.huawei.eai.vision;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class AnnotateResult implements Parcelable {
    public static final Creator<AnnotateResult> CREATOR = new Creator<AnnotateResult>() {
        public AnnotateResult createFromParcel(Parcel parcel) {
            return new AnnotateResult(parcel);
        }

        public AnnotateResult[] newArray(int size) {
            return new AnnotateResult[size];
        }
    };
    private Bitmap mBitmap;
    private String mResult;

    public void setResult(String result) {
        this.mResult = result;
    }

    public String getResult() {
        return this.mResult;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The result starts as an empty string, so toString prints "AnnotateResult{}" and not the NULL
     * text.
     */
    public AnnotateResult() {
        this.mResult = new String();
        this.mBitmap = null;
    }

    protected AnnotateResult(Parcel parcel) {
        readFromParcel(parcel);
    }

    public void readFromParcel(Parcel parcel) {
        this.mResult = parcel.readString();
        // Android writes a null Parcelable as a marker, and readParcelable turns it back into
        // null, so a missing bitmap round-trips as null.
        this.mBitmap = (Bitmap) parcel.readParcelable(Bitmap.class.getClassLoader());
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.mResult);
        parcel.writeParcelable(this.mBitmap, flags);
    }

    public String toString() {
        // The NULL text appears only after setResult(null) or after reading a parcel that held a
        // null string.
        return this.mResult != null ? new StringBuilder().append("AnnotateResult{").append(this.mResult).append("}").toString() : "AnnotateResult NULL";
    }
}
