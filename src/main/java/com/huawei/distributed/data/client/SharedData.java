package com.huawei.distributed.data.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.distributed.data.utils.log.RSLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SharedData
 *
 * The shared data.
 */
public class SharedData implements Parcelable {
    /**
     * Indicates the creator that implements the Parcelable interface of the SharedData class.
     */
    public static final Creator<SharedData> CREATOR = new SharedDataCreator();

    private static final String TAG = "SharedData";

    /**
     * Only the typed put methods reject nulls; setValues and getValues bypass them.
     */
    private Map<String, Object> values = new HashMap<>();

    public SharedData() {}

    protected SharedData(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Get the value of the SharedData object.
     *
     * @return the mappings from String keys to Object values
     */
    public Map<String, Object> getValues() {
        // This returns the live map, not a copy, so caller changes alter this object.
        return values;
    }

    /**
     * Put the value of the SharedData object.
     *
     * @param values the mappings from String keys to Object values
     */
    public void setValues(Map<String, Object> values) {
        this.values = values;
    }

    /**
     * Adds a String value into the mapping of this object.
     *
     * @param key The key to be added
     * @param value The corresponding value to be added
     */
    public void put(String key, String value) {
        // A null key or value is logged and dropped, and any existing mapping for the key stays.
        // Every put overload follows this rule.
        if (key == null || value == null) {
            RSLog.e(TAG, "put String cannot be null");
            return;
        }
        values.put(key, value);
    }

    /**
     * Adds an Integer value into the mapping of this object
     *
     * @param key The key to be added
     * @param value The corresponding value to be added
     */
    public void put(String key, Integer value) {
        if (key == null || value == null) {
            RSLog.e(TAG, "put Integer cannot be null");
            return;
        }
        values.put(key, value);
    }

    /**
     * Adds a Float value into the mapping of this object.
     *
     * @param key The key to be added
     * @param value The corresponding value to be added
     */
    public void put(String key, Float value) {
        if (key == null || value == null) {
            RSLog.e(TAG, "put Float cannot be null");
            return;
        }
        values.put(key, value);
    }

    /**
     * Adds a Double value into the mapping of this object.
     *
     * @param key The key to be added
     * @param value The corresponding value to be added
     */
    public void put(String key, Double value) {
        if (key == null || value == null) {
            RSLog.e(TAG, "put Double cannot be null");
            return;
        }
        values.put(key, value);
    }

    /**
     * Adds a Long value into the mapping of this object.
     *
     * @param key The key to be added
     * @param value The corresponding value to be added
     */
    public void put(String key, Long value) {
        if (key == null || value == null) {
            RSLog.e(TAG, "put Long cannot be null");
            return;
        }
        values.put(key, value);
    }

    /**
     * Adds a Boolean value into the mapping of this object.
     *
     * @param key The key to be added
     * @param value The corresponding value to be added
     */
    public void put(String key, Boolean value) {
        if (key == null || value == null) {
            RSLog.e(TAG, "put Boolean cannot be null");
            return;
        }
        values.put(key, value);
    }

    /**
     * Adds a blob value into the mapping of this object.
     *
     * @param key The key to be added
     * @param value The corresponding value to be added
     */
    public void put(String key, byte[] value) {
        if (key == null || value == null) {
            RSLog.e(TAG, "put byte[] cannot be null");
            return;
        }
        values.put(key, value);
    }

    /**
     * Get the value of the key.
     *
     * @param key the name of the key
     * @return the value of key that was previously stored in the values, or null if no value for the key was stored
     */
    public Object get(String key) {
        return values.get(key);
    }

    /**
     * Get the value of the key as a String.
     *
     * @param key the name of the key
     * @return the value of key as a String.
     */
    public String getAsString(String key) {
        Object value = values.get(key);
        return value != null ? value.toString() : null;
    }

    /**
     * Get the value of the key as an Integer.
     *
     * @param key the name of the key
     * @return the value of key as a Integer.
     */
    public Integer getAsInteger(String key) {
        Object value = values.get(key);
        Integer ret = null;
        if (value == null) {
            return ret;
        }
        try {
            // Any Number is narrowed: a Double 2.9 gives 2, and a Long 3000000000 wraps to
            // -1294967296.
            ret = ((Number) value).intValue();
        } catch (ClassCastException e) {
            // Strings must be plain integers, so "42" gives 42 and "4.2" gives null.
            if (value instanceof CharSequence) {
                try {
                    ret = Integer.valueOf(value.toString());
                } catch (NumberFormatException ex) {
                    RSLog.e(TAG, "Cannot parse value to Integer");
                    return null;
                }
            } else {
                // Other types, such as Boolean or byte[], leave ret null.
                RSLog.e(TAG, "Cannot cast value to Integer");
            }
        }
        return ret;
    }

    /**
     * Get the value of the key as an Float.
     *
     * @param key the name of the key
     * @return the value of key as a Float.
     */
    public Float getAsFloat(String key) {
        Object value = values.get(key);
        Float ret = null;
        if (value == null) {
            return ret;
        }
        try {
            // A String "1e3" gives 1000.0, and a Double 0.1 becomes the nearest float.
            ret = ((Number) value).floatValue();
        } catch (ClassCastException e) {
            if (value instanceof CharSequence) {
                try {
                    ret = Float.valueOf(value.toString());
                } catch (NumberFormatException ex) {
                    RSLog.e(TAG, "Cannot parse value to Float");
                    return null;
                }
            } else {
                RSLog.e(TAG, "Cannot cast value to Float");
            }
        }
        return ret;
    }

    /**
     * Get the value of the key as an Double.
     *
     * @param key the name of the key
     * @return the value of key as a Double.
     */
    public Double getAsDouble(String key) {
        Object value = values.get(key);
        Double ret = null;
        if (value == null) {
            return ret;
        }
        try {
            ret = ((Number) value).doubleValue();
        } catch (ClassCastException e) {
            if (value instanceof CharSequence) {
                try {
                    ret = Double.valueOf(value.toString());
                } catch (NumberFormatException ex) {
                    RSLog.e(TAG, "Cannot parse value to Double");
                    return null;
                }
            } else {
                RSLog.e(TAG, "Cannot cast value to Double");
            }
        }
        return ret;
    }

    /**
     * Get the value of the key as an Long.
     *
     * @param key the name of the key
     * @return the value of key as a Long.
     */
    public Long getAsLong(String key) {
        Object value = values.get(key);
        Long ret = null;
        if (value == null) {
            return ret;
        }
        try {
            // A Double 1.9 gives 1, while a String "1.9" fails to parse and gives null.
            ret = ((Number) value).longValue();
        } catch (ClassCastException e) {
            if (value instanceof CharSequence) {
                try {
                    ret = Long.valueOf(value.toString());
                } catch (NumberFormatException ex) {
                    RSLog.e(TAG, "Cannot parse value to Long");
                    return null;
                }
            } else {
                RSLog.e(TAG, "Cannot cast value to Long");
            }
        }
        return ret;
    }

    /**
     * Get the value of the key as an Boolean.
     *
     * @param key the name of the key
     * @return the value of key as a Boolean.
     */
    public Boolean getAsBoolean(String key) {
        Object value = values.get(key);
        try {
            // Casting null succeeds, so a missing key returns null.
            return (Boolean) value;
        } catch (ClassCastException e) {
            if (value instanceof CharSequence) {
                // Strings count as true when they are "true" in any case or exactly "1"; "yes" and
                // "0" give false.
                return Boolean.valueOf(value.toString()) || "1".equals(value);
            } else if (value instanceof Number) {
                // Fractions are truncated first, so 0.5 gives false.
                return ((Number) value).intValue() != 0;
            } else {
                RSLog.e(TAG, "Cannot cast value to Boolean");
                return null;
            }
        }
    }

    /**
     * Get the value of the key as an byte[].
     *
     * @param key the name of the key
     * @return the value of key as a byte[].
     */
    public byte[] getAsByteArray(String key) {
        Object value = values.get(key);
        if (value instanceof byte[])  {
            // This returns the stored array itself, so writing to it changes this object.
            return (byte[]) value;
        }
        return null;
    }

    /**
     * Get the size of the SharedData
     *
     * @return the size
     */
    public int size() {
        return values.size();
    }

    /**
     * To check if the map has a value
     *
     * @return true if the map is empty, false otherwise
     */
    public boolean isEmpty() {
        return values.isEmpty();
    }

    /**
     * Remove a value.
     *
     * @param key the name of the value to remove.
     */
    public void remove(String key) {
        values.remove(key);
    }

    /**
     * Remove all values.
     */
    public void clear() {
        values.clear();
    }

    /**
     * Parcel contents.
     *
     * @return 0;
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the SharedData into a specified Parcel.
     *
     * @param dest The Parcel to which the object is written
     * @param flags The flags that are used to mark additional attributes of the SharedData
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Values must be types writeMap accepts; everything the put methods store is.
        dest.writeMap(values);
    }

    /**
     * Reads the Parcel into the SharedData object.
     *
     * @param source The parcel in which the SharedData is stored
     */
    private void readFromParcel(Parcel source) {
        // This merges into the existing map; the parcel constructor starts with an empty one.
        source.readMap(values, null);
    }

    /**
     * Convert the SharedData to Json String.
     *
     * @return Json String
     */
    public String toJson() {
        // org.json writes byte[] values as arrays of numbers, which fromJson reads back as byte[].
        JSONObject mainObject = new JSONObject(values);
        return mainObject.toString();
    }

    /**
     * Convert the Json String to ShareData.
     *
     * @param json The json String
     * @return ShareData
     */
    public SharedData fromJson(String json) {
        // Null, empty or whitespace-only input leaves the values unchanged.
        if (json == null || json.trim().equals("")) {
            return this;
        }
        try {
            // Malformed JSON fails here, before any value is stored, and is only logged.
            JSONObject mainObject = new JSONObject(json);
            Iterator<String> keys = mainObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (key == null) {
                    RSLog.e(TAG, "key is null");
                    continue;
                }
                Object object = mainObject.get(key);
                // JSON null entries are skipped, so any existing value under that key stays.
                if (object == null || object == JSONObject.NULL) {
                    RSLog.e(TAG, "object is null");
                } else {
                    if (object instanceof JSONArray) {
                        int length = ((JSONArray) object).length();
                        byte[] byteArray = new byte[length];
                        for (int i = 0; i < length; i++) {
                            // Each element must be an Integer. Both -1 and 255 become byte 0xFF. A
                            // fractional or long element throws ClassCastException out of this
                            // method.
                            byteArray[i] = (byte) ((Integer) ((JSONArray) object).get(i) & 0xFF);
                        }
                        values.put(key, byteArray);
                    } else if (object instanceof JSONObject) {
                        // Nested objects are stored as their JSON text.
                        values.put(key, ((JSONObject) object).toString());
                    } else {
                        // Numbers come back as Integer, Long or Double, so a stored Float returns
                        // as a Double. Matching keys are overwritten and other keys are kept.
                        values.put(key, object);
                    }
                }
            }
        } catch (JSONException e) {
            RSLog.e(TAG, "throw JSONException: " + e.getMessage());
        }
        return this;
    }
}
