/*
 * Holds a connect type, an address string and a port, and carries them across an Android Parcel.
 * writeToParcel writes the type's ordinal (or -1 for a null type), then the address, then the
 * port, and the Parcel constructor reads them back in that same order; CREATOR is how the platform
 * rebuilds instances through that constructor. equals and hashCode use all three fields, while
 * toString shows only the type.
 */
package com.huawei.hwddmp.discover;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * link addr.
 *
 */
public class ConnectAddr implements Parcelable {
    /**
     * connect type.
     */
    private ConnectType connectType;

    /**
     * link addr.
     */
    private String address;

    /**
     * port.
     */
    private int port;

    /**
     * constructor.
     * @param connectType param
     * @param address    param
     */
    public ConnectAddr(ConnectType connectType, String address) {
        // The port defaults to 0 when none is given.
        this(connectType, address, 0);
    }

    /**
     * constructor.
     * @param connectType param
     * @param address param
     * @param port param
     */
    public ConnectAddr(ConnectType connectType, String address, int port) {
        this.connectType = connectType;
        this.address = address;
        this.port = port;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null type is written as -1, which the reading constructor treats as out of range and
        // decodes back to null.
        if (this.connectType == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(this.connectType.ordinal());
        }

        // The write order here must match the read order in the Parcel constructor, or the fields
        // are read back shifted.
        dest.writeString(this.address);
        dest.writeInt(this.port);
    }

    protected ConnectAddr(Parcel parcel) {
        int tempConnectType = parcel.readInt();

        // Any ordinal outside 0 to values().length - 1, such as the -1 written for null, leaves
        // connectType null. The decoded value depends on ConnectType's declaration order, so
        // reordering that enum changes what a parcelled value decodes to.
        if (tempConnectType >= 0 && tempConnectType < ConnectType.values().length) { // contain ORDINAL
            connectType = ConnectType.values()[tempConnectType];
        }

        address = parcel.readString();
        port = parcel.readInt();
    }

    public static final Creator<ConnectAddr> CREATOR = new Creator<ConnectAddr>() {
        @Override
        public ConnectAddr createFromParcel(Parcel in) {
            return new ConnectAddr(in);
        }

        @Override
        public ConnectAddr[] newArray(int size) {
            return new ConnectAddr[size];
        }
    };

    /**
     * get connect type.
     * @return connect type
     */
    public ConnectType getConnectType() {
        return connectType;
    }

    /**
     * set connect type.
     * @param connectType param
     */
    public void setConnectType(ConnectType connectType) {
        this.connectType = connectType;
    }

    /**
     * get link addr.
     * @return connect addr
     */
    public String getAddress() {
        return address;
    }

    /**
     * set link addr.
     * @param address param
     */
    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * get port.
     * @return port
     */
    public int getPort() {
        return port;
    }

    /**
     * set port.
     * @param port param
     */
    public void setPort(int port) {
        this.port = port;
    }

    @Override
    public String toString() {
        return "ConnectAddr" + "{" + "ConnectType=" + connectType + '}';
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // Comparing classes exactly means an instance of a subclass is never equal to a plain
        // ConnectAddr.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        if (!(obj instanceof ConnectAddr)) {
            return false;
        }

        ConnectAddr connectAddr = ConnectAddr.class.cast(obj);
        return this.port == connectAddr.port && this.connectType == connectAddr.connectType
                && Objects.equals(this.address, connectAddr.address);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields equals compares, so equal objects get equal hash codes.
        return Objects.hash(this.connectType, this.address, this.port);
    }
}
