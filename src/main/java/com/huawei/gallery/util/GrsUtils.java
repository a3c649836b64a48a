/*
 * Looks up service base URLs through the GRS routing API and caches them in the "GrsData"
 * preferences, from which the getters read them back. Each public request method builds a
 * GrsBaseInfo with the app name and, depending on the service, a region. requestUrlByGrs then
 * initializes the SDK with it and queries asynchronously, and the callback dispatches on the
 * service name to an update method that validates and stores the returned URLs under the public
 * keys. The analytics service stores nothing and instead creates the analytics instance. For the
 * config-server service, a cloud-config update starts both after a successful store and when the
 * query fails.
 */
package com.huawei.gallery.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.android.gallery3d.util.cloudconfig.DownloadCloudConfig;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.hms.framework.network.grs.GrsApi;
import com.huawei.hms.framework.network.grs.GrsBaseInfo;
import com.huawei.hms.framework.network.grs.IQueryUrlsCallBack;
import com.huawei.util.SystemPropertiesManager;

import java.util.Map;

public class GrsUtils {
    /**
     * The public *_KEY constants name entries in the "GrsData" preferences. The GRS_URL_*
     * constants name entries in the map GRS returns. The *_SUFFIX constants are appended to
     * returned base URLs before storing.
     */
    public static final String CONFIG_SERVER_URL_KEY = "cloud_config_server_url";
    public static final String CONSUMER_PRIVACY_URL_KEY = "consumerPrivacyUrl";
    public static final String DEFAULT_HONOR_URL_KEY = "honorUrl";
    private static final String DEFAULT_HONOR_URL_SUFFIX = "/selected/honor.html";
    public static final String DEFAULT_HUAWEI_URL_KEY = "huaweiUrl";
    private static final String DEFAULT_HUAWEI_URL_SUFFIX = "/selected/huawei.html";
    private static final String APP_NAME = "Photos";
    private static final String PREFERENCE_NAME = "GrsData";
    public static final String PRIVACY_PROBLEM_URL_KEY_CN = "PrivacyProblemUrlCn";
    public static final String PRIVACY_PROBLEM_URL_KEY_EN = "PrivacyProblemUrlEn";
    private static final String PRIVACY_PROBLEM_URL_SUFFIX_CN = "/cn/legal/privacy-questions/";
    private static final String PRIVACY_PROBLEM_URL_SUFFIX_EN = "/en/legal/privacy-questions/";
    public static final String REQUEST_URL_KEY = "requestUrl";
    private static final String REQUEST_URL_SUFFIX = "/selected/loginUrl.do";
    public static final String SEARCH_SERVICE_URL_KEY = "search_service_url";
    public static final String STORY_TEMPLATE_URL_KEY = "cloud_story_template_url";
    /**
     * Service names passed to GRS; the callback in requestUrlByGrs switches on them, so a new
     * service needs both a request method and a case there.
     */
    private static final String SERVICE_NAME_BACKUP = "com.huawei.cloud.photos";
    private static final String SERVICE_NAME_CONFIG_SERVER = "com.huawei.cloud.photosConfigService";
    private static final String SERVICE_NAME_HIVOICE = "com.huawei.cloud.hiassistant";
    private static final String SERVICE_NAME_STORY_TEMPLATE = "com.huawei.cloud.storytemplate";
    private static final String SERVICE_NAME_HIANALYTICS = "com.huawei.cloud.hianalytics";
    private static final String GRS_URL_HIANALYTICS = "ROOT";
    private static final String DEFAULT_COUNTRY = "CN";
    private static final String GRS_URL_SELECTED = "UrlSelected";
    private static final String GRS_URL_SELECTED_LOGIN = "UrlSelectedLogin";
    private static final String GRS_URL_HUAWEI_PRIVACY = "UrlHuaweiPrivacy";
    private static final String GRS_URL_CONFIG_SERVER = "ConfigServerUrl";
    private static final String GRS_URL_STORY_TEMPLATE = "StoryTemplateUrl";
    private static final String GRS_URL_HIVOICE = "HiVoiceServerUrl";
    private static final String HIVOICE_TEST_CONFIG = "ro.config.gallery.hivoicetesturi";

