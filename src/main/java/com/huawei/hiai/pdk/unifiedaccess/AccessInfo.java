package com.huawei.hiai.pdk.unifiedaccess;

import android.text.TextUtils;

import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.Map;

/**
 * access information
 *
 */
public class AccessInfo extends AuthInfo
{
    private static final String TAG = "AccessInfo";

    /**
     * Both setToken methods prepend this, so a stored token is never empty once set, even for a
     * null or empty argument.
     */
    private static final String TOKEN_PREFIX = "Bearer ";

    private int mPerson;

    private String mJsonBody;

    private String mToken;

    private String mSuffixUrl;

    private String mMessageName;

    /**
     * this interface has been deprecated.
     * don't use this interface.
     */
    @Deprecated
    public void setDeviceType(int type)
    {
        // empty
    }

    /**
     * Passes a null builder, so nothing is copied. The AuthInfo defaults hold: sender "pdk",
     * locate "CN", appVersion "11-1". Person is 0 and every other field is null.
     */
    public AccessInfo()
    {
        this(null);
    }

    /**
     * Copies every builder value, nulls included, so a builder setter given null replaces an
     * AuthInfo default. The receiver goes straight into the inherited protected field.
     */
    private AccessInfo(Builder builder)
    {
        if (builder != null) {
            mReceiver = builder.mReceiver;
            setDeviceId(builder.mDeviceId);
            setSender(builder.mSender);
            setLocate(builder.mLocate);
            setLanguage(builder.mLanguage);
            setAppVersion(builder.mAppVersion);
            setLanguage(builder.mLanguage);
            setAppName(builder.mAppName);
            setDeviceCategory(builder.mDeviceCategory);
            setGrsServiceKey(builder.mGrsServiceKey);
            setAk(builder.mAk);
            setSk(builder.mSk);
            // access parameter
            mMessageName = builder.mMessageName;
            mPerson = builder.mPerson;
            mToken = builder.mToken;
            mSuffixUrl = builder.mSuffixUrl;
        }
    }

    /**
     * set message info
     *
     * @param messageName messageName
     */
    public void setMessageName(String messageName)
    {
        this.mMessageName = messageName;
    }

    /**
     * get message info
     *
     * @return messageName
     */
    public String getMessageName()
    {
        return mMessageName;
    }

    /**
     * set receiver
     *
     * @param receiver receiver
     */
    public void setReceiver(String receiver)
    {
        // Receiver and service name are one field, mReceiver, shared with AuthInfo.
        super.setServiceName(receiver);
    }

    /**
     * get receiver
     *
     * @return receiver
     */
    public String getReceiver()
    {
        return super.getServiceName();
    }

    /**
     * Sent in the head map as its decimal string, so an unset person is sent as "0".
     */
    public void setPerson(int person)
    {
        this.mPerson = person;
    }

    /**
     * @return person
     */
    public int getPerson()
    {
        return mPerson;
    }

    /**
     * @return suffix url
     */
    public String getUrl()
    {
        // Returns the value from setUrl or the builder. This value is never placed in the head
        // map.
        return mSuffixUrl;
    }

    /**
     * set msg body
     *
     * @param msgBodyJson msgBodyJson
     */
    public void setBody(String msgBodyJson)
    {
        this.mJsonBody = msgBodyJson;
    }

    /**
     * set token
     * @param token token
     */
    public void setToken(String token)
    {
        // token's format is Bearer ****** in http header
        this.mToken = TOKEN_PREFIX + token;
    }

    /**
     * @return json body
     */
    public String getJsonBody()
    {
        return this.mJsonBody;
    }

    /**
     * @return token
     */
    public String getToken()
    {
        return mToken;
    }

    /**
     * set suffix url
     *
     * @param url url
     */
    public void setUrl(String url)
    {
        this.mSuffixUrl = url;
    }

    /**
     * set to access headMap
     *
     * @param headMap headMap
     * @return boolean
     */
    boolean setToAccessHead(Map<String, String> headMap)
    {
        // Fills the auth keys first, then the access keys. Because the param check runs after
        // super, a false return can still leave the auth entries in the map.
        HiAILog.i(TAG, "setToAccessHead");
        if (headMap == null) {
            HiAILog.e(TAG, "headMap is null");
            return false;
        }

        if (!super.setToAuthHead(headMap)) {
            HiAILog.e(TAG, "super error");
            return false;
        }

        // Receiver is optional for the auth head but required here, along with the message name
        // and token.
        if (TextUtils.isEmpty(mMessageName) || TextUtils.isEmpty(mReceiver) || TextUtils
            .isEmpty(mToken)) {
            HiAILog.e(TAG, "params check error");
            return false;
        }

        headMap.put("messageName", mMessageName);
        // Overwrites the receiver entry that super already wrote, using the same value.
        headMap.put("receiver", mReceiver);
        headMap.put("person", String.valueOf(mPerson));
        headMap.put("token", mToken);
        return true;
    }

