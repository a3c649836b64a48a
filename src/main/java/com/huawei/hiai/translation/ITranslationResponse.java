/*
 * Holds a translation result: the originating request, a list of translated text beans, an error
 * code, source and target languages, a type string and a duration. writeToParcel and the Parcel
 * constructor agree on the order request, list, error code, source language, target language,
 * type, then duration. The request travels as a nested Parcelable, so its own writeToParcel and
 * creator run inside this class's. The error code has no setter and is fixed at construction: 200
 * by default, or any value through createError.
 */
package com.huawei.hiai.translation;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ITranslationResponse implements Parcelable {
    public static final Creator<ITranslationResponse> CREATOR = new ITranslationResponseCreator();
    /**
     * The two named values the class defines for the type; setFinalType itself accepts any string.
     */
    public static final String TYPE_FINAL = "final";
    public static final String TYPE_PARTIAL = "partial";
    private boolean mIsHivoice;
    private long mAudiotimesize;
    private List<IDesTextBean> mDesTexts = new ArrayList();
    private int mErrorCode;
    private ITranslationRequest mRequest;
    private String mOriLanguage;
    private String mDesLanguage;
    private String mFinalType;
    private long mDuration;

    private ITranslationResponse(int code) {
        this.mErrorCode = code;
    }

    /**
     * mDesTexts already holds an empty list from its initializer when readList appends into it.
     * readParcelable uses the request class's loader to find that class's CREATOR.
     */
    protected ITranslationResponse(Parcel in) {
        this.mRequest = (ITranslationRequest) in.readParcelable(ITranslationRequest.class.getClassLoader());
        in.readList(this.mDesTexts, IDesTextBean.class.getClassLoader());
        this.mErrorCode = in.readInt();
        this.mOriLanguage = in.readString();
        this.mDesLanguage = in.readString();
        this.mFinalType = in.readString();
        this.mDuration = in.readLong();
    }

    public ITranslationResponse() {
        this(200);
    }

    /**
     * Returns a response with only the code set: the request and strings are null, the text list
     * is empty and the duration is zero.
     */
    public static final ITranslationResponse createError(int code) {
        return new ITranslationResponse(code);
    }

    public boolean getIsHivoice() {
        return this.mIsHivoice;
    }

    public void setIsHivioce(boolean mIsHivoice) {
        this.mIsHivoice = mIsHivoice;
    }

    public ITranslationRequest getRequest() {
        return this.mRequest;
    }

    public void setRequest(ITranslationRequest request) {
        this.mRequest = request;
    }

    public List<IDesTextBean> getDesTexts() {
        return this.mDesTexts;
    }

    public void setDesTexts(List<IDesTextBean> desTexts) {
        this.mDesTexts = desTexts;
    }

    public String getOriLanguage() {
        return this.mOriLanguage;
    }

    public void setOriLanguage(String oriLanguage) {
        this.mOriLanguage = oriLanguage;
    }

    public String getDesLanguage() {
        return this.mDesLanguage;
    }

    public void setDesLanguage(String desLanguage) {
        this.mDesLanguage = desLanguage;
    }

    public String getFinalType() {
        return this.mFinalType;
    }

    public void setFinalType(String finalType) {
        this.mFinalType = finalType;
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

    public long getAudiotimesize() {
        return this.mAudiotimesize;
    }

    /**
     * Takes a boxed Long and unboxes it, so passing null throws NullPointerException.
     */
    public void setAudiotimesize(Long audiotimesize) {
        this.mAudiotimesize = audiotimesize.longValue();
    }

    public void writeToParcel(Parcel dest, int flags) {
        // If the request is null, writeParcelable records a null, and readParcelable then returns
        // null on the receiving side.
        dest.writeParcelable(this.mRequest, flags);
        dest.writeList(this.mDesTexts);
        dest.writeInt(this.mErrorCode);
        dest.writeString(this.mOriLanguage);
        dest.writeString(this.mDesLanguage);
        dest.writeString(this.mFinalType);
        dest.writeLong(this.mDuration);
    }
}
