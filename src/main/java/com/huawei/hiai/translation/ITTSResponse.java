/*
 * Holds a response with a URI string, an input string, a target language, an error code and a
 * duration. writeToParcel writes the URI, error code and duration in that order, and the Parcel
 * constructor reads the same three fields in the same order. The error code is fixed at
 * construction: 200 by default, or any value through createError.
 */
package com.huawei.hiai.translation;

import android.os.Parcel;
import android.os.Parcelable;

public class ITTSResponse implements Parcelable {
    public static final Creator<ITTSResponse> CREATOR = new ITTSResponseCreator();
    private String mUri;
    private String mInput;
    private String mDesLanguage;
    private int mErrorCode;
    private long mDuration;

    public ITTSResponse() {
        this(200);
    }

    private ITTSResponse(int code) {
        this.mErrorCode = code;
    }

    protected ITTSResponse(Parcel in) {
        this.mUri = in.readString();
        this.mErrorCode = in.readInt();
        this.mDuration = in.readLong();
    }

    /**
     * Builds a response with only the given code set, so its strings stay null and its duration
     * stays zero.
     */
    public static final ITTSResponse createError(int code) {
        return new ITTSResponse(code);
    }

    public String getUri() {
        return this.mUri;
    }

    public void setUri(String uri) {
        this.mUri = uri;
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

    public String getInput() {
        return this.mInput;
    }

    public void setInput(String oriInput) {
        this.mInput = oriInput;
    }

    public String getDesLanguage() {
        return this.mDesLanguage;
    }

    public void setDesLanguage(String desLanguage) {
        this.mDesLanguage = desLanguage;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mUri);
        dest.writeInt(this.mErrorCode);
        dest.writeLong(this.mDuration);
    }
}
