/*
 * Static helpers for URL strings and android.net.Uri: extracting a file name, opening a URL
 * through an ACTION_VIEW intent, appending encoded query parameters, reading query parameters, and
 * extracting the scheme, host or origin. Every query reader first passes the Uri through
 * checkUrlValid and turns UnsupportedOperationException (which Uri throws for opaque URIs such as
 * mailto:) into a null result. Failures come back as null or an empty string instead of
 * exceptions.
 */
package com.huawei.hvi.ability.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.hvi.ability.component.log.Logger;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Set;

/**
 * url相关工具类
 */
public final class UrlUtils {
    private static final String TAG = "UrlUtils";

    private UrlUtils() {
    }

    /**
     * 从url中读取文件名
     *
     * @param url url
     * @return 文件名
     */
    public static String getFileName(String url) {
        if (url == null) {
            return null;
        }
        String fileName = "";

        int lastIndex = url.lastIndexOf("/");
        int queryIndex = url.lastIndexOf("?");

        if (lastIndex >= 0) {
            fileName = StringUtils.cutString(url, lastIndex + 1);
            if (queryIndex >= 0 && queryIndex > lastIndex) {
                fileName = StringUtils.cutString(url, lastIndex + 1, queryIndex);
            }
        }

        return fileName;
    }

