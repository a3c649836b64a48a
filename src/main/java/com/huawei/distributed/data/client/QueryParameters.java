package com.huawei.distributed.data.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.distributed.data.kvstore.common.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QueryParameters
 *
 * Provide query related parameters
 */
public class QueryParameters implements Parcelable {
    /**
     * Used as prefix for device id
     */
    public static final String DEVICE_PREFIX = "device_";

    /**
     * Used as prefix for album id
     */
    public static final String ALBUM_PREFIX = "album_";
    /**
     * Unlike VISIBLE_PREFIX and SUPPORT_PREFIX, this prefix and the device and album prefixes end
     * with an underscore.
     */
    public static final String FILE_PREFIX = "file_";

    /**
     * Used as prefix for visible state
     */
    public static final String VISIBLE_PREFIX = "visibleState";

    /**
     * Used as prefix for support gallery
     */
    public static final String SUPPORT_PREFIX = "support_distributed_gallery";

    /**
     * The two-argument constructor uses this, so prefetch is 0 unless one is given.
     */
    private static final int DEFAULT_PREFETCH = 0;

    /**
     * These JSON field names are shared by toJson and fromJson, so any change must be made in
     * both.
     */
    private static final String KEY_PREFIX = "keyPrefix";
    private static final String KEY_COUNT = "keyCount";
    private static final String PREFETCH = "prefetch";

    /**
     * Indicates the creator that implements the Parcelable interface of the QueryParameters class.
     */
    public static final Creator<QueryParameters> CREATOR = new QueryParametersCreator();

    private String keyPrefix;

    /**
     * This is boxed, so the constructors or setter can make it null. writeToParcel unboxes it and
     * needs a non-null value.
     */
    private Integer keyCount;

    private Integer prefetch;

    /**
     * Set of all possible prefixes to check the validity of query parameter prefix
     */
    public static final Set<String> VALID_PREFIXES = new HashSet<String>(Arrays
            .asList(DEVICE_PREFIX, ALBUM_PREFIX, VISIBLE_PREFIX, SUPPORT_PREFIX, FILE_PREFIX));

    /**
     * Create QueryParameters
     *
     * @param keyPrefix prefix key
     * @param keyCount count of records to be returned
     * @param prefetch count of records to be prefetch
     */
    public QueryParameters(String keyPrefix, Integer keyCount, Integer prefetch) {
        this.keyPrefix = keyPrefix;
        this.keyCount = keyCount;
        this.prefetch = prefetch;
    }

    /**
     * Create QueryParameters
     *
     * @param keyPrefix prefix key
     * @param keyCount count of records to be returned
     */
    public QueryParameters(String keyPrefix, Integer keyCount) {
        this(keyPrefix, keyCount, DEFAULT_PREFETCH);
    }

    /**
     * Create QueryParameters
     * @param source parcel
     */
    public QueryParameters(Parcel source) {
        // Fields are read in the order writeToParcel writes them: prefix, count, prefetch.
        // Changing only one side shifts every field.
        this(source.readString(), source.readInt(), source.readInt());
    }

    public QueryParameters() {
        // The defaults are an empty prefix, count 0 and prefetch 0.
        this("", 0);
    }

    /**
     * Get the value of keyCount.
     *
     * @return KeyCount
     */
    public Integer getKeyCount() {
        return keyCount;
    }

    /**
     * Set the value of keyCount.
     *
     * @param keyCount The maximum count of return entries.
     */
    public void setKeyCount(Integer keyCount) {
        this.keyCount = keyCount;
    }

    /**
     * Get the prefix key.
     *
     * @return String KeyPrefix
     */
    public String getKeyPrefix() {
        return keyPrefix;
    }

    /**
     * Set the prefix key.
     *
     * @param keyPrefix The prefix key.
     */
    public void setKeyPrefix(String keyPrefix) {
        this.keyPrefix = keyPrefix;
    }

    /**
     * Get the value of the prefetch data.
     *
     * @return Prefetch
     */
    public Integer getPrefetch() {
        return prefetch;
    }

    /**
     * Set the value of prefetch.
     *
     * @param prefetch The maximum prefetch of return entries.
     */
    public void setPrefetch(Integer prefetch) {
        this.prefetch = prefetch;
    }

    /**
     * Checks whether two QueryParameters objects are same.
     *
     * @param obj The QueryParameters object to compare
     * @return true if the obj has same info as this one; false otherwise
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // This needs an exact class match, so a subclass instance never equals a QueryParameters,
        // even with equal fields.
        if (getClass() != obj.getClass()) {
            return false;
        }
        if (obj instanceof QueryParameters) {
            QueryParameters dataInfo = (QueryParameters) obj;
            return Objects.equals(this.keyPrefix, dataInfo.keyPrefix)
                    && Objects.equals(this.keyCount, dataInfo.keyCount)
                    && Objects.equals(this.prefetch, dataInfo.prefetch);
        }
        return false;
    }

    /**
     * Computes the hash code of the object.
     *
     * @return The hash code of the object
     */
    @Override
    public int hashCode() {
        // This hashes the same three fields equals compares, so equal objects keep equal hash
        // codes.
        return Objects.hash(keyPrefix, keyCount, prefetch);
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
     * Writes the QueryParameters into a specified Parcel.
     *
     * @param dest The Parcel to which the object is written
     * @param flags The flags that are used to mark additional attributes of the QueryParameters
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(keyPrefix);
        // writeInt unboxes keyCount and prefetch, so both must be non-null here; keyPrefix may be
        // null.
        dest.writeInt(keyCount);
        dest.writeInt(prefetch);
    }

    /**
     * Reads the Parcel into the QueryParameters object.
     *
     * @param source The parcel in which the QueryParameters is stored
     */
    public void readFromParcel(Parcel source) {
        // This uses the same field order as writeToParcel and overwrites this object instead of
        // creating a new one.
        keyPrefix = source.readString();
        keyCount = source.readInt();
        prefetch = source.readInt();
    }

    /**
     * Convert the Json String to QueryParameters.
     *
     * @param json The json String
     * @return QueryParameters
     * @throws JSONException If the json cannot be parsed or a key is missing
     */
    public QueryParameters fromJson(String json) throws JSONException {
        // Null or empty input leaves the current fields unchanged and returns this.
        if (TextUtils.isEmpty(json)) {
            return this;
        }
        JSONObject mainObject = new JSONObject(json);
        // All three keys are required. If a later key is missing or not a number, JSONException is
        // thrown after earlier fields were already overwritten.
        keyPrefix = mainObject.getString(KEY_PREFIX);
        keyCount = mainObject.getInt(KEY_COUNT);
        prefetch = mainObject.getInt(PREFETCH);
        return this;
    }

    /**
     * Convert the QueryParameters to Json String.
     *
     * @return Json String
     * @throws JSONException If a value cannot be stored
     */
    public String toJson() throws JSONException {
        JSONObject mainObject = new JSONObject();
        // With org.json, putting a null value removes the key, so a null field is left out and
        // fromJson on the result throws.
        mainObject.put(KEY_PREFIX, keyPrefix);
        mainObject.put(KEY_COUNT, keyCount);
        mainObject.put(PREFETCH, prefetch);
        return mainObject.toString();
    }
}
