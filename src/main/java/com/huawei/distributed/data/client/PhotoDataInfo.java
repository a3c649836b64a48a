/*
 * Holds a gallery request: a data type, query parameters, a provider method name and provider
 * arguments. It moves between processes as a Parcel and also converts to and from JSON. In a
 * Parcel the fields go in a fixed order: an int, the query parameters as a JSON string, then the
 * two strings. writeToParcel, the Parcel constructor and readFromParcel must all keep that same
 * order. In JSON, the query parameters are stored as a nested JSON string, not as a nested object.
 */
package com.huawei.distributed.data.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.distributed.data.kvstore.common.TextUtils;
import com.huawei.distributed.data.utils.log.RSLog;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图库信息封装类,用于支撑查询信息等内容
 * <p>
 * 包含查询参数等信息
 */
public class PhotoDataInfo implements Parcelable {
    /**
     * 数据类型
     */
    private Integer dataType;

    /**
     * 查询参数
     */
    private QueryParameters queryParameters;

    /**
     * 远端回调方法
     */
    private String providerMethod;

    /**
     * 回调参数
     */
    private String providerArgs;

    /**
     * Json字段名
     */
    private final static String DATA_TYPE = "dataType";

    /**
     * The value under this key is the string produced by QueryParameters.toJson, and fromJson
     * reads it back with getString.
     */
    private final static String QUERY_INFO = "queryInfo";

    private final static String PROVIDER_METHOD = "providerMethod";

    private final static String PROVIDER_ARGS = "providerArgs";

    private final static String TAG = "PhotoDataInfo";

    /**
     * 构造函数
     *
     * @param dataType 数据类型
     * @param queryParameters 查询信息
     * @param providerMethod 回调方法名
     * @param providerArgs 回调参数
     */
    public PhotoDataInfo(Integer dataType, QueryParameters queryParameters, String providerMethod,
        String providerArgs) {
        this.dataType = dataType;
        this.queryParameters = queryParameters;
        this.providerMethod = providerMethod;
        this.providerArgs = providerArgs;
    }

    /**
     * 默认构造函数
     */
    public PhotoDataInfo() {
        // Defaults are dataType 0, an empty QueryParameters and empty strings, so every field is
        // non-null.
        this(0, new QueryParameters(), "", "");
    }

    public PhotoDataInfo(Parcel in) {
        // Calling this() first gives every field its default before the Parcel is read. If the
        // query JSON fails to parse, queryParameters keeps whatever the default instance holds.
        this();
        dataType = in.readInt();
        try {
            // The query string is read before fromJson runs, so even when parsing throws, the next
            // two readString calls still line up with the written fields.
            queryParameters = queryParameters.fromJson(in.readString());
        } catch (JSONException e) {
            RSLog.e(TAG, "PhotoDataInfo error " + e.getMessage());
        }
        providerMethod = in.readString();
        providerArgs = in.readString();
    }

    public Integer getDataType() {
        return dataType;
    }

    public void setDataType(Integer dataType) {
        this.dataType = dataType;
    }

    public QueryParameters getQueryParameters() {
        return queryParameters;
    }

    public void setQueryParameters(QueryParameters queryParameters) {
        this.queryParameters = queryParameters;
    }

    public String getProviderMethod() {
        return providerMethod;
    }

    public void setProviderMethod(String providerMethod) {
        this.providerMethod = providerMethod;
    }

    public String getProviderArgs() {
        return providerArgs;
    }

    public void setProviderArgs(String providerArgs) {
        this.providerArgs = providerArgs;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!(o instanceof PhotoDataInfo)) {
            return false;
        }
        PhotoDataInfo photoDataInfo = (PhotoDataInfo) o;
        return Objects.equals(dataType, photoDataInfo.dataType)
            && Objects.equals(queryParameters, photoDataInfo.queryParameters)
            && Objects.equals(providerMethod, photoDataInfo.providerMethod)
            && Objects.equals(providerArgs, photoDataInfo.providerArgs);
    }

    @Override
    public int hashCode() {
        // Like equals, this accepts a null queryParameters.
        return Objects.hash(dataType, queryParameters, providerMethod, providerArgs);
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the Parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeInt unboxes dataType, so dataType must be non-null here.
        dest.writeInt(dataType);
        try {
            dest.writeString(queryParameters.toJson());
        } catch (JSONException e) {
            RSLog.e(TAG, "writeToParcel error " + e.getMessage());
        }
        dest.writeString(providerMethod);
        dest.writeString(providerArgs);
    }

    /**
     * 反序列化流程
     *
     * @param dest 目标源
     */
    public void readFromParcel(Parcel dest) {
        // Unlike the Parcel constructor, this parses into a new QueryParameters instead of the
        // current one. If parsing throws, the previous queryParameters is kept.
        dataType = dest.readInt();
        String queryParametersJson = dest.readString();
        try {
            queryParameters = new QueryParameters().fromJson(queryParametersJson);
        } catch (JSONException e) {
            RSLog.e(TAG, "readFromParcel error " + e.getMessage());
        }
        providerMethod = dest.readString();
        providerArgs = dest.readString();
    }

    /**
     * 序列化函数,图库信息跨进程传递时使用
     */
    public static final Creator<PhotoDataInfo> CREATOR = new Creator<PhotoDataInfo>() {
        @Override
        public PhotoDataInfo createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, which reads the fields in the order
            // writeToParcel wrote them.
            return new PhotoDataInfo(in);
        }

        @Override
        public PhotoDataInfo[] newArray(int size) {
            return new PhotoDataInfo[size];
        }
    };

    /**
     * 将图库信息转换为json串
     *
     * @return json串
     * @throws JSONException JSONException json异常
     */
    public String toJson() throws JSONException {
        // With default fields the result holds dataType 0, a queryInfo string, and empty
        // providerMethod and providerArgs.
        JSONObject data = new JSONObject();
        data.put(DATA_TYPE, dataType);
        data.put(QUERY_INFO, queryParameters.toJson());
        data.put(PROVIDER_METHOD, providerMethod);
        data.put(PROVIDER_ARGS, providerArgs);
        return data.toString();
    }

    /**
     * 将json串转换为图库信息
     *
     * @param json 图库json串
     * @return PhotoDataInfo 图库对象
     * @throws JSONException JSON异常
     */
    public PhotoDataInfo fromJson(String json) throws JSONException {
        // A null or empty input leaves every field unchanged and returns this same object.
        if (TextUtils.isEmpty(json)) {
            return this;
        }
        JSONObject data = new JSONObject(json);
        // getInt and getString throw JSONException when a key is missing. Fields assigned before
        // that point keep their new values, so a failed call can leave the object partly updated.
        dataType = data.getInt(DATA_TYPE);
        String queryParametersJson = data.getString(QUERY_INFO);
        queryParameters = new QueryParameters().fromJson(queryParametersJson);
        providerMethod = data.getString(PROVIDER_METHOD);
        providerArgs = data.getString(PROVIDER_ARGS);
        return this;
    }
}
