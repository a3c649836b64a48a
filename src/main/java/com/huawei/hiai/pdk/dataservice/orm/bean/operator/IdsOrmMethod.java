/*
 * Names the ORM actions as enum constants and sends them through a Parcel as their string labels.
 * On read, the constant is rebuilt by matching the label, with ERROR when nothing matches.
 */
package com.huawei.hiai.pdk.dataservice.orm.bean.operator;

import android.os.Parcel;
import android.os.Parcelable;

public enum IdsOrmMethod implements Parcelable {
    ERROR("ERROR"),
    INSERT("INSERT"),
    UPDATE("UPDATE"),
    DELETE("DELETE"),
    QUERY_COUNT("QUERY_COUNT"),
    QUERY_LIST("QUERY_LIST");
    
    public static final Parcelable.Creator<IdsOrmMethod> CREATOR = new Parcelable.Creator<IdsOrmMethod>() {

        @Override // android.os.Parcelable.Creator
        public IdsOrmMethod createFromParcel(Parcel parcel) {
            return IdsOrmMethod.getEnumByMethodString(parcel.readString());
        }

        @Override // android.os.Parcelable.Creator
        public IdsOrmMethod[] newArray(int size) {
            return new IdsOrmMethod[size];
        }
    };
    private final String mOrmMethod;

    private IdsOrmMethod(String ormMethod) {
        this.mOrmMethod = ormMethod;
    }

    /**
     * Scans the constants with a case-sensitive equals on each label. A null or unknown string,
     * such as "insert" or "MERGE", matches nothing and yields ERROR instead of throwing, so a null
     * from readString also decodes to ERROR.
     */
    public static IdsOrmMethod getEnumByMethodString(String methodString) {
        for (IdsOrmMethod idsOrmMethod : values()) {
            if (idsOrmMethod.getOrmMethodString().equals(methodString)) {
                return idsOrmMethod;
            }
        }
        return ERROR;
    }

    public String getOrmMethodString() {
        return this.mOrmMethod;
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.mOrmMethod);
    }
}
