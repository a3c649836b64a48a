/*
 * Stand-in for the hvi SDK's http transport (com.huawei.hvi.ability.component.http.transport.HttpRequest): a small working replacement for the
 * calls the hvi HttpClient makes.
 */

package com.huawei.hvi.ability.component.http.transport;

import com.huawei.hvi.ability.component.http.transport.beans.NameValuePair;
import com.huawei.hvi.ability.component.http.transport.constants.HttpMethod;
import com.huawei.hvi.ability.component.http.transport.entity.IEntity;
import com.huawei.hvi.ability.component.http.transport.utils.ParamBuncher;
import com.huawei.hvi.foundation.utils.analyze.IAnalyzer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A request: url, method, headers, url and form parameters, body and its settings.
 */
public class HttpRequest {
    private final String url;

    private final HttpMethod method;

    private final List<NameValuePair> headers = new ArrayList<>();

    private final Config config = new Config();

    private final ParamBuncher parameters = new ParamBuncher("UTF-8");

    private final ParamBuncher formParameters = new ParamBuncher("UTF-8");

    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private IAnalyzer delayAnalyzer = new PointRecorder(NEXT_ID.incrementAndGet());

    private IEntity requestEntity;

    private String requestBody;

    private boolean httpV2 = false;

    public HttpRequest(String url, HttpMethod method) {
        this.url = url;
        this.method = method;
    }

    public String getUrl() {
        return url;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public boolean isHttps() {
        return url != null && url.toLowerCase(Locale.ENGLISH).startsWith("https");
    }

    public boolean isHttpV2() {
        return httpV2;
    }

    public void setHttpV2(boolean httpV2) {
        this.httpV2 = httpV2;
    }

    public List<NameValuePair> getHeaders() {
        return headers;
    }

    public void addHeader(String name, String value) {
        headers.add(new NameValuePair(name, value));
    }

    public ParamBuncher getParameters() {
        return parameters;
    }

    public ParamBuncher getFormParameters() {
        return formParameters;
    }

    public IEntity getRequestEntity() {
        return requestEntity;
    }

    public void setRequestEntity(IEntity requestEntity) {
        this.requestEntity = requestEntity;
    }

    public String getRequestBody() {
        return requestBody;
    }

    public void setRequestBody(String requestBody) {
        this.requestBody = requestBody;
    }

    public Config getConfig() {
        return config;
    }

    public IAnalyzer getDelayAnalyzer() {
        return delayAnalyzer;
    }

    public void setDelayAnalyzer(IAnalyzer delayAnalyzer) {
        this.delayAnalyzer = delayAnalyzer;
    }

    /**
     * Keeps the time of each recorded point; the delay of a point is measured from the first one.
     */
    private static final class PointRecorder implements IAnalyzer {
        private final int id;

        private final Map<String, Long> points = new HashMap<>();

        private boolean enabled = true;

        PointRecorder(int id) {
            this.id = id;
        }

        @Override
        public void enable(boolean enable) {
            enabled = enable;
        }

        @Override
        public int getUniqueId() {
            return id;
        }

        @Override
        public synchronized void recordPoint(String point) {
            if (enabled) {
                points.put(point, System.currentTimeMillis());
            }
        }

        @Override
        public synchronized long getAvgDelay(String point) {
            Long time = points.get(point);
            long first = Long.MAX_VALUE;
            for (long value : points.values()) {
                first = Math.min(first, value);
            }
            return time == null ? 0 : time - first;
        }
    }

    /**
     * Timeouts, retries and charsets of the request.
     */
    public static class Config {
        private int connectTimeout = 10000;

        private int readTimeout = 10000;

        private int[] multiCallTimeout;

        private int retryTimes = 0;

        private String charsetName = "UTF-8";

        private String contentType = "application/x-www-form-urlencoded";

        private boolean useSelfCer = false;

        public int getConnectTimeout() {
            return connectTimeout;
        }

        public void setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
        }

        public int getReadTimeout() {
            return readTimeout;
        }

        public void setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
        }

        /**
         * Per-attempt timeouts, or null.
         */
        public int[] getMultiCallTimeout() {
            return multiCallTimeout;
        }

        public void setMultiCallTimeout(int[] multiCallTimeout) {
            this.multiCallTimeout = multiCallTimeout;
        }

        public int getRetryTimes() {
            return retryTimes;
        }

        public void setRetryTimes(int retryTimes) {
            this.retryTimes = retryTimes;
        }

        public String getCharsetName() {
            return charsetName;
        }

        public String getContentType() {
            return contentType;
        }

        public void setContentType(String contentType) {
            this.contentType = contentType;
        }

        public boolean isUseSelfCer() {
            return useSelfCer;
        }

        public void setUseSelfCer(boolean useSelfCer) {
            this.useSelfCer = useSelfCer;
        }
    }
}