    /**
     * 根据传入的url用浏览器或其它应用打开
     *
     * @param context Context
     * @param url     要打开的url
     */
    public static void startBrowser(Context context, String url) {
        // A null context or an empty url does nothing. FLAG_ACTIVITY_NEW_TASK is added because the
        // context may not be an Activity, and starting an activity from a non-Activity context
        // requires a new task.
        if (null == context) {
            return;
        }
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ActivityUtils.safeStartActivity(context, it);
        }
    }

    /**
     * redressPlayUrl<br/>
     *
     * @param playInfo String
     * @param isPltv   Boolean
     * @return String
     */
    public static String redressPlayUrl(String playInfo, Boolean isPltv) {
        Logger.i(TAG, "UrlUtils->redressPlayUrl()");
        if (TextUtils.isEmpty(playInfo)) {
            return "";
        }

        String url;

        // Keeps only the part before the first '|' when isPltv is false: "a|b" gives "a". With
        // isPltv true, or without any '|', the whole string is returned.
        if (playInfo.contains("|") && !isPltv) {
            Logger.i(TAG, "UrlUtils->redressPlayUrl():channel is not pltv,filter pltv url");
            String[] playInfoArray = playInfo.split("\\|");
            url = playInfoArray[0];
        } else {
            url = playInfo;
        }

        return url;
    }

    /**
     * 添加参数 addArguments
     *
     * @param url          String
     * @param argumentName String
     * @param argumentVale String
     * @return String
     */
    public static String addArguments(String url, String argumentName, String argumentVale) {
        if (StringUtils.isEmpty(url) || StringUtils.isEmpty(argumentName)) {
            return "";
        }

        if (url.contains("?")) {
            url += "&";
        } else {
            url += "?";
        }

        url += argumentName;
        url += "=";
        String vale = getUrlEncoded(argumentVale);
        url += vale != null ? vale : "";

        return url;
    }

    /**
     * queryParams
     *
     * @param url url
     * @param key key
     * @return String
     */
    public static String queryParams(String url, String key) {
        if (StringUtils.isEmpty(url) || StringUtils.isEmpty(key)) {
            return null;
        }

        // Parses the string and then follows the same steps as getQueryParameter.
        Uri uri = Uri.parse(url);
        if (!checkUrlValid(uri)) {
            return null;
        }
        if (uri != null) {
            try {
                // Uri decodes the value, and the result is null when the key is absent.
                return uri.getQueryParameter(key);
            } catch (UnsupportedOperationException e) {
                Logger.i(TAG, "UnsupportedOperationException:" + url + ",key" + key);
            }
        }
        return null;
    }

    /**
     * getQueryParameter
     *
     * @param uri uri
     * @param key key
     * @return String
     */
    public static String getQueryParameter(Uri uri, String key) {
        if (uri == null || StringUtils.isEmpty(key)) {
            return null;
        }
        if (!checkUrlValid(uri)) {
            return null;
        }
        try {
            return uri.getQueryParameter(key);
        } catch (UnsupportedOperationException e) {
            Logger.w(TAG, "UnsupportedOperationException occurs, uri=" + uri.toString() + "key=" + key);
        }
        return null;
    }

    /**
     * 用UTF-8对字符串进行url编码
     *
     * @param url url
     * @return String
     */
    public static String getUrlEncoded(String url) {
        if (url == null) {
            return null;
        }
        try {
            // UTF-8 is a charset every JVM must support, so the catch branch is not expected to
            // run.
            return URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.w(TAG, "getUrlEncoded error for:" + url);
        }
        return null;
    }

    /**
     * getProtol<br/>
     *
     * @param url String
     * @return String
     */
    public static String getProtol(String url) {
        if (StringUtils.isEmpty(url)) {
            return null;
        }

        Uri mURI = Uri.parse(url);
        String protocol = mURI.getScheme();

        return protocol;
    }

    /**
     * isHttpsUrl<br/>
     *
     * @param url String
     * @return boolean
     */
    public static boolean isHttpsUrl(String url) {
        String protocol = getProtol(url);
        return !StringUtils.isEmpty(protocol) && "https".equals(StringUtils.str2LowerCase(protocol));
    }


    public static boolean isHttpUrl(String url) {
        String protocol = getProtol(url);
        return !StringUtils.isEmpty(protocol) && "http".equals(StringUtils.str2LowerCase(protocol));
    }

    /**
     * gethostname<br/>
     *
     * @param url String
     * @return String
     */
    public static String gethostname(String url) {
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        String getHostName = null;
        try {
            // java.net.URL throws for a missing or unknown protocol; that case is logged and null
            // is returned.
            URL getUrl = new URL(url);
            getHostName = getUrl.getHost();
        } catch (MalformedURLException e) {
            Logger.e(TAG, "MalformedURLException:", e);
        }
        return getHostName;
    }

    /**
     * getIP<br/>
     *
     * @param uri String
     * @return String
     */
    public static String getIP(String uri) {
        if (StringUtils.isEmpty(uri)) {
            return null;
        }
        URL url = null;
        try {
            URI createUri = URI.create(uri);

            URI ipUri = new URI(createUri.getScheme(), createUri.getUserInfo(), createUri.getHost(),
                    createUri.getPort(), null, null, null);

            url = ipUri.toURL();
        } catch (URISyntaxException e) {
            Logger.e(TAG, "URISyntaxException:", e);
        } catch (MalformedURLException e) {
            Logger.e(TAG, "MalformedURLException:", e);
        } catch (IllegalArgumentException e) {
            // URI.create reports bad syntax as IllegalArgumentException, so this branch catches
            // malformed input.
            Logger.e(TAG, "IllegalArgumentException:", e);
        }
        return url != null ? url.toString() : null;
    }

    /**
     * 获取查询参数的参数名
     *
     * @param uri uri
     * @return Set<String>
     */
    public static Set<String> getQueryParameterNames(Uri uri) {
        if (uri == null) {
            return null;
        }
        if (!checkUrlValid(uri)) {
            return null;
        }
        try {
            return uri.getQueryParameterNames();
        } catch (UnsupportedOperationException e) {
            Logger.w(TAG, "UnsupportedOperationException occurs, uri=" + uri.toString());
        }
        return null;
    }

    /**
     * 检查Url是否合法
     *
     * @param uri uri
     * @return boolean
     */
    private static boolean checkUrlValid(Uri uri) {
        if (uri == null) {
            return false;
        }
        String start = uri.toString();

        // 含"@"的http(s)链接视为不合法
        if ((isHttpUrl(start) || isHttpsUrl(start)) && start.contains("@")) {
            return false;
        }

        String host = null;
        String authority = null;

        try {
            host = uri.getHost();
        } catch (Exception e) {
            Logger.e(TAG, "get host exception", e);
        }

        try {
            authority = uri.getAuthority();
        } catch (Exception e) {
            Logger.e(TAG, "get authority exception", e);
        }

        return StringUtils.isNotEmpty(host) && StringUtils.isNotEmpty(authority);
    }
}