    /**
     * access builder
     *
     */
    public static class Builder
    {
        private String mDeviceId;

        /**
         * Same defaults as AuthInfo, so an untouched builder yields the same values as the no-arg
         * constructor.
         */
        private String mSender = AuthInfo.DEFAULT_SENDER;

        private String mLocate = AuthInfo.DEFAULT_LOCATE;

        private String mAppVersion = AuthInfo.DEFAULT_APP_VERSION;

        private String mLanguage;

        private String mReceiver;

        private String mAppName;

        private String mDeviceCategory;

        private String mMessageName;

        private int mPerson;

        private String mToken;

        private String mSuffixUrl;

        private String mGrsServiceKey;

        private String mAk;

        private String mSk;

        public Builder()
        {
            // empty
        }

        /**
         * @param language language
         * @return Builder
         */
        public AccessInfo.Builder setLanguage(String language)
        {
            this.mLanguage = language;
            return this;
        }

        /**
         * @param locate locate
         * @return Builder
         */
        public AccessInfo.Builder setLocate(String locate)
        {
            this.mLocate = locate;
            return this;
        }

        /**
         * @param deviceId deviceId
         * @return Builder
         */
        public AccessInfo.Builder setDeviceId(String deviceId)
        {
            this.mDeviceId = deviceId;
            return this;
        }

        /**
         * @param sender sender
         * @return Builder
         */
        public AccessInfo.Builder setSender(String sender)
        {
            this.mSender = sender;
            return this;
        }

        /**
         * @param appName appName
         * @return Builder
         */
        public AccessInfo.Builder setAppName(String appName)
        {
            this.mAppName = appName;
            return this;
        }

        /**
         * @param appVersion appVersion
         * @return Builder
         */
        public AccessInfo.Builder setAppVersion(String appVersion)
        {
            this.mAppVersion = appVersion;
            return this;
        }

        /**
         * @param deviceCategory deviceCategory
         * @return Builder
         */
        public AccessInfo.Builder setDeviceCategory(String deviceCategory)
        {
            this.mDeviceCategory = deviceCategory;
            return this;
        }

        /**
         * @param grsServiceKey grsServiceKey
         * @return Builder
         */
        public AccessInfo.Builder setGrsServiceKey(String grsServiceKey)
        {
            mGrsServiceKey = grsServiceKey;
            return this;
        }

        /**
         * @param ak ak
         */
        public AccessInfo.Builder setAk(String ak)
        {
            mAk = ak;
            return this;
        }

        /**
         * @param sk sk
         */
        public AccessInfo.Builder setSk(String sk)
        {
            mSk = sk;
            return this;
        }

        /**
         * set msg name
         *
         * @param messageName messageName
         * @return Builder
         */
        public AccessInfo.Builder setMessageName(String messageName)
        {
            this.mMessageName = messageName;
            return this;
        }

        /**
         * set receive server
         *
         * @param receiver receiver
         * @return Builder
         */
        public AccessInfo.Builder setReceiver(String receiver)
        {
            this.mReceiver = receiver;
            return this;
        }

        /**
         * set person info
         *
         * @param person person
         * @return Builder
         */
        public AccessInfo.Builder setPerson(int person)
        {
            this.mPerson = person;
            return this;
        }

        /**
         * set token
         * @param token token
         * @return builder
         */
        public AccessInfo.Builder setToken(String token)
        {
            // token's format is Bearer ****** in http info
            this.mToken = TOKEN_PREFIX + token;
            return this;
        }

        /**
         * set suffix url
         *
         * @param url url
         * @return Builder
         */
        public AccessInfo.Builder setUrl(String url)
        {
            this.mSuffixUrl = url;
            return this;
        }

        /**
         * @return AccessInfo
         */
        public AccessInfo build()
        {
            // Each call creates a new AccessInfo. Changing the builder afterwards does not affect
            // instances already built.
            return new AccessInfo(this);
        }
    }
}
