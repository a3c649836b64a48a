/*
 * Carries a text and a language tag as a Parcelable request, written and read as text, then
 * language. Both setters refuse null, but the no-arg constructor leaves both fields null.
 */
package com.huawei.hiai.translation;

import android.os.Parcel;
import android.os.Parcelable;

public class ITTSRequest implements Parcelable {
    public static final Creator<ITTSRequest> CREATOR = new ITTSRequestCreator();
    private String mText;
    private String mLanguage;

    public ITTSRequest() {
    }

    protected ITTSRequest(Parcel in) {
        this.mText = in.readString();
        this.mLanguage = in.readString();
    }

    public String getText() {
        return this.mText;
    }

    /**
     * Rejects null by throwing IllegalArgumentException; until this setter runs, a request from
     * the no-arg constructor holds null here.
     */
    public void setText(String text) {
        this.mText = text;
        if (this.mText == null) {
            throw new IllegalArgumentException("text can't be null");
        }
    }

    public String getLanguage() {
        return this.mLanguage;
    }

    /**
     * The same null rule as setText, applied to the language.
     */
    public void setLanguage(String language) {
        this.mLanguage = language;
        if (this.mLanguage == null) {
            throw new IllegalArgumentException("language can't be null");
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mText);
        dest.writeString(this.mLanguage);
    }
}
