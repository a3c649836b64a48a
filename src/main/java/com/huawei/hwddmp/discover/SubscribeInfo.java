/*
 * Carries the settings of one discovery subscription and moves them between processes through
 * Android's Parcel. The no-argument constructor is private, so outside code gets instances only
 * through the nested Builder or through CREATOR. writeToParcel and the Parcel constructor must
 * agree on one fixed field order: the id, four enum ordinals, then two booleans written as ints.
 * After construction, only the id, the frequency and the two flags have public setters.
 */
package com.huawei.hwddmp.discover;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class SubscribeInfo implements Parcelable, Cloneable {
    private int                subscribeId;
    /**
     * The four enum fields may be null. A null field is written as -1, and on reading it stays
     * null whenever the ordinal falls outside that enum's range.
     */
    private DiscoverMode       discoverMode;
    private ExchangeMedium     medium;
    private ExchangeFreq       freq;
    private boolean            isSameAccount;
    private boolean            isWakeRemote;
    private Capability         capability;

    /**
     * Android uses this to rebuild single instances and arrays on the receiving side;
     * createFromParcel delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<SubscribeInfo> CREATOR = new Parcelable.Creator<SubscribeInfo>() {
        @Override
        public SubscribeInfo createFromParcel(Parcel source) {
            return new SubscribeInfo(source);
        }

        @Override
        public SubscribeInfo[] newArray(int size) {
            return new SubscribeInfo[size];
        }
    };

    private SubscribeInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads values in exactly the order writeToParcel writes them. For example, a null medium goes
     * out as -1, fails the range check here and leaves medium null. An ordinal at or beyond the
     * local enum's length is dropped the same way instead of throwing. Any flag value other than 1
     * reads as false.
     */
    protected SubscribeInfo(Parcel source) {
        this.subscribeId = source.readInt();

        int tmpMode = source.readInt();
        if (tmpMode >= 0 && tmpMode < DiscoverMode.values().length) {
            this.discoverMode = DiscoverMode.values()[tmpMode];
        }

        tmpMode = source.readInt();
        if (tmpMode >= 0 && tmpMode < ExchangeMedium.values().length) {
            this.medium = ExchangeMedium.values()[tmpMode];
        }

        tmpMode = source.readInt();
        if (tmpMode >= 0 && tmpMode < ExchangeFreq.values().length) {
            this.freq = ExchangeFreq.values()[tmpMode];
        }

        tmpMode = source.readInt();
        if (tmpMode >= 0 && tmpMode < Capability.values().length) {
            this.capability = Capability.values()[tmpMode];
        }

        int booleanVal = source.readInt();
        this.isSameAccount = booleanVal == 1;
        booleanVal = source.readInt();
        this.isWakeRemote = booleanVal == 1;
    }

    /**
     * The write order is id, discoverMode, medium, freq, capability, isSameAccount, isWakeRemote.
     * Moving or adding a field here needs the same change in the Parcel constructor. Reordering an
     * enum's constants changes the ordinals sent.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.subscribeId);

        if (this.discoverMode == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(this.discoverMode.ordinal());
        }

        if (this.medium == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(this.medium.ordinal());
        }

        if (this.freq == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(this.freq.ordinal());
        }

        if (this.capability == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(this.capability.ordinal());
        }

        dest.writeInt(this.isSameAccount ? 1 : 0);
        dest.writeInt(this.isWakeRemote ? 1 : 0);
    }

    public int getSubscribeId() {
        return this.subscribeId;
    }

    public DiscoverMode getDiscoverMode() {
        return this.discoverMode;
    }

    /**
     * Autoboxes the primitive field, so the result is never null.
     */
    public Boolean isSameAccount() {
        return this.isSameAccount;
    }

    public Boolean isWakeRemote() { return this.isWakeRemote; }

    public Capability getCapability() {
        return this.capability;
    }

    public ExchangeMedium getExchangeMedium() {
        return this.medium;
    }

    public ExchangeFreq getExchangeFreq() {
        return this.freq;
    }

    public void setExchangeFreq(ExchangeFreq freq) {
        this.freq = freq;
    }

    public void setSameAccount(boolean isSameAccount) {
        this.isSameAccount = isSameAccount;
    }

    public void setWakeRemote(boolean isWakeRemote) {
        this.isWakeRemote = isWakeRemote;
    }

    public void setSubscribeId(int subscribeId) {
        this.subscribeId = subscribeId;
    }

    @Override
    public SubscribeInfo clone() {
        SubscribeInfo subscribeInfo = null;
        try {
            subscribeInfo = (SubscribeInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            Log.d("SubscribeInfo", "Clone not support");
        }

        return subscribeInfo;
    }

    @Override
    public String toString() {
        return "SubscribeInfo{" +
                "SubscribeId=" + subscribeId +
                ", DiscoverMode=" + discoverMode +
                ", Medium=" + medium +
                ", Freq=" + freq +
                ", IsSameAccount=" + isSameAccount +
                ", IsWakeRemote=" + isWakeRemote +
                ", Capability=" + capability +
                '}';
    }

    /**
     * Fills one SubscribeInfo created up front, and any field left unset stays 0, null or false.
     * build() hands out that same instance, so two build() calls return one object, and setters
     * called afterwards change the object already returned.
     */
    public static class Builder {
        SubscribeInfo subscribeInfo;

        public Builder() {
            subscribeInfo = new SubscribeInfo();
        }

        public Builder setSubscribeId(int subscribeid) {
            subscribeInfo.subscribeId = subscribeid;
            return this;
        }

        public Builder setDiscoverMode(DiscoverMode discoverMode) {
            subscribeInfo.discoverMode = discoverMode;
            return this;
        }

        public Builder setExchangeMedium(ExchangeMedium medium) {
            subscribeInfo.medium = medium;
            return this;
        }

        public Builder setExchangeFreq(ExchangeFreq freq) {
            subscribeInfo.freq = freq;
            return this;
        }

        public Builder isSameAccount(boolean isSameAccount) {
            subscribeInfo.isSameAccount = isSameAccount;
            return this;
        }

        public Builder isWakeRemote(boolean isWakeRemote) {
            subscribeInfo.isWakeRemote = isWakeRemote;
            return this;
        }

        public Builder setCapability(Capability capability) {
            subscribeInfo.capability = capability;
            return this;
        }

        public SubscribeInfo build() {
            return subscribeInfo;
        }
    }
}
