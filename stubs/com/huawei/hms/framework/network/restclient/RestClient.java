/*
 * Stand-in for the older network kit's rest client (com.huawei.hms.framework.network.restclient
 * .RestClient): turns an annotated service interface into calls.
 */

package com.huawei.hms.framework.network.restclient;

import com.huawei.hms.framework.network.restclient.annotate.Body;
import com.huawei.hms.framework.network.restclient.annotate.ClientConfig;
import com.huawei.hms.framework.network.restclient.annotate.FieldMap;
import com.huawei.hms.framework.network.restclient.annotate.FormUrlEncoded;
import com.huawei.hms.framework.network.restclient.annotate.GET;
import com.huawei.hms.framework.network.restclient.annotate.HeaderMap;
import com.huawei.hms.framework.network.restclient.annotate.Url;
import com.huawei.hms.framework.network.restclient.hwhttp.ClientConfiguration;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Makes service objects whose methods return a Submit: @Url gives the url, @HeaderMap the headers,
 * @Body the text body, @FieldMap the form of a @FormUrlEncoded call and @ClientConfig the timeout;
 * @GET methods are sent as GET, others as POST. @RecordMap values only go to logs.
 */
public final class RestClient {
    private final int defaultTimeoutMs;

    private RestClient(Builder builder) {
        defaultTimeoutMs = builder.timeoutMs;
    }

    @SuppressWarnings("unchecked")
    public <T> T create(Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[] {service},
            (proxy, method, args) -> {
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                return buildSubmit(method, args == null ? new Object[0] : args);
            });
    }

    @SuppressWarnings("unchecked")
    private Submit<Object> buildSubmit(Method method, Object[] args) throws UnsupportedEncodingException {
        String url = null;
        String body = null;
        int timeout = defaultTimeoutMs;
        Map<String, String> headers = new HashMap<>();
        Map<String, String> form = null;
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; i < args.length; i++) {
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof Url) {
                    url = String.valueOf(args[i]);
                } else if (annotation instanceof HeaderMap && args[i] != null) {
                    headers.putAll((Map<String, String>) args[i]);
                } else if (annotation instanceof FieldMap && args[i] != null) {
                    form = (Map<String, String>) args[i];
                } else if (annotation instanceof Body) {
                    body = (String) args[i];
                } else if (annotation instanceof ClientConfig && args[i] != null
                    && ((ClientConfiguration) args[i]).getCallTimeout() > 0) {
                    timeout = ((ClientConfiguration) args[i]).getCallTimeout();
                }
            }
        }
        if (method.isAnnotationPresent(FormUrlEncoded.class)) {
            headers.put("Content-Type", "application/x-www-form-urlencoded");
            body = encode(form);
        }
        String httpMethod = method.isAnnotationPresent(GET.class) ? "GET" : "POST";
        return new Submit<>(httpMethod, url, headers, "GET".equals(httpMethod) ? null : body, timeout);
    }

    private static String encode(Map<String, String> form) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (form != null) {
            for (Map.Entry<String, String> field : form.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(field.getValue() == null ? "" : field.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    /**
     * Builds a rest client.
     */
    public static final class Builder {
        private int timeoutMs = 10000;

        public Builder timeout(int timeout) {
            timeoutMs = timeout;
            return this;
        }

        public RestClient build() {
            return new RestClient(this);
        }
    }
}
