/*
 * Reports a list of language strings, an engine type and an error code, and passes them through a
 * Parcel as list, engine type, then error code. Instances from the public constructor carry code
 * 200, and createError sets any other code; there is no setter for the code.
 */
package com.huawei.hiai.translation;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ISupportResponse implements Parcelable {
    public static final Creator<ISupportResponse> CREATOR = new ISupportResponseCreator();
    private List<String> mLanguages;
    private int mErrorCode;
    private int mEngineType;

    private ISupportResponse(int code) {
        this.mLanguages = new ArrayList();
        this.mErrorCode = code;
    }

    /**
     * The list is created before readList runs, because readList appends into an existing list;
     * the String class loader is passed for the elements.
     */
    protected ISupportResponse(Parcel in) {
        this.mLanguages = new ArrayList();
        in.readList(this.mLanguages, String.class.getClassLoader());
        this.mEngineType = in.readInt();
        this.mErrorCode = in.readInt();
    }

    public ISupportResponse() {
        this(200);
    }

    public static final ISupportResponse createError(int code) {
        return new ISupportResponse(code);
    }

    public int getEngineType() {
        return this.mEngineType;
    }

    public void setEngineType(int engineType) {
        this.mEngineType = engineType;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by the caller show up in later
     * parcels.
     */
    public List<String> getLanguages() {
        return this.mLanguages;
    }

    public void setLanguages(List<String> languages) {
        this.mLanguages = languages;
    }

    public int getErrorCode() {
        return this.mErrorCode;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(this.mLanguages);
        dest.writeInt(this.mEngineType);
        dest.writeInt(this.mErrorCode);
    }
}
