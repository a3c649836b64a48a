package com.huawei.hwddmp.discover;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * connect info.
 *
 */
public class ConnectInfo implements Parcelable {
    /**
     * connect info.
     */
    private ConnectType type;

    /**
     * id.
     */
    private String connectId;

    /**
     * local addr.
     */
    private String localAddr;

    /**
     * remote addr.
     */
    private String remoteAddr;

    /**
     * remote port.
     */
    private int remotePort;

    /**
     * connect info.
     * @param type param
     * @param connectId param
     * @param localAddr param
     * @param remoteAddr param
     */
    public ConnectInfo(ConnectType type, String connectId, String localAddr, String remoteAddr) {
        // A null type is replaced by ERROR, so type is never null and writeToParcel can call
        // ordinal() without a check.
        if (type == null) {
            this.type = ConnectType.ERROR;
        } else {
            this.type = type;
        }

        // remotePort is not a constructor argument and stays 0 until setRemotePort is called.
        this.connectId = connectId;
        this.localAddr = localAddr;
        this.remoteAddr = remoteAddr;
    }

    /**
     * Returns an integer bitmask of types of special objects in the Parcel.
     *
     * @return An integer bitmask of types of special objects in the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the connect type.
     *
     * @return The connect type.
     */
    public ConnectType getType() {
        return type;
    }

    /**
     * Returns the id.
     *
     * @return id.
     */
    public String getConnectId() {
        return this.connectId;
    }

    /**
     * Returns the localAddr.
     *
     * @return localAddr.
     */
    public String getLocalAddr() {
        return this.localAddr;
    }

    /**
     * Returns the remoteAddr.
     *
     * @return remoteAddr.
     */
    public String getRemoteAddr() {
        return this.remoteAddr;
    }

    /**
     * Returns the remote port.
     *
     * @return The remote port.
     */
    public int getRemotePort() {
        return this.remotePort;
    }

    /**
     * set remote port.
     *
     * @param port remote port.
     */
    public void setRemotePort(int port) {
        this.remotePort = port;
    }

    /**
     * write parcel.
     * @param dest param.
     * @param flags param
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the order ConnectInfo(Parcel) reads them, with the type sent as
        // its ordinal.
        dest.writeInt(type.ordinal());
        dest.writeString(this.connectId);
        dest.writeString(this.localAddr);
        dest.writeString(this.remoteAddr);
        dest.writeInt(this.remotePort);
    }

    /**
     * connect info.
     * @param in param
     */
    ConnectInfo(Parcel in) {
        int tempConnectType = in.readInt();

        // An ordinal outside ConnectType falls back to ERROR, so type stays non-null after
        // unparcelling.
        if (tempConnectType >= 0 && tempConnectType < ConnectType.values().length) { // ORDINAL
            this.type = ConnectType.values()[tempConnectType];
        } else {
            this.type = ConnectType.ERROR;
        }

        this.connectId = in.readString();
        this.localAddr = in.readString();
        this.remoteAddr = in.readString();
        this.remotePort = in.readInt();
    }

    /**
     * CREATOR.
     */
    public static final Creator<ConnectInfo> CREATOR = new Creator<ConnectInfo>() {
        @Override
        public ConnectInfo createFromParcel(Parcel in) {
            return new ConnectInfo(in);
        }

        @Override
        public ConnectInfo[] newArray(int size) {
            return new ConnectInfo[size];
        }
    };
}
