package com.huawei.hwddmp.servicebus;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Session attribute, holding integer list values keyed by attribute key.
 */
public class SessionAttribute implements Parcelable {
    /**
     * The PREFERRED_LINK_LIST attribute key, the value is a list of link types.
     */
    public static final int KEY_PREFERRED_LINK_LIST = 0x0001;

    /**
     * The TIMEOUT_AUTO_CLOSE attribute key.
     */
    public static final int KEY_TIMEOUT_AUTO_CLOSE = 0x0002;

    /**
     * The BLE_MAC_ADDRESS attribute key.
     */
    public static final int KEY_BLE_MAC_ADDRESS = 0x0003;

    /**
     * The STREAM_TYPE attribute key.
     */
    public static final int KEY_STREAM_TYPE = 0x0004;

    /**
     * The PROTOCOL_TYPE attribute key.
     */
    public static final int KEY_PROTOCOL_TYPE = 0x0005;

    /**
     * The enumeration of the link type.
     */
    public static final int LINK_TYPE_WIFI_WLAN_5G = 0x0001;

    /**
     * The LINK_TYPE_WIFI_WLAN_2G link type.
     */
    public static final int LINK_TYPE_WIFI_WLAN_2G = 0x0002;

    /**
     * The LINK_TYPE_WIFI_P2P link type.
     */
    public static final int LINK_TYPE_WIFI_P2P = 0x0003;

    /**
     * The LINK_TYPE_BR link type.
     */
    public static final int LINK_TYPE_BR = 0x0004;

    /**
     * The LINK_TYPE_BLE link type.
     */
    public static final int LINK_TYPE_BLE = 0x0005;

    /**
     * The LINK_TYPE_WIFI_P2P_REUSE link type.
     */
    public static final int LINK_TYPE_WIFI_P2P_REUSE = 0x0006;

    /**
     * The LINK_TYPE_BR_REUSE_WITH_REFERENCE link type.
     */
    public static final int LINK_TYPE_BR_REUSE_WITH_REFERENCE = 0x0007;

    /**
     * The LINK_TYPE_BLE_REUSE_WITH_REFERENCE link type.
     */
    public static final int LINK_TYPE_BLE_REUSE_WITH_REFERENCE = 0x0008;

    /**
    The LINK_TYPE_WIFI_P2P_ONLY link type.
     */
    public static final int LINK_TYPE_WIFI_P2P_ONLY = 0x0009;

    /**
    The LINK_TYPE_WIFI_HML_ONLY link type.
     */
    public static final int LINK_TYPE_WIFI_HML_ONLY = 0x000a;

    /**
     * The enumeration of the protocol type.
     */
    public static final int PROTOCOL_TYPE_BR_TCP = 0x0001;

    /**
     * The PROTOCOL_TYPE_BR_UDP protocol type.
     */
    public static final int PROTOCOL_TYPE_BR_UDP = 0x0002;

    public static final Parcelable.Creator<SessionAttribute> CREATOR = new Parcelable.Creator<SessionAttribute>() {
        @Override
        public SessionAttribute createFromParcel(Parcel in) {
            return new SessionAttribute(in);
        }

        @Override
        public SessionAttribute[] newArray(int size) {
            return new SessionAttribute[size];
        }
    };

    private static final String TAG = "SessionAttribute";

    private static final int MAX_ATTRIBUTE_MAP_SIZE = 64;

    private static final int MAX_ATTRIBUTE_LIST_SIZE = 64;

    private int type;

    private ConcurrentHashMap<Integer, Integer[]> attributeMap;

    /**
     * Constructs an session attribute instance by integer type.
     *
     * @param type type of the attribute
     */
    public SessionAttribute(int type) {
        this.type = type;
        this.attributeMap = new ConcurrentHashMap<>();
    }

