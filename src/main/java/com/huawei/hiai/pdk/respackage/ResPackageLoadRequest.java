package com.huawei.hiai.pdk.respackage;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Res resourcePackage load request
 *
 */
public class ResPackageLoadRequest implements Parcelable {

    /**
     * product version
     */
    @SerializedName("romVersion")
    private String romVersion;

    /**
     * OS version
     */
    @SerializedName("osVersion")
    private String osVersion;

    /**
     * app version
     */
    @SerializedName("appVersion")
    private String appVersion;

    /**
     * resource Id
     */
    @SerializedName("resId")
    private String resId;

    /**
     * resource version
     */
    @SerializedName("resVersion")
    private String resVersion;

    /**
     * device Type
     */
    @SerializedName("deviceType")
    private String deviceType;

    /**
     * product Name
     */
    @SerializedName("productName")
    private String productName;

    /**
     * Serialized under the JSON key "domain". In the parcel it is the third string, after resId
     * and resVersion.
     */
    @SerializedName("domain")
    private String domain;

    /**
     * Leaves every field null. Null strings survive a parcel round trip as null.
     */
    public ResPackageLoadRequest() {
    }

    /**
     * @return resId string
     */
    public String getResId() {
        return resId;
    }

    /**
     * @param resId resId
     */
    public void setResId(String resId) {
        this.resId = resId;
    }

    /**
     * @return res Version
     */
    public String getResVersion() {
        return resVersion;
    }

    /**
     * @param resVersion resVersion
     */
    public void setResVersion(String resVersion) {
        this.resVersion = resVersion;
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
     * @return deviceType
     */
    public String getDeviceType() {
        return deviceType;
    }

    /**
     * @param deviceType deviceType
     */
    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductName() {
        return productName;
    }

    public void setRomVersion(String romVersion) {
        this.romVersion = romVersion;
    }

    public String getRomVersion() {
        return romVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    /**
     * Flatten this request into a parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     * May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order differs from the field declaration order and must match the Parcel
        // constructor exactly. All eight values are strings, so a swap moves values between fields
        // with no error.
        dest.writeString(resId);
        dest.writeString(resVersion);
        dest.writeString(domain);
        dest.writeString(deviceType);
        dest.writeString(productName);
        dest.writeString(romVersion);
        dest.writeString(osVersion);
        dest.writeString(appVersion);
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
     * Android looks this field up by the exact name CREATOR when unparceling.
     */
    public static final Creator<ResPackageLoadRequest> CREATOR = new ResPackageLoadRequestCreator();

    /**
     * Reads the eight strings in the same order that writeToParcel writes them.
     */
    protected ResPackageLoadRequest(Parcel in) {
        resId = in.readString();
        resVersion = in.readString();
        domain = in.readString();
        deviceType = in.readString();
        productName = in.readString();
        romVersion = in.readString();
        osVersion = in.readString();
        appVersion = in.readString();
    }
}
