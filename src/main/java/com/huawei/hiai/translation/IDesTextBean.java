/*
 * Carries one translated text with its source and target language tags and an int error field, and
 * flattens them through Android's Parcel so they can cross process boundaries. The protected
 * Parcel constructor reads the fields in exactly the order writeToParcel writes them, so both
 * sides must change together.
 */
package com.huawei.hiai.translation;

import android.os.Parcel;
import android.os.Parcelable;

public class IDesTextBean implements Parcelable {
    public static final Creator<IDesTextBean> CREATOR = new IDesTextBeanCreator();
    private String mDesText;
    private String mOriLanguage;
    private String mDesLanguage;
    private int mError;

    /**
     * A freshly built bean starts with error 0, and its three strings stay null until they are
     * set.
     */
    public IDesTextBean() {
        this.mError = 0;
    }

    protected IDesTextBean(Parcel in) {
        this.mDesText = in.readString();
        this.mOriLanguage = in.readString();
        this.mDesLanguage = in.readString();
        this.mError = in.readInt();
    }

    public String getDesText() {
        return this.mDesText;
    }

    public void setDesText(String desText) {
        this.mDesText = desText;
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

    public int getError() {
        return this.mError;
    }

    public void setError(int error) {
        this.mError = error;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The order here is the wire format: text, source language, target language, then error.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mDesText);
        dest.writeString(this.mOriLanguage);
        dest.writeString(this.mDesLanguage);
        dest.writeInt(this.mError);
    }
}
