/*
 * Loads localized privacy, personal-information and SDK-list HTML from the app assets.
 * getHtmlTemplatePath maps the default locale to a file suffix and picks the Baidu or Autonavi
 * directory through isNeedShowBaiDuPolicy. htmlToString opens that asset and returns its whole
 * text, or an empty string when the context is null or reading fails.
 */
package com.huawei.gallery.about;

import android.content.Context;
import android.content.res.AssetManager;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.huawei.gallery.feature.map.MapsBundleFeatureWrapper;
import com.huawei.gallery.util.File;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Locale;

public class HtmlConvertHelper {

    private static final String TAG = "HtmlConvertHelper";
    private static final String ENGLISH = "en";
    private static final String TIBETAN_LANGUAGE = "bo";
    private static final String UYGHUR = "ug";
    private static final String CHAIN = "cn";
    private static final String TAIWAN = "tw";
    private static final String HONG_KONG = "hk";
    private static final String CHINESE = "zh";
    private static final String SIMPLIFIED_SCRIPT = "hans";
    private static final String TRADITIONAL_SCRIPT = "hant";
    private static final String HTML_CONNECT_SUFFIX = ".html";
    /**
     * Public title prefixes that end with an underscore, because getHtmlTemplatePath appends the
     * locale suffix and .html to the title with no separator.
     */
    public static final String MAP_PRIVACY_STATEMENT_PREFIX = "privacy_statement_";
    public static final String PERSONAL_INFORMATION_PREFIX = "personal_information_collected_";
    public static final String SDK_LIST_PREFIX = "sdk_list_";
    private static final String PRIVACY_DECLARATION_DIR = "privacy_declaration";
    private static final String AUTO_NAVI_DIR = "autonavi";
    private static final String BAIDU_DIR = "baidu";
    /**
     * End-of-stream value returned by InputStream.read.
     */
    private static final int INVALID_NUM = -1;

    private HtmlConvertHelper(){
    }

    /**
     * Read Html file and convert to String.
     * @param context context.
     * @param htmlTitle The name of html file.
     * @return Full html text.
     */
    public static String htmlToString(Context context, String htmlTitle) {
        // Returned when the asset cannot be opened or read.
        String sb = "";
        if (context == null) {
            GalleryLog.debug(TAG, "context is null");
            return "";
        }
        GalleryLog.debug(TAG, "Convert HTML to String");
        AssetManager assetManager = context.getAssets();
        InputStream inputStream = null;
        String path = getHtmlTemplatePath(context, htmlTitle);
        try {
            inputStream = assetManager.open(path);
            if (inputStream == null) {
                return "";
            }
            // The stream is read in chunks until its end. The bytes are decoded with the platform
            // default charset.
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // read returns -1 at the end of the stream; a read of 0 bytes writes nothing but the
            // loop goes on.
            byte[] buffer = new byte[1024];
            int len = 0;
            while (len != INVALID_NUM) {
                len = inputStream.read(buffer);
                if (len > 0) {
                    outputStream.write(buffer, 0, len);
                }
            }
            return new String(outputStream.toByteArray(), Charset.defaultCharset());
        } catch (IOException e) {
            GalleryLog.debug(TAG, "Fail to find sdk list Html template.");
        } finally {
            // Runs on every path, including after the return inside try.
            Utils.closeSilently(inputStream);
        }
        return sb;
    }

    /**
     * Get html file template path.
     * @param context context.
     * @param htmlTitle html file name.
     * @return Full path of html file template.
     */
    public static String getHtmlTemplatePath(Context context, String htmlTitle){
        String language;
        String script;
        String country;
        String fileSuffix;
        Locale locale = Locale.getDefault();
        language = locale.getLanguage().toLowerCase(Locale.ENGLISH);
        // Each later assignment can override the earlier ones, so their order decides the result.
        // The default is en, then bo for Tibetan and ug for Uyghur, then Chinese by script and
        // region.
        fileSuffix = language.equals(TIBETAN_LANGUAGE) ? TIBETAN_LANGUAGE : ENGLISH;
        fileSuffix = language.equals(UYGHUR) ? UYGHUR : fileSuffix;

        script = locale.getScript().toLowerCase(Locale.ENGLISH);
        // Chinese needs an explicit script subtag: a locale such as zh_CN with no script keeps the
        // en suffix.
        fileSuffix = language.equals(CHINESE) && script.equals(SIMPLIFIED_SCRIPT) ? CHAIN : fileSuffix;

        country = locale.getCountry().toLowerCase(Locale.ENGLISH);
        // Traditional script maps to hk in Hong Kong and to tw in every other region, so
        // zh-Hant-MO gives tw.
        fileSuffix = language.equals(CHINESE) && script.equals(TRADITIONAL_SCRIPT)
                && country.equals(HONG_KONG) ? HONG_KONG : fileSuffix;
        fileSuffix = language.equals(CHINESE) && script.equals(TRADITIONAL_SCRIPT)
                && !country.equals(HONG_KONG) ? TAIWAN : fileSuffix;

        StringBuilder sb = new StringBuilder();
        sb.append(PRIVACY_DECLARATION_DIR);
        sb.append(File.separator);
        // For example, title "sdk_list_" under zh-Hans with the Baidu policy gives
        // privacy_declaration, baidu and sdk_list_cn.html joined by File.separator.
        sb.append(isNeedShowBaiDuPolicy(context) ? BAIDU_DIR : AUTO_NAVI_DIR);
        sb.append(File.separator);
        sb.append(htmlTitle);
        sb.append(fileSuffix);
        sb.append(HTML_CONNECT_SUFFIX);
        return sb.toString();
    }

    /**
     * To judge the need to use baidu or not.
     * @param context context
     * @return true for baidu, false for Autonavi.
     */
    public static boolean isNeedShowBaiDuPolicy(Context context) {
        MapsBundleFeatureWrapper wrapper =
                MapsBundleFeatureWrapper.getInstanceInAppProcess(context);
        // False when the wrapper is missing or the feature is unsupported, which selects the
        // Autonavi directory.
        boolean isNeedShowBaiDuPolicy = wrapper != null && wrapper.isSupported()
                && wrapper.isNeedShowBaiDuPolicy(context);
        return isNeedShowBaiDuPolicy;
    }
}
