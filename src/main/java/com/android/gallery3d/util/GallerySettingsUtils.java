/*
 * Keeps the gallery's network-use and extension-service switches in shared preferences, builds the
 * locale-specific contact URL, and provides a clickable text span for policy links. Network use is
 * stored twice: as a boolean, and as an int flag that is set only when the new video editor is
 * supported. getUseNetworkValue treats either form as on. Writing the network switch also
 * refreshes watermark privacy state when that feature applies, and then asks GrsUtils for shared
 * URLs. CustomUrlSpan matches its URL against the URL constants here to pick the final address,
 * then opens it with a view intent, preferring the configured browser package when it is
 * installed.
 */
package com.android.gallery3d.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.android.gallery3d.R;
import com.google.gson.JsonObject;
import com.huawei.gallery.about.ThirdPartySdkActivity;
import com.huawei.gallery.feature.editor.EditorFeatureWrapper;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.util.GrsUtils;
import com.huawei.util.VideoEditorUtils;

import java.util.Locale;

public class GallerySettingsUtils {
    public static final String HAS_SHOW_NET_WORK_TIPS = "HAS_SHOW_NET_WORK_TIPS";
    public static final String KEY_NEED_SHOW_MUSIC_NOTICE = "key-need-show-music-notice";
    public static final String KEY_USE_NETWORK = "key-use-network";
    public static final String KEY_USE_NETWORK_DES = "key-use-network-des";
    public static final String KEY_AGREE_MUSIC_NOTICE_TIME = "key-agree-music-notice-time";
    public static final String KEY_EXTENSION_SERVICES = "key-extension-services";
    public static final String KEY_FEOM_WATER_MARK = "key-from-water-mark";
    public static final String KEY_FROM_LOCALTION_ALBUM = "key-from-localtion-album";
    public static final String KEY_FROM_MUSIC = "key-from-music";
    public static final String LAST_CHANGE_EXTENSION_SERVICE_TIME = "last_change_extension_service_time";
    /**
     * These are resolved once at class load through GalleryUtils.getString. CustomUrlSpan.onClick
     * compares its URL against them with equals, so a span gets the special handling only when
     * built with exactly one of these values.
     */
    public static final String POLICY_CONSTANTS_USED = GalleryUtils.getString(R.string.placeholder_url);
    public static final String PRIVACY_PROBLEM_URL_CN = GalleryUtils.getString(R.string.privacy_problem_url_cn);
    public static final String PRIVACY_PROBLEM_URL_EN = GalleryUtils.getString(R.string.privacy_problem_url_en);
    public static final String CONTACT_HUAWEI_RUL = GalleryUtils.getString(R.string.contact_huawei_url);
    public static final String CONTACT_HUAWEI_RUL_EN = GalleryUtils.getString(R.string.contact_huawei_url_en);

    public static final String CONSUMER_PRIVACY_URL_ROOT = GalleryUtils.getString(R.string.consumer_privacy_url_root);
    public static final int NEGATIVE_ONE = -1;
    private static final String HUAWEI_BROWSER_PACKAGE_NAME = "com.huawei.browser";
    private static final String THIRD_PARTY_SDK_LIST_LINK = "localjump://third_party_sdk_list";
    /**
     * Name of the separate preference file that holds HAS_SHOW_NET_WORK_TIPS for the watermark
     * feature, unlike the other keys here, which are written without a file name.
     */
    private static final String WM_SHARE_PREFERENCE_SETTING_DATA_NAME = "wmsharepreferencesettingdataname";
    private static final String TAG = LogTags.getAppTag("GallerySettingsUtils");

    private GallerySettingsUtils() {
    }

