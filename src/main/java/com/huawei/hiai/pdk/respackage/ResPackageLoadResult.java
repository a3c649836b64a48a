package com.huawei.hiai.pdk.respackage;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Res resourcePackage load Result
 *
 */
public class ResPackageLoadResult implements Parcelable {
    /**
     * res id
     */
    private String resId;
    /**
     * res Version
     */
    private String resVersion;
    /**
     * res Url
     */
    private String resUrl;
    /**
     * domain
     */
    private String domain;
    /**
     * res Size
     */
    private long resSize;

    /**
     * res File Path
     */
    private String resFilePath;

    /**
     * result Code
     */
    private int resultCode;

    /**
     * Leaves the strings null, and resSize and resultCode at 0.
     */
    public ResPackageLoadResult() {
    }

    /**
     * @return resID
     */
    public String getResId() {
        return resId;
    }

    /**
     * @param resId resID
     */
    public void setResId(String resId) {
        this.resId = resId;
    }

    /**
     * @return resultCode
     */
    public int getResultCode() {
        return resultCode;
    }

    /**
     * @param resultCode result Code
     */
    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * @return res Version
     */
    public String getResVersion() {
        return resVersion;
    }

    /**
     * @param resVersion res Version
     */
    public void setResVersion(String resVersion) {
        this.resVersion = resVersion;
    }

    /**
     * @return res Url
     */
    public String getResUrl() {
        return resUrl;
    }

    /**
     * @param resUrl res Url
     */
    public void setResUrl(String resUrl) {
        this.resUrl = resUrl;
    }

    /**
     * @return domain
     */
    public String getDomain() {
        return domain;
    }

    /**
     * @param domain domain
     */
    public void setDomain(String domain) {
        this.domain = domain;
    }

    /**
     * @return res Size
     */
    public long getResSize() {
        return resSize;
    }

    /**
     * @param resSize res Size
     */
    public void setResSize(long resSize) {
        this.resSize = resSize;
    }

    /**
     * @return res File Path
     */
    public String getResFilePath() {
        return resFilePath;
    }

    /**
     * @param resFilePath res File Path
     */
    public void setResFilePath(String resFilePath) {
        this.resFilePath = resFilePath;
    }

    /**
     * Flatten this result into a parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     * May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor, with resFilePath second. The long and the
        // int come last and must keep their types, or every later read is misaligned.
        dest.writeString(resId);
        dest.writeString(resFilePath);
        dest.writeString(resVersion);
        dest.writeString(resUrl);
        dest.writeString(domain);
        dest.writeLong(resSize);
        dest.writeInt(resultCode);
    }

    /**
     * describe Contents
     *
     * @return int
     */
    @Override
    public int describeContents() {
        // Nothing written here is a file descriptor, so no content flags are set.
        return 0;
    }

    /**
     * Must keep the name CREATOR for Android to unparcel this class.
     */
    public static final Creator<ResPackageLoadResult> CREATOR = new ResPackageLoadResultCreator();

    /**
     * Mirrors writeToParcel: five strings, then readLong, then readInt.
     */
    protected ResPackageLoadResult(Parcel in) {
        resId = in.readString();
        resFilePath = in.readString();
        resVersion = in.readString();
        resUrl = in.readString();
        domain = in.readString();
        resSize = in.readLong();
        resultCode = in.readInt();
    }
}
