/*
 * Describes one distributed data request, as a Java object or as JSON, and converts between the
 * two with Gson. The JSON keys are target_id, server_id, album_id, prefix, query_count and
 * prefetch. Static factories stamp each package with the local device id, choose a key prefix and
 * a query count, and pass it through fetchPackageList. fetchPackageList keeps one instance per
 * hash code in PACKAGE_LIST, so an equal request gets back the instance already cached.
 * getAssembledPrefix and getQueryCount derive the key prefix and the numeric count from the stored
 * strings.
 */
package com.huawei.gallery.distributeshare;

import android.text.TextUtils;

import com.android.gallery3d.util.LogTags;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.huawei.distributed.data.client.SharedData;
import com.huawei.gallery.distributeshare.device.DistributedDeviceFactory;
import com.huawei.gallery.distributeshare.devicealbum.DeviceAlbumDataAdapter;
import com.huawei.gallery.distributeshare.utils.SharedDataUtils;
import com.huawei.gallery.media.DistributedDevice;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 数据组包的field key 和 value 自定义模块
 * Java和Json 互转包装类
 *
 */
public class DistributedDataPackage {
    private static final String TAG = LogTags.getDistributeSharedTag("DistributedDataPackage");
    private static final MyPrinter LOG = new MyPrinter(TAG);
    /**
     * Multiplier on the active window slide; it caps how many files a file package asks for.
     */
    private static final int TWO_SCREEN = 2;
    /**
     * Caches the latest package for each hashCode. A new package with the same hash that is not
     * equal replaces the cached one. The field is static, so Gson never writes it into the JSON.
     */
    private static ConcurrentHashMap<Integer, DistributedDataPackage> PACKAGE_LIST
            = new ConcurrentHashMap<>();

    @Expose
    @SerializedName("target_id")
    private String mTargetId = "";

    @Expose
    @SerializedName("server_id")
    private String mServerId = "";

    @Expose
    @SerializedName("album_id")
    private String mAlbumId = "";

    @Expose
    @SerializedName("prefix")
    private String mPrefix = "";

    @Expose
    @SerializedName("query_count")
    private String mQueryCount = "";

    /**
     * The constructor does not set this field. It changes only through setPrefetchCount or when
     * parsed JSON carries a prefetch value.
     */
    @Expose
    @SerializedName("prefetch")
    private int mPrefetchCount = 0;

    /**
     * 通过targetId, albumId, prefix, queryCount 构造数据包，可转换成Json格式。
     *
     * @param targetId 设备ID
     * @param albumId albumId
     * @param prefix 前缀
     * @param queryCountValue 数据库查询到的总量值
     */
    public DistributedDataPackage(String targetId, String albumId, String prefix,
                                  String queryCountValue) {
        mTargetId = targetId;
        mAlbumId = albumId;
        mPrefix = prefix;
        mQueryCount = queryCountValue;
    }