    /**
     * set attribute according to the key.
     *
     * @param key, the key of the attribute
     * @param value, the value of the attribute
     */
    public void setAttribute(int key, int[] value) {
        // Invalid input is logged and dropped without an error reaching the caller; a valid call
        // replaces any value already stored under the key.
        if (value == null || value.length == 0) {
            Log.e(TAG, "value is empty");
            return;
        }

        if (value.length > MAX_ATTRIBUTE_LIST_SIZE) {
            Log.e(TAG, "list size error");
            return;
        }

        // Checked before inserting, so once the map holds MAX_ATTRIBUTE_MAP_SIZE entries
        // a call with a key not already present is refused.
        if (this.attributeMap.size() >= MAX_ATTRIBUTE_MAP_SIZE && !this.attributeMap.containsKey(key)) {
            Log.e(TAG, "map size error");
            return;
        }

        int valueLen = value.length;
        // The value is copied into a new Integer array, so later changes to the caller's array do
        // not reach the stored value.
        Integer[] list = new Integer[valueLen];
        for (int i = 0; i < valueLen; i++) {
            list[i] = value[i];
        }

        this.attributeMap.put(key, list);
    }

    /**
     * get type.
     *
     * @return type
     */
    public int getType() {
        return type;
    }

    /**
     * get attribute according to the key.
     *
     * @param key, the key of the attribute
     * @return the value according to the key
     */
    public int[] getAttribute(int key) {
        Integer[] list = this.attributeMap.get(key);
        // An empty stored list, which only the Parcel constructor can put in, is reported as
        // absent.
        if (list == null || list.length == 0) {
            return null;
        }

        int listLen = list.length;
        // Returns a fresh copy on each call, so callers cannot alter the stored list.
        int[] value = new int[listLen];
        for (int i = 0; i < listLen; i++) {
            value[i] = list[i];
        }

        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        Set<Entry<Integer, Integer[]>> set = this.attributeMap.entrySet();

        // The Parcel constructor reads this layout back: type, entry count, then key and int array
        // per entry, in map iteration order.
        out.writeInt(this.type);

        out.writeInt(this.attributeMap.size());
        for (Entry<Integer, Integer[]> entry : set) {
            out.writeInt(entry.getKey());
            Integer[] values = entry.getValue();

            int valueLen = values.length;
            int[] value = new int[valueLen];
            for (int i = 0; i < valueLen; i++) {
                value[i] = values[i];
            }

            out.writeIntArray(value);
        }
    }

    private SessionAttribute(Parcel in) {
        this.type = in.readInt();
        int size = in.readInt();

        this.attributeMap = new ConcurrentHashMap<>();
        // A count outside [0, MAX_ATTRIBUTE_MAP_SIZE] leaves the map empty and the remaining
        // entries unread.
        if (size < 0 || size > MAX_ATTRIBUTE_MAP_SIZE) {
            Log.e(TAG, "SessionAttribute: size = " + size);
            return;
        }

        for (int i = 0; i < size; i++) {
            int key = in.readInt();
            int[] value = in.createIntArray();

            // A null array is skipped, so the map can end up with fewer entries than the count
            // read.
            if (value != null) {
                int valueLen = value.length;
                Integer[] values = new Integer[valueLen];
                for (int j = 0; j < valueLen; j++) {
                    values[j] = value[j];
                }
                this.attributeMap.put(key, values);
            }
        }
    }

    /**
     * get map size.
     *
     * @return map size
     */
    private int getMapSize() {
        return this.attributeMap.size();
    }

    /**
     * used to check whether the two sessionAttribute are equal or not.
     *
     * @param otherAttribute, which is to be compared with the object
     * @return true if the sessionAttribute are equal, or else false
     */
    public boolean isEqual(SessionAttribute otherAttribute) {
        if (otherAttribute == null) {
            return false;
        }

        if (otherAttribute.getType() != this.type) {
            return false;
        }

        // Equal sizes plus every local key found in the other map means both hold the same key
        // set.
        if (otherAttribute.getMapSize() != this.attributeMap.size()) {
            return false;
        }

        Set<Entry<Integer, Integer[]>> set = this.attributeMap.entrySet();
        for (Entry<Integer, Integer[]> mapEntry : set) {
            Integer key = mapEntry.getKey();

            // An entry holding an empty list makes the result false, since getAttribute returns
            // null for it.
            int[] value = otherAttribute.getAttribute(key);
            if (value == null) {
                return false;
            }

            int[] localValue = getAttribute(key);
            if (localValue == null) {
                return false;
            }

            if (value.length != localValue.length) {
                return false;
            }

            // Lists must match element by element in order; the same values in another order are
            // not equal.
            for (int i = 0; i < localValue.length; i++) {
                if (value[i] != localValue[i]) {
                    return false;
                }
            }
        }

        return true;
    }
}