    static final String TAG = LogTags.getAppTag("GrsUtils");

    private GrsUtils() {
    }

    /**
     * Runs only once the "key-use-network" preference is true, which defaults to false; no region
     * is set on the base info.
     */
    public static void requestSharedUrlByGrs(final Context context) {
        if (context == null || !SharePreferenceUtils.getBoolean(context, "key-use-network", false)) {
            return;
        }
        GrsBaseInfo grsBaseInfo = new GrsBaseInfo();
        grsBaseInfo.setAppName(APP_NAME);
        requestUrlByGrs(context, grsBaseInfo, SERVICE_NAME_BACKUP);
    }

    public static void requestConfigServerUrlByGrs(final Context context) {
        // Limited to the Chinese version, and the region is fixed to CN rather than read from
        // SystemPropertiesManager.
        if (context == null || !GalleryUtils.IS_CHINESE_VERSION) {
            return;
        }
        GrsBaseInfo grsBaseInfo = new GrsBaseInfo();
        grsBaseInfo.setAppName(APP_NAME);
        grsBaseInfo.setRegCountry(DEFAULT_COUNTRY);
        requestUrlByGrs(context, grsBaseInfo, SERVICE_NAME_CONFIG_SERVER);
    }

    public static void requestStoryTemplateUrlByGrs(final Context context) {
        if (context == null) {
            return;
        }
        GrsBaseInfo grsBaseInfo = new GrsBaseInfo();
        grsBaseInfo.setAppName(APP_NAME);
        // Region comes from SystemPropertiesManager's product region, as in the HiVoice and
        // analytics requests.
        grsBaseInfo.setRegCountry(SystemPropertiesManager.getInstance().getProductRegion());
        requestUrlByGrs(context, grsBaseInfo, SERVICE_NAME_STORY_TEMPLATE);
    }

    public static void requestHiVoiceUrlByGrs(final Context context) {
        if (context == null) {
            return;
        }
        GrsBaseInfo grsBaseInfo = new GrsBaseInfo();
        grsBaseInfo.setAppName(APP_NAME);
        grsBaseInfo.setRegCountry(SystemPropertiesManager.getInstance().getProductRegion());
        requestUrlByGrs(context, grsBaseInfo, SERVICE_NAME_HIVOICE);
    }

    /**
     * Asks GRS for the analytics collection URL of the product region; on success the analytics
     * instance is created with it.
     */
    public static void requestHiAnalyUrlByGrs(final Context context) {
        if (context == null) {
            return;
        }
        GrsBaseInfo grsBaseInfo = new GrsBaseInfo();
        grsBaseInfo.setAppName(APP_NAME);
        grsBaseInfo.setRegCountry(SystemPropertiesManager.getInstance().getProductRegion());
        requestUrlByGrs(context, grsBaseInfo, SERVICE_NAME_HIANALYTICS);
    }

