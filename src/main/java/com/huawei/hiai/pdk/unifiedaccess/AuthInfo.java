package com.huawei.hiai.pdk.unifiedaccess;

import android.text.TextUtils;

import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.pdk.utils.ProductTypeUtil;

import java.util.Map;

/**
 * authentication information
 *
 */
public class AuthInfo
{
    /**
     * default locate country
     */
    public static final String DEFAULT_LOCATE = "CN";

    /**
     * default sender
     */
    public static final String DEFAULT_SENDER = "pdk";

    /**
     * default app version
     */
    public static final String DEFAULT_APP_VERSION = "11-1";

    private static final String TAG = "AuthInfo";

    private String mDeviceId;

    /**
     * The public constructors never assign sender, locate or appVersion, so these defaults survive
     * them. Only the builder constructor replaces them.
     */
    private String mSender = DEFAULT_SENDER;

    private String mLocate = DEFAULT_LOCATE;

    private String mAppVersion = DEFAULT_APP_VERSION;

    private String mLanguage;

    /**
     * Stays null until it is set, or until getGrsServiceKey fills in a fallback.
     */
    private String mGrsServiceKey;

    // service name
    protected String mReceiver;

    private String mAppName;

    private String mDeviceCategory;

    private String mAk;

    private String mSk;

    /**
     * Copies all builder values, nulls included, so a builder setter given null replaces a
     * default. A null builder leaves the field defaults in place.
     */
    private AuthInfo(Builder builder)
    {
        if (builder != null) {
            mReceiver = builder.mReceiver;
            mDeviceId = builder.mDeviceId;
            mSender = builder.mSender;
            mLocate = builder.mLocate;
            mAppVersion = builder.mAppVersion;
            mLanguage = builder.mLanguage;
            mAppName = builder.mAppName;
            mDeviceCategory = builder.mDeviceCategory;
            mGrsServiceKey = builder.mGrsServiceKey;
            mAk = builder.mAk;
            mSk = builder.mSk;
        }
    }

    /**
     *
     * @param serviceName serviceName
     * @param deviceId deviceId
     * @param ak ak
     * @param sk sk
     * @param appName appName
     * @param deviceCategory deviceCategory
     */
    public AuthInfo(String serviceName, String deviceId, String ak, String sk, String appName,
        String deviceCategory)
    {
        // Sender, locate and appVersion are not parameters here, so they keep their field
        // defaults.
        this.mReceiver = serviceName;
        this.mDeviceId = deviceId;
        this.mAk = ak;
        this.mSk = sk;
        this.mAppName = appName;
        this.mDeviceCategory = deviceCategory;
    }

    /**
     * constructor
     * @param deviceId deviceId
     * @param ak ak
     * @param sk sk
     */
    public AuthInfo(String deviceId, String ak, String sk)
    {
        // Receiver, app name and device category stay null.
        this(null, deviceId, ak, sk, null, null);
    }

    /**
     * constructor
     */
    public AuthInfo()
    {
        // Every field is null except the three defaults.
        this(null, null, null, null, null, null);
    }

    /**
     * set language
     *
     * @param language language
     */
    public void setLanguage(String language)
    {
        mLanguage = language;
    }

    /**
     * get language
     *
     * @return String
     */
    public String getLanguage()
    {
        return mLanguage;
    }

    /**
     * set locate
     *
     * @param locate locate
     */
    public void setLocate(String locate)
    {
        mLocate = locate;
    }

    /**
     * get locate
     *
     * @return locate
     */
    public String getLocate()
    {
        return mLocate;
    }

    /**
     * set app deviceId
     *
     * @param deviceId deviceId
     */
    public void setDeviceId(String deviceId)
    {
        mDeviceId = deviceId;
    }

    /**
     * get deviceId
     *
     * @return deviceId
     */
    public String getDeviceId()
    {
        return mDeviceId;
    }

    /**
     * set app sender
     *
     * @param sender sender
     */
    public void setSender(String sender)
    {
        mSender = sender;
    }

    /**
     * get sender
     *
     * @return sender
     */
    public String getSender()
    {
        return mSender;
    }

    /**
     * set app name
     *
     * @param appName appName
     */
    public void setAppName(String appName)
    {
        mAppName = appName;
    }

    /**
     * get app name
     *
     * @return appName
     */
    public String getAppName()
    {
        return mAppName;
    }

    /**
     * set app version
     *
     * @param appVersion appVersion
     */
    public void setAppVersion(String appVersion)
    {
        mAppVersion = appVersion;
    }

    /**
     * get server app version
     *
     * @return appVersion
     */
    public String getAppVersion()
    {
        return mAppVersion;
    }

    /**
     * set device mDeviceCategory
     *
     * @param deviceCategory deviceCategory
     */
    public void setDeviceCategory(String deviceCategory)
    {
        mDeviceCategory = deviceCategory;
    }

    /**
     * get device mDeviceCategory
     *
     * @return device Category
     */
    public String getDeviceCategory()
    {
        return mDeviceCategory;
    }

    /**
     * @param grsServiceKey service key
     */
    public void setGrsServiceKey(String grsServiceKey)
    {
        mGrsServiceKey = grsServiceKey;
    }

    /**
     * @param ak ak
     */
    public void setAk(String ak)
    {
        mAk = ak;
    }

    /**
     * @return ak
     */
    public String getAk()
    {
        return mAk;
    }

    /**
     * @param sk sk
     */
    public void setSk(String sk)
    {
        mSk = sk;
    }