    /**
     * 将DistributedDataPackage 的 PO对象转化成Json对象并返回
     *
     * @return String
     */
    public String convertToJson() {
        // A new Gson is built on each call. A plain Gson writes every non-static, non-transient
        // field whether or not it carries @Expose.
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * 将Json字符串转化成DistributedDataPackage的 PO对象并返回
     *
     * @param json json string
     * @return DistributedDataPackage
     */
    public static DistributedDataPackage convertToPackage(String json) {
        Gson gson = new Gson();
        DistributedDataPackage distributedDataPackage = null;
        try {
            // Malformed JSON is logged and produces null, so callers must check the result.
            distributedDataPackage = gson.fromJson(json, DistributedDataPackage.class);
        } catch (JsonSyntaxException e) {
            LOG.e("convertToPackage() error, error json: " + json);
        }

        return distributedDataPackage;
    }

    /**
     * 获取targetId
     *
     * @return String
     */
    public String getTargetId() {
        return mTargetId;
    }

    /**
     * 获取AlbumId
     *
     * @return String
     */
    public String getAlbumId() {
        return mAlbumId;
    }

    /**
     * 获取Prefix
     *
     * @return String
     */
    public String getPrefix() {
        return mPrefix;
    }

    /**
     * 获取拼接前缀（key）
     *
     * @return String Key
     */
    public String getAssembledPrefix() {
        // Example: prefix "file_" and albumId "12" give "file_12_". An empty or null albumId
        // returns the prefix unchanged.
        if(TextUtils.isEmpty(mAlbumId)) {
            return mPrefix;
        }
        return mPrefix + mAlbumId + "_";
    }

    /**
     * 获取ServerId
     *
     * @return String
     */
    public String getServerId() {
        return mServerId;
    }

    /**
     * 设置serverId
     *
     * @param serverId serverId
     */
    public void setServerId(String serverId) {
        mServerId = serverId;
    }

    /**
     * 获取queryCount
     *
     * @return queryCount
     */
    public int getQueryCount() {
        // The count is stored as a string. A null or non-numeric value is logged and read as 0.
        int queryCount = 0;
        try {
            queryCount = Integer.parseInt(mQueryCount);
        } catch (NumberFormatException e) {
            LOG.e("getQueryCount() error");
        }
        return queryCount;
    }

    /**
     * 设置targetId
     *
     * @param targetId targetId
     */
    public void setTargetId(String targetId) {
        mTargetId = targetId;
    }

    /**
     * 设置albumId
     *
     * @param albumId albumId
     */
    public void setAlbumId(String albumId) {
        mAlbumId = albumId;
    }

    /**
     * 设置prefix
     *
     * @param prefix prefix
     */
    public void setPrefix(String prefix) {
        mPrefix = prefix;
    }

    /**
     * 设置queryCount
     *
     * @param queryCount queryCount
     */
    public void setQueryCount(String queryCount) {
        mQueryCount = queryCount;
    }

    /**
     * 获取prefetch count
     *
     * @return prefetch count
     */
    public int getPrefetchCount() {
        return mPrefetchCount;
    }

    /**
     * 设置prefetch count
     *
     * @param prefetchCount prefetch count
     */
    public void setPrefetchCount(int prefetchCount) {
        mPrefetchCount = prefetchCount;
    }

    /**
     * 判断是否是无效包
     *
     * @return boolean
     */
    public boolean isInvalid() {
        // Only the target id decides validity; the other fields may be empty.
        return TextUtils.isEmpty(mTargetId);
    }

    /**
     * 获取设备信息的Package
     *
     * @return DistributedDataPackage
     */
    public static DistributedDataPackage getDevicePackage() {
        String targetId = DistributedDeviceFactory.getInstance().getLocalDeviceId();
        // 默认一个
        return fetchPackageList(new DistributedDataPackage(targetId, "",
                "device_", "1"));
    }

    /**.
     * 获取一个设备所有常规相册的Package
     *
     * @param serverId 服务端ID
     * @return DistributedDataPackage
     */
    public static DistributedDataPackage getAlbumPackage(String serverId) {
        String targetId = DistributedDeviceFactory.getInstance().getLocalDeviceId();
        Optional<SharedData> sharedData = DistributedDevice
                .queryDistributedDeviceSharedData(serverId);
        // The album count is read from the device's shared record under "album_count". It falls
        // back to "1" when no record is found for the server.
        String albumCount = "1";
        if (sharedData.isPresent()) {
            albumCount = sharedData.get().getAsString("album_count");
        }
        DistributedDataPackage dataPackage = new DistributedDataPackage(targetId, "",
                "album_", albumCount);
        dataPackage.setServerId(serverId);
        return fetchPackageList(dataPackage);
    }

    /**.
     * 获取指定相册文件的Package
     *
     * @param serverId 服务端ID
     * @param albumId albumId
     * @return DistributedDataPackage
     */
    public static DistributedDataPackage getFilePackage(String serverId, String albumId) {
        String targetId = DistributedDeviceFactory.getInstance().getLocalDeviceId();
        Optional<SharedData> albumData = DistributedDataApAccelerateHelper.getsInstance()
                .getAlbumSharedData(serverId, albumId);
        // Example: an album with PhotoNum 500 and an active window slide of 60 asks for min(500,
        // 60 * 2) = 120 files. Without album data the count stays "1".
        String queryCount = "1";
        if (albumData.isPresent()) {
            int photoCount = Math.min(
                    SharedDataUtils.safeGetAsInteger(albumData.get(), "PhotoNum"),
                    DeviceAlbumDataAdapter.getActiveWindowSlide() * TWO_SCREEN);
            queryCount = String.valueOf(photoCount);
        }
        DistributedDataPackage dataPackage = new DistributedDataPackage(targetId, albumId,
                "file_", queryCount);
        dataPackage.setServerId(serverId);
        return fetchPackageList(dataPackage);
    }

    /**.
     * 获取业务状态Package
     *
     * @param serverId 服务端ID
     * @param prefix 前缀
     * @return DistributedDataPackage
     */
    public static DistributedDataPackage getStatusPackage(String serverId, String prefix) {
        String targetId = DistributedDeviceFactory.getInstance().getLocalDeviceId();
        // 默认一个
        DistributedDataPackage dataPackage = new DistributedDataPackage(targetId, "", prefix, "1");
        dataPackage.setServerId(serverId);
        return fetchPackageList(dataPackage);
    }

    /**.
     * 获取一个通知更新的Package
     *
     * @param prefix 前缀
     * @return DistributedDataPackage
     */
    public static DistributedDataPackage getNotifyUpdatePackage(String prefix) {
        String targetId = DistributedDeviceFactory.getInstance().getLocalDeviceId();
        // Notify packages carry a query count of "0", while status packages use "1".
        return fetchPackageList(new DistributedDataPackage(targetId, "",
                prefix, "0"));
    }

    private static DistributedDataPackage fetchPackageList(DistributedDataPackage datePackage) {
        // A cached package is reused only if it also equals the new one. Otherwise the new package
        // takes over that hash slot, so two different requests with colliding hashes evict each
        // other in turn.
        DistributedDataPackage target = PACKAGE_LIST.get(datePackage.hashCode());
        if (target != null && target.hashCode() == datePackage.hashCode()
                && target.equals(datePackage)) {
            return target;
        }

        PACKAGE_LIST.remove(datePackage.hashCode());
        PACKAGE_LIST.put(datePackage.hashCode(), datePackage);
        return datePackage;
    }

    @Override
    public boolean equals(Object arg) {
        if (this == arg) {
            return true;
        }
        if (!(arg instanceof DistributedDataPackage)) {
            return false;
        }
        DistributedDataPackage that = (DistributedDataPackage) arg;
        // albumId and prefix are compared separately here, while hashCode folds them into the
        // assembled prefix. Equal packages still produce equal hashes.
        return mPrefetchCount == that.mPrefetchCount
                && Objects.equals(mTargetId, that.mTargetId)
                && Objects.equals(mServerId, that.mServerId)
                && Objects.equals(mAlbumId, that.mAlbumId)
                && Objects.equals(mPrefix, that.mPrefix)
                && Objects.equals(mQueryCount, that.mQueryCount);
    }

    @Override
    public int hashCode() {
        // The hash is computed from mutable fields, so changing a cached package through a setter
        // leaves it stored under its old key in PACKAGE_LIST.
        return Objects.hash(mTargetId, mServerId, getAssembledPrefix(), mQueryCount,
                mPrefetchCount);
    }
}
