/*
 * Bundles three ApResult values, one each for classify, extract and detect, and parcels them as
 * nested Parcelables. writeToParcel writes them in the order classify, extract, detect, and the
 * Parcel constructor must read them back in that same order. The setters let callers replace any
 * one result after construction.
 */
package com.huawei.vision.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

public class ApResults implements Parcelable {
    public static final Parcelable.Creator<ApResults> CREATOR = new Parcelable.Creator<ApResults>() {
        @Override
        public ApResults createFromParcel(Parcel source) {
            return new ApResults(source);
        }

        @Override
        public ApResults[] newArray(int size) {
            return new ApResults[size];
        }
    };
    private static final String TAG = LogTags.getAppTag("ApResults");

    private ApResult mClassifyResult;
    private ApResult mExtractResult;
    private ApResult mDetectResult;

    public ApResults(ApResult classifyResult, ApResult extractResult, ApResult detectResult) {
        mClassifyResult = classifyResult;
        mExtractResult = extractResult;
        mDetectResult = detectResult;
    }

    /**
     * Uses this class's loader to resolve the nested ApResult, which sits in the same package; a
     * field that was written as null reads back as null.
     */
    protected ApResults(Parcel source) {
        if (source == null) {
            GalleryLog.error(TAG, " ApResults failed for null Parcel");
            return;
        }
        mClassifyResult = source.readParcelable(ApResults.class.getClassLoader());
        mExtractResult = source.readParcelable(ApResults.class.getClassLoader());
        mDetectResult = source.readParcelable(ApResults.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ApResult getClassifyResult() {
        return mClassifyResult;
    }

    public void setClassifyResult(ApResult classifyResult) {
        mClassifyResult = classifyResult;
    }

    public ApResult getExtractResult() {
        return mExtractResult;
    }

    public void setExtractResult(ApResult extractResult) {
        mExtractResult = extractResult;
    }

    public ApResult getDetectResult() {
        return mDetectResult;
    }

    public void setDetectResult(ApResult detectResult) {
        mDetectResult = detectResult;
    }

    /**
     * Each field goes through writeParcelable, which records the concrete class ahead of the data
     * so readParcelable can rebuild it; a null field is written as a null marker.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mClassifyResult, flags);
        dest.writeParcelable(mExtractResult, flags);
        dest.writeParcelable(mDetectResult, flags);
    }

    /**
     * String.valueOf turns an absent result into the text null, and the three parts are joined
     * with no separator.
     */
    @Override
    public String toString() {
        return String.valueOf(mClassifyResult) + String.valueOf(mExtractResult) + String.valueOf(mDetectResult);
    }
}
