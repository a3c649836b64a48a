/*
 * Keeps one process-wide cache of an access token for a remote search service, plus a device id
 * and session counters that go into the token request headers. The token, its expiry and the
 * device id are loaded from a preference file when the instance is built and written back whenever
 * they change. getToken returns the cached token while it is non-empty and unexpired; otherwise it
 * posts the key pair to the service and stores the new token. updateToken only marks the token
 * expired, so the next getToken fetches again.
 */
package com.huawei.gallery.search.util;

import android.content.Context;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.Http;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.gallery.util.GrsUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class HiVoiceDataManager {
    private static final String DEVICE_ID = "deviceId";

    private static final String EXPIRE_KEY = "expire";

    /**
     * Multiplier that turns the seconds in expireTime into milliseconds.
     */
    private static final long MILLISECOND_TO_SECOND = 1000;

    private static final String PREFERENCE_NAME = "TokenData";

    private static final String SUCCESS_MSG = "0";

    private static final String TAG = "HiVoiceDataManager";

    private static final String TOKEN_KEY = "token";

    private static final String UPDATE_TIME_KEY = "updateTime";

    private static final int UPDATE_TIME_LIMIT = 8;

    /**
     * Marked volatile so the double-checked lock in getInstance never hands out a partly built
     * instance.
     */
    private static volatile HiVoiceDataManager sInstance;

    /**
     * Counts token requests in the current session; each request sends the next value, starting
     * from 1.
     */
    private volatile AtomicInteger mInteractionId = new AtomicInteger(0);

    private String mSessionId = UUID.randomUUID().toString();

    /**
     * Guards mData and mExpire, so callers arriving during a fetch wait and then reuse its result.
     */
    private final Object mLock = new Object();

    private final Context mContext;

    private String mData;

    /**
     * Absolute expiry in epoch milliseconds; 0 counts as expired.
     */
    private long mExpire;

    private String mDeviceId;

    private long mUpdateTime;

    private HiVoiceDataManager(Context context) {
        // The application context is kept so the singleton does not hold on to the caller's
        // context.
        this.mContext = context.getApplicationContext();
        this.mData = SharePreferenceUtils.getString(this.mContext, PREFERENCE_NAME, "token", "");
        this.mExpire = SharePreferenceUtils.getLong(this.mContext, PREFERENCE_NAME, EXPIRE_KEY, 0);
        this.mDeviceId = SharePreferenceUtils.getString(this.mContext, PREFERENCE_NAME, DEVICE_ID, "");
        this.mUpdateTime = SharePreferenceUtils.getLong(this.mContext, PREFERENCE_NAME, UPDATE_TIME_KEY, 0);
        generateSessionId();
    }

    /**
     * Only the first caller's context is used; later context arguments are ignored.
     */
    public static HiVoiceDataManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (HiVoiceDataManager.class) {
                if (sInstance == null) {
                    sInstance = new HiVoiceDataManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Holds mLock for the whole network request. If the fetch fails, the old value of mData is
     * returned, which may be empty or expired.
     */
    public String getToken() {
        synchronized (this.mLock) {
            if (isTokenValid()) {
                return this.mData;
            }
            queryToken();
            return this.mData;
        }
    }

    private boolean isTokenValid() {
        // An expiry equal to the current millisecond still counts as valid.
        return !TextUtils.isEmpty(this.mData) && this.mExpire >= System.currentTimeMillis();
    }

    private void generateSessionId() {
        this.mSessionId = UUID.randomUUID().toString();
        this.mInteractionId.set(0);
    }

    public String getSessionId() {
        return this.mSessionId;
    }

    public int incrementAndGetInteractionId() {
        return this.mInteractionId.incrementAndGet();
    }

    /**
     * Keeps the token text but makes isTokenValid fail, forcing a fetch on the next getToken; the
     * persisted expiry is left as it was.
     */
    public void updateToken() {
        synchronized (this.mLock) {
            this.mExpire = 0;
        }
    }

    /**
     * Synchronized on the instance, a different lock from mLock; queryToken calls it while already
     * holding mLock.
     */
    public synchronized String getDeviceId() {
        long currentTime = System.currentTimeMillis();
        long delta = currentTime - this.mUpdateTime;
        // The device id is regenerated when missing or older than 8 hours
        if (TextUtils.isEmpty(this.mDeviceId) || delta > 28800000) {
            this.mDeviceId = uuidToString(UUID.randomUUID());
            this.mUpdateTime = currentTime;
            SharePreferenceUtils.putString(this.mContext, PREFERENCE_NAME, DEVICE_ID, this.mDeviceId);
            SharePreferenceUtils.putLong(this.mContext, PREFERENCE_NAME, UPDATE_TIME_KEY, this.mUpdateTime);
            GalleryLog.info(TAG, "getDeviceId update deviceId:" + this.mDeviceId + ",updateTime:" + this.mUpdateTime);
        }
        return this.mDeviceId;
    }

    private String uuidToString(UUID uuid) {
        // Joins the two 64-bit halves in hex without leading zeros, so the result can be shorter
        // than 32 characters.
        return Long.toHexString(uuid.getMostSignificantBits()) + Long.toHexString(uuid.getLeastSignificantBits());
    }

    /**
     * Headers carry the device id, session id, next interaction id, region and entrance version,
     * and the POST goes to the search URL from GrsUtils. Only errorCode "0" with errorMsg
     * "success" stores a token; any other reply, a null reply or a parse error leaves the cache
     * unchanged.
     */
    private void queryToken() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ak", HiVoiceConstants.AK);
            jsonObject.put("sk", HiVoiceConstants.SK);
        } catch (JSONException e) {
            GalleryLog.error(TAG, "init payload fail");
        }
        Map<String, String> headerField = new HashMap<>();
        headerField.put("Content-Type", "application/json");
        headerField.put(DEVICE_ID, getDeviceId());
        if (TextUtils.isEmpty((CharSequence) headerField.get(DEVICE_ID))) {
            return;
        }
        headerField.put("sessionId", this.mSessionId);
        headerField.put("interactionId", String.valueOf(incrementAndGetInteractionId()));
        headerField.put("locate", "CN");
        headerField.put("appVersion", "11-0");
        JSONObject item = Http.request(GrsUtils.getSearchServiceUrl() + "/auth/v3/generateToken", "POST", jsonObject.toString(), headerField);
        if (item != null && !TextUtils.isEmpty(item.toString())) {
            try {
                String errorCode = item.getString("errorCode");
                String errorMsg = item.getString("errorMsg");
                if ("0".equals(errorCode) && "success".equals(errorMsg)) {
                    // Read as seconds; completeToken converts it to an absolute time.
                    int expireTime = item.getInt("expireTime");
                    completeToken(item.getString("accessToken"), expireTime);
                } else {
                    GalleryLog.error(TAG, "queryToken fail" + errorCode);
                }
            } catch (JSONException e) {
                GalleryLog.error(TAG, "parse result fail");
            }
        }
    }

    /**
     * Expiry is now plus expireTime seconds; e.g. expireTime 3600 at time T gives T + 3,600,000
     * ms. The long cast before multiplying prevents int overflow. Both values are persisted so a
     * later instance reloads them.
     */
    private void completeToken(String token, int expireTime) {
        this.mData = token;
        this.mExpire = System.currentTimeMillis() + (((long) expireTime) * MILLISECOND_TO_SECOND);
        SharePreferenceUtils.putString(this.mContext, PREFERENCE_NAME, "token", token);
        SharePreferenceUtils.putLong(this.mContext, PREFERENCE_NAME, EXPIRE_KEY, this.mExpire);
    }
}
