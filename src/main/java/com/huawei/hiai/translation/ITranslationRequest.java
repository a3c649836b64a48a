/*
 * Collects source texts for one translation job together with source and target languages and an
 * integer id, and sends them through a Parcel as list, source language, target language, then id.
 * The add method caps the batch at MAX_LIST_SIZE items and at MAX_TOTAL_CONTENT_LENGTH characters
 * summed over all texts. The public constructors reject null languages.
 */
package com.huawei.hiai.translation;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ITranslationRequest implements Parcelable {
    public static final int MAX_LIST_SIZE = 100;
    public static final int MAX_TOTAL_CONTENT_LENGTH = 5000;
    public static final Creator<ITranslationRequest> CREATOR = new ITranslationRequestCreator();
    private List<IOriTextBean> mOriTexts = new ArrayList();
    private String mOriLanguage;
    private String mDesLanguage;
    private int mId;

    /**
     * mOriTexts already holds an empty list from its field initializer when this runs, which
     * readList needs because it fills an existing list.
     */
    protected ITranslationRequest(Parcel in) {
        in.readList(this.mOriTexts, IOriTextBean.class.getClassLoader());
        this.mOriLanguage = in.readString();
        this.mDesLanguage = in.readString();
        this.mId = in.readInt();
    }

    public ITranslationRequest(String oriLanguage, String desLanguage) {
        this.mOriLanguage = oriLanguage;
        this.mDesLanguage = desLanguage;
        this.mId = 0;
        if (this.mOriLanguage == null || this.mDesLanguage == null) {
            throw new IllegalArgumentException("languages can't be null");
        }
    }

    /**
     * Passes an empty string as the source language, so the null check in the two-argument
     * constructor passes.
     */
    public ITranslationRequest(String desLanguage) {
        this("", desLanguage);
    }

    /**
     * Sums the lengths of the stored texts on each call. Example: stored lengths of 3000 and 1500
     * give 4500, so a 500-character item fits exactly at 5000 but a 501-character one is refused.
     * A 101st item is refused whatever its length.
     */
    private boolean canAdd(IOriTextBean item) {
        if (this.mOriTexts.size() >= MAX_LIST_SIZE) {
            return false;
        }
        int total = 0;
        for (IOriTextBean bean : this.mOriTexts) {
            total += bean.getOriText().length();
        }
        if (item.getOriText().length() + total > MAX_TOTAL_CONTENT_LENGTH) {
            return false;
        }
        return true;
    }

    /**
     * A null item throws IllegalArgumentException. An item over the limits returns false and
     * leaves the list unchanged.
     */
    public boolean add(IOriTextBean item) {
        if (item == null) {
            throw new IllegalArgumentException("item can't be null");
        } else if (!canAdd(item)) {
            return false;
        } else {
            this.mOriTexts.add(item);
            return true;
        }
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<IOriTextBean> getOriTexts() {
        return this.mOriTexts;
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

    public int getId() {
        return this.mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(this.mOriTexts);
        dest.writeString(this.mOriLanguage);
        dest.writeString(this.mDesLanguage);
        dest.writeInt(this.mId);
    }
}
