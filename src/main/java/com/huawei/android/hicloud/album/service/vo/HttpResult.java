package com.huawei.android.hicloud.album.service.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result of a request the service sent to the cloud: the transport response code and the business
 * code with its message.
 */
public class HttpResult implements Parcelable {
    public static final Creator<HttpResult> CREATOR = new Creator<HttpResult>() {
        @Override
        public HttpResult createFromParcel(Parcel in) {
            return new HttpResult(in);
        }

        @Override
        public HttpResult[] newArray(int size) {
            return new HttpResult[size];
        }
    };

    /**
     * Business code; 0 is success.
     */
    private int code;

    private String info;

    /**
     * HTTP response code, or 0 when the service answered without a request.
     */
    private int responseCode;

    public HttpResult() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected HttpResult(Parcel in) {
        code = in.readInt();
        info = in.readString();
        responseCode = in.readInt();
    }

    public int getCode() {
        return code;
    }

    public String getInfo() {
        return info;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * True when the transport succeeded (response code 0 or 200) and the business code is 0.
     */
    public boolean isSuccess() {
        return (responseCode == 0 || responseCode == 200) && code == 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(info);
        dest.writeInt(responseCode);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("HttpResult{");
        builder.append("code=").append(code);
        builder.append(", info='").append(info).append('\'');
        builder.append(", responseCode=").append(responseCode);
        return builder.append('}').toString();
    }
}
