/*
 * Carries two account strings between processes as a Parcelable: writeToParcel writes accountName
 * and then accountUid, and the Parcel constructor, which CREATOR calls, reads them back in that
 * same order. There are no setters, so values come only from a parcel, and the no-argument
 * constructor leaves both fields null.
 */
package com.huawei.android.hicloud.album.service.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result of checking an account name that is to receive a shared album.
 */
public class AccountCheckResult implements Parcelable {
    /**
     * Android looks up this public static field by name to rebuild instances and arrays from a
     * parcel.
     */
    public static final Creator<AccountCheckResult> CREATOR = new Creator<AccountCheckResult>() {
        @Override
        public AccountCheckResult createFromParcel(Parcel in) {
            return new AccountCheckResult(in);
        }

        @Override
        public AccountCheckResult[] newArray(int size) {
            return new AccountCheckResult[size];
        }
    };

    private String accountName;

    private String accountUid;

    public AccountCheckResult() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected AccountCheckResult(Parcel in) {
        accountName = in.readString();
        accountUid = in.readString();
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAccountUid() {
        return accountUid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor. writeString also takes null, and readString
        // returns it as null.
        dest.writeString(accountName);
        dest.writeString(accountUid);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("AccountCheckResult{");
        builder.append("accountName='").append(accountName).append('\'');
        builder.append(", accountUid='").append(accountUid).append('\'');
        return builder.append('}').toString();
    }
}
