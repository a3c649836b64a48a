/*
 * Holds one source text to translate plus optional source and target language tags, serialized
 * through a Parcel in the order text, source language, target language. The text is set only at
 * construction and has no setter.
 */
package com.huawei.hiai.translation;

import android.os.Parcel;
import android.os.Parcelable;

public class IOriTextBean implements Parcelable {
    public static final Creator<IOriTextBean> CREATOR = new IOriTextBeanCreator();
    private String mOriText;
    private String mOriLanguage;
    private String mDesLanguage;

    /**
     * Null text is rejected with IllegalArgumentException. ITranslationRequest.canAdd calls
     * length() on every stored text, so this check keeps that loop working for beans built here.
     */
    public IOriTextBean(String oriText) {
        this.mOriText = oriText;
        if (this.mOriText == null) {
            throw new IllegalArgumentException("oriText can't be null");
        }
    }

    protected IOriTextBean(Parcel in) {
        this.mOriText = in.readString();
        this.mOriLanguage = in.readString();
        this.mDesLanguage = in.readString();
    }

    public String getOriText() {
        return this.mOriText;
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

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mOriText);
        dest.writeString(this.mOriLanguage);
        dest.writeString(this.mDesLanguage);
    }
}
