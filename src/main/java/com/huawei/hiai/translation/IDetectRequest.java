/*
 * Wraps the text whose language is to be detected as a Parcelable, with its single string field
 * written and read in one step.
 */
package com.huawei.hiai.translation;

import android.os.Parcel;
import android.os.Parcelable;

public class IDetectRequest implements Parcelable {
    public static final Creator<IDetectRequest> CREATOR = new IDetectRequestCreator();
    private String mText;

    public IDetectRequest() {
    }

    protected IDetectRequest(Parcel in) {
        this.mText = in.readString();
    }

    public String getText() {
        return this.mText;
    }

    /**
     * Rejects null by throwing IllegalArgumentException, and a request built with the no-arg
     * constructor keeps null text until this is called.
     */
    public void setText(String text) {
        this.mText = text;
        if (this.mText == null) {
            throw new IllegalArgumentException("text can't be null");
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mText);
    }
}