    private static void requestUrlByGrs(final Context context,
                                  final GrsBaseInfo grsBaseInfo, final String serviceName) {
        // Null arguments are only logged; no query is sent.
        if (context == null || grsBaseInfo == null || serviceName == null) {
            GalleryLog.error(TAG, "illegal params!");
        } else {
            // The SDK is initialized with this request's base info before every query, so the
            // query uses this service's app name and region.
            GrsApi.grsSdkInit(context, grsBaseInfo);
            // Returns at once; one of the callbacks below runs later, using the captured context
            // and serviceName.
            GrsApi.ayncGetGrsUrls(serviceName, new IQueryUrlsCallBack() {
                public void onCallBackSuccess(Map<String, String> urlMap) {
                    switch (serviceName) {
                        case SERVICE_NAME_BACKUP:
                            updateSharedPreference(context, urlMap);
                            break;
                        case SERVICE_NAME_CONFIG_SERVER:
                            updateCloudConfigPreference(context, urlMap);
                            break;
                        case SERVICE_NAME_STORY_TEMPLATE:
                            updateStoryTemplatePreference(context, urlMap);
                            break;
                        case SERVICE_NAME_HIVOICE:
                            updateHiVoicePreference(context, urlMap);
                            break;
                        case SERVICE_NAME_HIANALYTICS:
                            // Analytics is created only when the map has a non-empty "ROOT" entry;
                            // otherwise nothing happens and nothing is logged.
                            if (urlMap != null && !TextUtils.isEmpty(urlMap.get(GRS_URL_HIANALYTICS))) {
                                HiAnalyticsUtil.createHiAnalytics(context, urlMap.get(GRS_URL_HIANALYTICS));
                            }
                            break;
                        default:
                            GalleryLog.error(TAG, "unmatch servicenName : " + serviceName);
                            break;
                    }
                }

                public void onCallBackFail(int errorCode) {
                    GalleryLog.debug(TAG, "request GRS failed and the errorCode is" + errorCode);
                    // Only the config-server service reacts to failure: the cloud-config update
                    // still starts, just without a new URL being stored.
                    if (SERVICE_NAME_CONFIG_SERVER.equals(serviceName)) {
                        DownloadCloudConfig.getInstance();
                        DownloadCloudConfig.startUpdateCloudConfig(context);
                    }
                }
            });
        }
    }

    /**
     * Stores the StoryTemplateUrl entry unchanged; a null map or an empty entry leaves any earlier
     * stored value in place.
     */
    static void updateStoryTemplatePreference(Context context, Map<String, String> urlMap) {
        if (urlMap == null) {
            GalleryLog.debug(TAG, "updateStoryTemplatePreference() urlMap is null !");
            return;
        }
        String url = urlMap.get(GRS_URL_STORY_TEMPLATE);
        if (TextUtils.isEmpty(url)) {
            GalleryLog.debug(TAG, "updateStoryTemplatePreference() get url failed !");
            return;
        }
        SharePreferenceUtils.putString(context, PREFERENCE_NAME, STORY_TEMPLATE_URL_KEY, url);
        GalleryLog.debug(TAG, "updateStoryTemplatePreference() get url is:" + url);
    }

    static void updateSharedPreference(Context context, Map<String, String> urlMap) {
        if (urlMap == null) {
            GalleryLog.debug(TAG, "urlMap is null");
            return;
        }
        // Writes through a device-protected storage context, while the other update methods write
        // through SharePreferenceUtils.
        SharedPreferences.Editor editor = context.createDeviceProtectedStorageContext()
                .getSharedPreferences(PREFERENCE_NAME, 0).edit();
        // Each group is written only when its GRS entry is non-empty, so missing entries keep
        // their earlier values. Example: a selected URL S stores S + "/selected/huawei.html" under
        // huaweiUrl and S + "/selected/honor.html" under honorUrl.
        String selectedLoginUrl = urlMap.get(GRS_URL_SELECTED_LOGIN);
        if (!TextUtils.isEmpty(selectedLoginUrl)) {
            editor.putString(REQUEST_URL_KEY, selectedLoginUrl + REQUEST_URL_SUFFIX);
        }
        String selectedUrl = urlMap.get(GRS_URL_SELECTED);
        if (!TextUtils.isEmpty(selectedUrl)) {
            editor.putString(DEFAULT_HUAWEI_URL_KEY, selectedUrl + DEFAULT_HUAWEI_URL_SUFFIX);
            editor.putString(DEFAULT_HONOR_URL_KEY, selectedUrl + DEFAULT_HONOR_URL_SUFFIX);
        }
        String privacyUrl = urlMap.get(GRS_URL_HUAWEI_PRIVACY);
        if (!TextUtils.isEmpty(privacyUrl)) {
            editor.putString(PRIVACY_PROBLEM_URL_KEY_CN, privacyUrl + PRIVACY_PROBLEM_URL_SUFFIX_CN);
            editor.putString(PRIVACY_PROBLEM_URL_KEY_EN, privacyUrl + PRIVACY_PROBLEM_URL_SUFFIX_EN);
            // Unlike the two language keys, this stores the privacy base URL without any suffix.
            editor.putString(CONSUMER_PRIVACY_URL_KEY, urlMap.get(GRS_URL_HUAWEI_PRIVACY));
        }
        // commit saves the batched puts at once, blocking until they are written.
        editor.commit();
    }

