/*
 * Moves a batch answer between processes as a Parcelable: writeToParcel writes code as an int and
 * the batch id and creation time as longs, and the Parcel constructor, reached through CREATOR,
 * reads them back in that order. All three start at 0 with the no-argument constructor, so such an
 * instance reads as code 0.
 */
package com.huawei.android.hicloud.album.service.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The cloud answer to a new upload batch of a shared album. Code 0 is success.
 */
public class CreateBatchResponse implements Parcelable {
    public static final Creator<CreateBatchResponse> CREATOR = new Creator<CreateBatchResponse>() {
        @Override
        public CreateBatchResponse createFromParcel(Parcel in) {
            return new CreateBatchResponse(in);
        }

        @Override
        public CreateBatchResponse[] newArray(int size) {
            return new CreateBatchResponse[size];
        }
    };

    private int code;

    private long batchId;

    private long batchCtime;

    public CreateBatchResponse() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected CreateBatchResponse(Parcel in) {
        // One int, then two longs. The reads must use the same types and order as writeToParcel,
        // since a parcel keeps no field names.
        code = in.readInt();
        batchId = in.readLong();
        batchCtime = in.readLong();
    }

    public int getCode() {
        return code;
    }

    public long getBatchId() {
        return batchId;
    }

    public long getBatchCtime() {
        return batchCtime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeLong(batchId);
        dest.writeLong(batchCtime);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("CreateBatchResponse{");
        builder.append("code=").append(code);
        builder.append(", batchId=").append(batchId);
        builder.append(", batchCtime=").append(batchCtime);
        return builder.append('}').toString();
    }
}
