/*
 * Stand-in for the distributed data SDK's Token (com.huawei.distributed.data.client): the paging
 * state of a shared data query. It goes to the distributed data service and comes back with the
 * service's state; the caller marks it finished when the last page is in.
 */

package com.huawei.distributed.data.client;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Paging state of a query.
 */
public class Token implements Parcelable {
    public static final Creator<Token> CREATOR = new Creator<Token>() {
        @Override
        public Token createFromParcel(Parcel in) {
            Token token = new Token();
            token.readFromParcel(in);
            return token;
        }

        @Override
        public Token[] newArray(int size) {
            return new Token[size];
        }
    };

    private String mPosition = "";
    private boolean mIsFinish;

    public boolean isFinish() {
        return mIsFinish;
    }

    public void setFinish(boolean isFinish) {
        mIsFinish = isFinish;
    }

    /**
     * Takes over the state that the service wrote.
     */
    public void readFromParcel(Parcel in) {
        mPosition = in.readString();
        mIsFinish = in.readInt() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPosition);
        dest.writeInt(mIsFinish ? 1 : 0);
    }
}