    /**
     * The URL is stored first and the cloud-config update started afterwards; a null map or an
     * empty entry does neither here.
     */
    static void updateCloudConfigPreference(Context context, Map<String, String> urlMap) {
        if (urlMap == null) {
            GalleryLog.debug(TAG, "updateCloudConfigPreference urlMap is null");
            return;
        }
        String url = urlMap.get(GRS_URL_CONFIG_SERVER);
        if (TextUtils.isEmpty(url)) {
            GalleryLog.debug(TAG, "updateCloudConfigPreference get url fail !");
            return;
        }
        SharePreferenceUtils.putString(context, PREFERENCE_NAME, CONFIG_SERVER_URL_KEY, url);
        GalleryLog.debug(TAG, "updateCloudConfigPreference get url:" + url);
        DownloadCloudConfig.getInstance();
        DownloadCloudConfig.startUpdateCloudConfig(context);
    }

    /**
     * Stores the HiVoiceServerUrl entry under search_service_url, which getSearchServiceUrl reads
     * back.
     */
    static void updateHiVoicePreference(Context context, Map<String, String> urlMap) {
        if (urlMap == null) {
            GalleryLog.debug(TAG, "updateHiVoicePreference() urlMap is null !");
            return;
        }
        String url = urlMap.get(GRS_URL_HIVOICE);
        if (TextUtils.isEmpty(url)) {
            GalleryLog.debug(TAG, "updateHiVoicePreference() get url failed !");
            return;
        }
        SharePreferenceUtils.putString(context, PREFERENCE_NAME, SEARCH_SERVICE_URL_KEY, url);
        GalleryLog.debug(TAG, "updateHiVoicePreference() get url is:" + url);
    }

    /**
     * Passes the empty string as the default for when no config-server URL has been stored.
     */
    public static String getCloudConfigUrl() {
        return SharePreferenceUtils.getString(null, PREFERENCE_NAME, CONFIG_SERVER_URL_KEY, "");
    }

    public static String getStoryTemplateUrl() {
        return SharePreferenceUtils.getString(null, PREFERENCE_NAME, STORY_TEMPLATE_URL_KEY, "");
    }

    public static String getSearchServiceUrl() {
        // On development builds a non-empty test system property overrides the stored URL; an
        // empty or absent one falls through to the preference.
        if (GalleryUtils.isDevVersion()) {
            String devServiceUrl = SystemPropertiesEx.get(HIVOICE_TEST_CONFIG, "");
            if (!TextUtils.isEmpty(devServiceUrl)) {
                return devServiceUrl;
            }
        }
        return SharePreferenceUtils.getString(null, PREFERENCE_NAME, SEARCH_SERVICE_URL_KEY, "");
    }

    public static String getUrlFromSharedPreferences(Context context, String key, String defaultValue) {
        return SharePreferenceUtils.getString(context, PREFERENCE_NAME, key, defaultValue);
    }

    public static String getUrlFromSharedPreferences(Context context, String key) {
        return SharePreferenceUtils.getNoDefaultString(context, PREFERENCE_NAME, key);
    }

    /**
     * Returns the stored URL for key, or defaultValue when none is stored, with suffix appended
     * unless the URL already ends with it. Example: stored "P" with suffix "/en/" gives "P/en/",
     * while stored "P/en/" is returned as it is. A null suffix returns defaultValue without
     * reading the preferences.
     */
    public static String getUrlForDifferentLanguages(Context context, String key, String defaultValue, String suffix) {
        if (suffix == null) {
            GalleryLog.error(TAG, "getUrlForDifferentLanguages: suffix is null");
            return defaultValue;
        }
        String url = SharePreferenceUtils.getString(context, PREFERENCE_NAME, key, defaultValue);
        if (url != null && url.endsWith(suffix)) {
            return url;
        }
        return url + suffix;
    }
}
