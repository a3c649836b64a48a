/*
 * Holds the result of a language detection (a text, a detected language, an error code and a
 * duration) and moves them across a Parcel in that fixed order. The error code has no setter, so
 * it is fixed when the object is built: 200 from the public constructor, any chosen code through
 * createError, or whatever value the parcel held.
 */
package com.huawei.hiai.translation;

import android.os.Parcel;
import android.os.Parcelable;

public class IDetectResponse implements Parcelable {
    public static final Creator<IDetectResponse> CREATOR = new IDetectResponseCreator();
    private String mText;
    private String mLanguage;
    private int mErrorCode;
    private long mDuration;

    public IDetectResponse() {
        this(200);
    }

    private IDetectResponse(int code) {
        this.mErrorCode = code;
    }

    protected IDetectResponse(Parcel in) {
        this.mText = in.readString();
        this.mLanguage = in.readString();
        this.mErrorCode = in.readInt();
        this.mDuration = in.readLong();
    }

    /**
     * Returns a response whose strings are null and whose duration is zero, so only its error code
     * carries information.
     */
    public static final IDetectResponse createError(int code) {
        return new IDetectResponse(code);
    }

    public String getText() {
        return this.mText;
    }

    public void setText(String text) {
        this.mText = text;
    }

    public String getLanguage() {
        return this.mLanguage;
    }

    public void setLanguage(String language) {
        this.mLanguage = language;
    }

    public int getErrorCode() {
        return this.mErrorCode;
    }

    public long getDuration() {
        return this.mDuration;
    }

    public void setDuration(long duration) {
        this.mDuration = duration;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mText);
        dest.writeString(this.mLanguage);
        dest.writeInt(this.mErrorCode);
        dest.writeLong(this.mDuration);
    }
}
