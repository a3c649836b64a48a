/*
 * Collects query parameters as name/value pairs and renders them onto a URL, either as the full
 * request URL or as a cache-key URL built only from the pairs flagged for caching. Both maps are
 * keyed by name, so a later append with the same name replaces the earlier pair, and an append
 * with addCache puts the same pair into both maps. getBunched checks the URL scheme and picks the
 * separator, while toString and cacheKeyToString join the pairs and URL-encode values in the
 * formatted charset unless an HttpParameter opts out. Output order follows HashMap iteration, not
 * insertion order.
 */
package com.huawei.hvi.ability.component.http.transport.utils;

import com.huawei.hvi.ability.component.http.transport.beans.HttpParameter;
import com.huawei.hvi.ability.component.http.transport.beans.NameValuePair;
import com.huawei.hvi.ability.util.CharsetUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 参数加载器<br>
 */
public final class ParamBuncher {
    /**
     * Estimated characters per parameter, used only to presize the StringBuilder; for example 3
     * parameters give an initial capacity of 60.
     */
    private static final int DEF_GENE = 20;

    // 参数
    private final Map<String, NameValuePair> parameters;

    /**
     * Subset of parameters used for the cache key; it is filled only when addCache is true.
     */
    private final Map<String, NameValuePair> cacheParameters;

    private final String charsetName;

    public ParamBuncher(String charsetName) {
        this.charsetName = CharsetUtils.getFormatedCharsetName(charsetName);
        this.parameters = new HashMap<>();
        this.cacheParameters = new HashMap<>();
    }

    /**
     * 添加参数
     *
     * @param name  参数名
     * @param value 参数值
     * @return 当前参数加载器
     */
    public ParamBuncher append(String name, String value) {
        return this.append(name, value, false);
    }

    /**
     * 添加参数
     *
     * @param name  参数名
     * @param value 参数值
     * @return 当前参数加载器
     */
    public ParamBuncher append(String name, String value, boolean addCache) {
        // Pairs with a null, empty or whitespace-only name or value are dropped silently;
        // otherwise both are trimmed, so " a " and "a" land on the same key.
        if (!isEmpty(name) && !isEmpty(value)) {
            NameValuePair nameValuePair = new NameValuePair(name.trim(), value.trim());
            parameters.put(nameValuePair.getName(), nameValuePair);
            if (addCache) {
                cacheParameters.put(nameValuePair.getName(), nameValuePair);
            }
        }
        return this;
    }

    /**
     * 添加参数
     *
     * @param nameValuePair 键值对
     * @return 当前参数加载器
     */
    public ParamBuncher append(NameValuePair nameValuePair) {
        return this.append(nameValuePair, false);
    }

    /**
     * 添加参数
     *
     * @param nameValuePair 键值对
     * @return 当前参数加载器
     */
    public ParamBuncher append(NameValuePair nameValuePair, boolean addCache) {
        if (nameValuePair != null) {
            // The pair is stored as given, without the blank check or trimming done by the string
            // overload; trimming only happens when rendering.
            parameters.put(nameValuePair.getName(), nameValuePair);
            if (addCache) {
                cacheParameters.put(nameValuePair.getName(), nameValuePair);
            }
        }
        return this;
    }

    /**
     * 组装参数
     *
     * @param url 链接
     * @return 拼接了参数的链接
     */
    public String append(String url) {
        return url + getBunched(url) + toString();
    }

    /**
     *
     * @param url 链接
     * @return 用于做缓存的请求链接
     */
    public String appendCacheUrl(String url) {
        // Uses the same separator logic but only the cached pairs, so parameters appended without
        // addCache do not affect the cache key.
        return url + getBunched(url) + cacheKeyToString();
    }

    /**
     * 是否添加了参数
     *
     * @return true:已添加参数；false:未添加参数
     */
    public boolean hasAppended() {
        return !parameters.isEmpty();
    }

    private boolean isEmpty(String txt) {
        return txt == null || "".equals(txt.trim());
    }

    /**
     * URL编码
     *
     * @param value 需要编码的内容
     * @return 编码后的内容，编码失败时返回原内容
     */
    private String encoding(String value) {
        String temp;
        try {
            // URLEncoder applies form encoding, so for example a space becomes '+'.
            temp = URLEncoder.encode(value, charsetName);
        } catch (UnsupportedEncodingException ignored) {
            // An unsupported charset leaves the value unencoded instead of failing the whole URL.
            temp = value;
        }
        return temp;
    }

    /**
     * 获取关键字? 或&
     *
     * @param url 链接
     * @return ? 或&
     */
    private String getBunched(String url) {
        if (url == null) {
            throw new IllegalArgumentException("Uneffect http url: null");
        }

        if (!(url.startsWith("http://") || url.startsWith("https://")
            || url.startsWith("hwvplayer://"))) {
            throw new IllegalArgumentException("Uneffect http url : " + url);
        }

        String bunched = "?";
        // If the URL already has a '?', a trailing '?' or '&' means no separator is needed; for
        // example "...?a=1&" gets "" and "...?a=1" gets "&".
        if (url.indexOf("?") > -1) {
            String last = String.valueOf(url.charAt(url.length() - 1));
            bunched = ("&".equals(last) || "?".equals(last)) ? "" : "&";
        }

        return bunched;
    }

    /**
     * 用于缓存的key
     *
     * @return 缓存参数拼接的字符串
     */
    private String cacheKeyToString() {
        if (cacheParameters.isEmpty()) {
            return "";
        }

        int sbLength = cacheParameters.size() * DEF_GENE;
        StringBuilder builder = new StringBuilder(sbLength);

        for (NameValuePair pair : cacheParameters.values()) {
            String name = pair.getName().trim();
            String value = pair.getValue().trim();

            // Values of plain NameValuePair objects are always encoded, while HttpParameter values
            // are encoded only when isEncoding() is true; names are never encoded.
            if (pair instanceof HttpParameter == false || ((HttpParameter) pair).isEncoding()) {
                value = encoding(value);
            }

            // '&' is inserted before every pair except the first, because the builder is empty
            // only before the first pair is written.
            builder.append(builder.length() > 0 ? "&" : "");
            builder.append(name).append('=').append(value);
        }
        return builder.toString();
    }

    @Override
    public String toString() {
        if (parameters.isEmpty()) {
            return "";
        }

        int sbLength = parameters.size() * DEF_GENE;
        StringBuilder builder = new StringBuilder(sbLength);

        for (NameValuePair pair : parameters.values()) {
            String name = pair.getName().trim();
            String value = pair.getValue().trim();

            // Same encoding rule as cacheKeyToString; the two loops differ only in which map they
            // read.
            if (pair instanceof HttpParameter == false || ((HttpParameter) pair).isEncoding()) {
                value = encoding(value);
            }

            builder.append(builder.length() > 0 ? "&" : "");
            builder.append(name).append('=').append(value);
        }
        return builder.toString();
    }

}