    /**
     * @return sk
     */
    public String getSk()
    {
        return mSk;
    }

    /**
     * 获取grs 服务 key值
     * @return 服务key
     */
    public String getGrsServiceKey()
    {
        // A null or empty key is replaced on read and the result is cached. After that, later
        // calls return the stored value and skip the product check until setGrsServiceKey changes
        // it. Setting "" brings the fallback back on the next read.
        if (TextUtils.isEmpty(mGrsServiceKey)) {
            mGrsServiceKey = ProductTypeUtil.isHomeVision() ? "ROOTMASTERTV"
                : "ROOT";
        }
        return mGrsServiceKey;
    }

    /**
     * set serviceName
     *
     * @param serviceName serviceName
     */
    public void setServiceName(String serviceName)
    {
        // This is the same field that the access layer reads and writes as the receiver.
        mReceiver = serviceName;
    }

    /**
     * get serviceName
     *
     * @return serviceName
     */
    public String getServiceName()
    {
        return mReceiver;
    }

    /**
     * set to auth headMap
     *
     * @param headMap headMap
     * @return boolean
     */
    boolean setToAuthHead(Map<String, String> headMap)
    {
        // Only deviceId is mandatory. Any other field is written only when it is non-null, so an
        // empty string is still sent. Ak, sk and the GRS key are never placed in the map. Entries
        // already in the map under the same keys are overwritten.
        if (headMap == null) {
            HiAILog.e(TAG, "headMap is null");
            return false;
        }

        if (TextUtils.isEmpty(mDeviceId)) {
            HiAILog.e(TAG, "device error");
            return false;
        }

        headMap.put("deviceId", mDeviceId);
        if (mSender != null) {
            headMap.put("sender", mSender);
        }

        if (mReceiver != null) {
            headMap.put("receiver", mReceiver);
        }

        if (mLocate != null) {
            headMap.put("locate", mLocate);
        }

        if (mAppVersion != null) {
            headMap.put("appVersion", mAppVersion);
        }

        if (mLanguage != null) {
            headMap.put("language", mLanguage);
        }

        if (mAppName != null) {
            headMap.put("appName", mAppName);
        }

        if (mDeviceCategory != null) {
            headMap.put("deviceCategory", mDeviceCategory);
        }
        return true;
    }

    /**
     * check parameter valid
     *
     * @return is parameter valid
     */
    public boolean checkParaIsValid()
    {
        // Requires deviceId, ak and sk to be non-empty. Receiver, app name and the GRS key are not
        // checked. An instance built with no device ID always fails.
        if (TextUtils.isEmpty(mDeviceId) || TextUtils.isEmpty(mSk) || TextUtils
            .isEmpty(mAk)) {
            return false;
        }
        return true;
    }

    /**
     * auth info builder
     *
     */
    public static class Builder
    {
        private String mDeviceId;

        /**
         * Same defaults as the AuthInfo fields, so an untouched builder matches the no-arg
         * constructor.
         */
        private String mSender = AuthInfo.DEFAULT_SENDER;

        private String mLocate = AuthInfo.DEFAULT_LOCATE;

        private String mAppVersion = AuthInfo.DEFAULT_APP_VERSION;

        private String mLanguage;

        private String mReceiver;

        private String mAppName;

        private String mDeviceCategory;

        private String mGrsServiceKey;

        private String mAk;

        private String mSk;

        /**
         *constructor
         */
        public Builder()
        {
            // empty
        }

        /**
         *
         * @param language language
         * @return Builder
         */
        public Builder setLanguage(String language)
        {
            this.mLanguage = language;
            return this;
        }

        /**
         *
         * @param locate locate
         * @return Builder
         */
        public Builder setLocate(String locate)
        {
            this.mLocate = locate;
            return this;
        }

        /**
         *
         * @param deviceId deviceId
         * @return Builder
         */
        public Builder setDeviceId(String deviceId)
        {
            this.mDeviceId = deviceId;
            return this;
        }

        /**
         *
         * @param sender sender
         * @return Builder
         */
        public Builder setSender(String sender)
        {
            this.mSender = sender;
            return this;
        }

        /**
         *
         * @param appName appName
         * @return Builder
         */
        public Builder setAppName(String appName)
        {
            this.mAppName = appName;
            return this;
        }

        /**
         *
         * @param appVersion appVersion
         * @return Builder
         */
        public Builder setAppVersion(String appVersion)
        {
            this.mAppVersion = appVersion;
            return this;
        }

        /**
         *
         * @param deviceCategory deviceCategory
         * @return Builder
         */
        public Builder setDeviceCategory(String deviceCategory)
        {
            this.mDeviceCategory = deviceCategory;
            return this;
        }

        /**
         * @param grsServiceKey grsServiceKey
         * @return Builder
         */
        public Builder setGrsServiceKey(String grsServiceKey)
        {
            mGrsServiceKey = grsServiceKey;
            return this;
        }

        /**
         * @param ak ak
         */
        public Builder setAk(String ak)
        {
            mAk = ak;
            return this;
        }

        /**
         * @param sk sk
         */
        public Builder setSk(String sk)
        {
            mSk = sk;
            return this;
        }

        /**
         * @return AuthInfo
         */
        public AuthInfo build()
        {
            // Each call returns a new AuthInfo from the builder's current values. Later builder
            // changes do not affect it.
            return new AuthInfo(this);
        }
    }
}