    /**
     * Picks a country code from the default locale's language and substitutes it into the contact
     * URL template; for example "pt" gives "br", "ms" gives "my" and "my" gives "mm". Any language
     * not listed returns the English contact URL as is, without formatting.
     */
    public static String getContactUsUrl() {
        String lang = Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH);
        String countrySet;
        if ("be".equals(lang)) {
            countrySet = "by";
        } else if ("pt".equals(lang)) {
            countrySet = "br";
        } else if ("zh".equals(lang)) {
            countrySet = "cn";
        } else if ("de".equals(lang)) {
            countrySet = "de";
        } else if ("ja".equals(lang)) {
            countrySet = "jp";
        } else if ("kk".equals(lang)) {
            countrySet = "kz";
        } else if ("ms".equals(lang)) {
            countrySet = "my";
        } else if ("my".equals(lang)) {
            countrySet = "mm";
        } else if ("ru".equals(lang)) {
            countrySet = "ru";
        } else if ("es".equals(lang)) {
            countrySet = "es";
        } else if ("th".equals(lang)) {
            countrySet = "th";
        } else if ("tr".equals(lang)) {
            countrySet = "tr";
        } else if ("en".equals(lang)) {
            countrySet = "us";
        } else if ("uz".equals(lang)) {
            countrySet = "uz";
        } else if ("vi".equals(lang)) {
            countrySet = "vn";
        } else {
            return CONTACT_HUAWEI_RUL_EN;
        }
        return String.format(Locale.ENGLISH, CONTACT_HUAWEI_RUL, countrySet);
    }

    /**
     * Returns true when either stored form is on, meaning the music-notice int equals 1 or the
     * network boolean is true. A null context reads as off.
     */
    public static boolean getUseNetworkValue(Context context) {
        if (context == null) {
            return false;
        }
        boolean showNotice = SharePreferenceUtils.getInt(context, KEY_NEED_SHOW_MUSIC_NOTICE, 0) == 1;
        boolean enable = SharePreferenceUtils.getBoolean(context, KEY_USE_NETWORK, false);
        return showNotice || enable;
    }

    /**
     * A null context writes nothing. Watermark state is handled first, then the int flag, then the
     * boolean, and the GRS URL request runs last, after both stored forms reflect the new value.
     */
    public static void setUseNetworkValue(Context context, boolean value) {
        if (context == null) {
            return;
        }
        EditorFeatureWrapper featureWrapper = EditorFeatureWrapper.getInstanceInAppProcess(context);
        // Only supported watermark builds of either custom variant refresh the privacy version and
        // record the tips flag in the separate watermark preference file.
        if (featureWrapper != null && featureWrapper.isSupported() && (featureWrapper.isWmCustomChineseZone()
                || featureWrapper.isWmCustomrOne())) {
            featureWrapper.updateWaterMarkPrivacyVersion(context);
            SharePreferenceUtils.putBoolean(context, WM_SHARE_PREFERENCE_SETTING_DATA_NAME, HAS_SHOW_NET_WORK_TIPS, value);
        }
        // Stored as 1 only when the new video editor is supported and value is true, otherwise 0.
        // Turning the switch off therefore clears both forms that getUseNetworkValue reads.
        SharePreferenceUtils.putInt(context, KEY_NEED_SHOW_MUSIC_NOTICE,
                VideoEditorUtils.isSupportNewVideoEditor()
                && value ? 1 : 0);
        updateUseNetworkPreference(context, value);
        GrsUtils.requestSharedUrlByGrs(context);
    }

    private static void updateUseNetworkPreference(Context context, boolean value) {
        SharePreferenceUtils.putBoolean(context, KEY_USE_NETWORK, value);
    }

    /**
     * Defaults to on, both for a null context and when nothing has been stored yet.
     */
    public static boolean isExtensionServiceSwitchOn(Context context) {
        if (context == null) {
            return true;
        }
        return SharePreferenceUtils.getBoolean(context, KEY_EXTENSION_SERVICES, true);
    }

    public static void setExtensionServicePreference(Context context, boolean value) {
        SharePreferenceUtils.putBoolean(context, KEY_EXTENSION_SERVICES, value);
    }

    /**
     * Sends the current switch state at most once per interval and stamps the time only after
     * sending. A stored time of 0 means never reported, so the first call always sends. If the
     * clock has moved backwards, the difference is negative and nothing is sent.
     */
    public static void reportExtensionServiceTime(Context context) {
        if (context == null) {
            return;
        }
        long lastReportTime = SharePreferenceUtils.getLong(context, LAST_CHANGE_EXTENSION_SERVICE_TIME, 0);
        long currentTime = System.currentTimeMillis();
        GalleryLog.info(TAG, "last report extension service time:" + lastReportTime + " cur time :" + currentTime);

        // report at most once every seven days
        if (lastReportTime == 0 || (currentTime - lastReportTime) > 604800000L) {
            JsonObject jsonObject = new JsonObject();
            // Click is 1 when the switch is on and 0 when it is off.
            jsonObject.addProperty("Click", isExtensionServiceSwitchOn(context) ? 1 : 0);
            ReportToBigDataUtils.report(690, jsonObject.toString());
            SharePreferenceUtils.putLong(context, LAST_CHANGE_EXTENSION_SERVICE_TIME, currentTime);
        }
    }

    /**
     * Clickable link in policy text; the URL given at construction decides both how a click
     * resolves the final address and how the link is drawn.
     */
    public static class CustomUrlSpan extends ClickableSpan {
        private Context mContext;
        private String mUrl;

        public CustomUrlSpan(Context context, String url) {
            this.mContext = context;
            mUrl = url;
        }

        @Override
        public void onClick(View view) {
            // Branches are checked in order with equals, so the first matching constant wins; a
            // URL that matches none is opened exactly as given.
            if (POLICY_CONSTANTS_USED.equals(mUrl)) {
                String url = GalleryUtils.getString(R.string.huawei_consumer_privacy_statement_url);

                // Removes the first match of the root from the statement URL to leave the path
                // part, which is passed to GrsUtils together with the full URL.
                String urlPath = url.replaceFirst(CONSUMER_PRIVACY_URL_ROOT, "");
                startActivity(GrsUtils.getUrlForDifferentLanguages(
                        mContext, "consumerPrivacyUrl", url, urlPath));
            } else if (PRIVACY_PROBLEM_URL_CN.equals(mUrl)) {
                startActivity(GrsUtils.getUrlFromSharedPreferences(
                        mContext, "PrivacyProblemUrlCn", PRIVACY_PROBLEM_URL_CN));
            } else if (PRIVACY_PROBLEM_URL_EN.equals(mUrl)) {
                startActivity(GrsUtils.getUrlFromSharedPreferences(
                        mContext, "PrivacyProblemUrlEn", PRIVACY_PROBLEM_URL_EN));
            } else if (CONTACT_HUAWEI_RUL.equals(mUrl)) {
                startActivity(getContactUsUrl());
            } else if (THIRD_PARTY_SDK_LIST_LINK.equals(mUrl)) {
                startThirdSdkListActivity(view);
            } else {
                startActivity(mUrl);
            }
        }

        /**
         * A null URL is ignored. The intent is first pinned to the browser package, and the
         * package is cleared again when that target cannot take the intent, so the system can pick
         * any handler.
         */
        private void startActivity(String url) {
            if (null == url) {
                return;
            }
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            setHwBrowser(intent);
            if (PhotoShareUtils.isIntentNotAvailable(intent, mContext)) {
                intent.setPackage(null);
            }
            GalleryUtils.startActivityCatchSecurityEx(mContext, intent);
        }

        private void startThirdSdkListActivity(View view) {
            // Uses the clicked view's context rather than the one given at construction.
            Intent intent = new Intent(view.getContext(), ThirdPartySdkActivity.class);
            GalleryUtils.startActivityCatchSecurityEx(view.getContext(), intent);
        }

        /**
         * Sets the package only when that browser is installed; otherwise the intent stays open to
         * any handler and a debug line is logged.
         */
        private void setHwBrowser(Intent intent) {
            if (PhotoShareUtils.isAppExist(mContext, HUAWEI_BROWSER_PACKAGE_NAME)) {
                if (null != intent) {
                    intent.setPackage(HUAWEI_BROWSER_PACKAGE_NAME);
                }
            } else {
                GalleryLog.debug(TAG, "no huawei browser package found!");
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(GalleryUtils.getContext().getResources().getColor(R.color.emui_functional_blue, null));
            if (POLICY_CONSTANTS_USED.equals(mUrl)) {
                ds.setTypeface(Typeface.create(GalleryUtils.getContext().getResources().getString(
                        R.string.emui_text_font_family_medium), Typeface.BOLD));
            } else {
                ds.setTypeface(Typeface.create(GalleryUtils.getContext().getResources().getString(
                        R.string.emui_text_font_family_medium), Typeface.NORMAL));
            }
        }
    }
}
