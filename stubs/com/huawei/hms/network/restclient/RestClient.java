/*
 * Stand-in for the network kit's rest client (com.huawei.hms.network.restclient.RestClient):
 * turns an annotated service interface into calls, as the kit does.
 */

package com.huawei.hms.network.restclient;

import com.huawei.hms.network.httpclient.HttpClient;
import com.huawei.hms.network.httpclient.Submit;
import com.huawei.hms.network.restclient.anno.FieldMap;
import com.huawei.hms.network.restclient.anno.FormUrlEncoded;
import com.huawei.hms.network.restclient.anno.HeaderMap;
import com.huawei.hms.network.restclient.anno.Url;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Makes service objects whose methods return a Submit for their request. A method's @Url
 * argument is the url (relative ones join the base url), @HeaderMap gives headers and @FieldMap
 * the form of a @FormUrlEncoded POST.
 */
public final class RestClient {
    private final HttpClient httpClient;

    private final String baseUrl;

    private RestClient(Builder builder) {
        httpClient = builder.httpClient;
        baseUrl = builder.baseUrl;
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
        String url = baseUrl;
        Map<String, String> headers = new HashMap<>();
        Map<String, String> form = null;
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; i < args.length; i++) {
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof Url) {
                    url = resolve(String.valueOf(args[i]));
                } else if (annotation instanceof HeaderMap && args[i] != null) {
                    headers.putAll((Map<String, String>) args[i]);
                } else if (annotation instanceof FieldMap && args[i] != null) {
                    form = (Map<String, String>) args[i];
                }
            }
        }
        String body = null;
        if (method.isAnnotationPresent(FormUrlEncoded.class)) {
            headers.put("Content-Type", "application/x-www-form-urlencoded");
            body = encode(form);
        }
        // Every request is a POST in this stub, whatever annotations the service method carries,
        // while the kit's rest client takes the HTTP method from the method's annotation, such as
        // @POST or @GET.
        return new Submit<>(httpClient, "POST", url, headers, body);
    }

    private String resolve(String url) {
        if (url.startsWith("http://") || url.startsWith("https://") || baseUrl == null) {
            return url;
        }
        return baseUrl.endsWith("/") || url.startsWith("/") ? baseUrl + url : baseUrl + "/" + url;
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
        private HttpClient httpClient;

        private String baseUrl;

        public Builder httpClient(HttpClient client) {
            httpClient = client;
            return this;
        }

        public Builder baseUrl(String url) {
            baseUrl = url;
            return this;
        }

        public RestClient build() {
            return new RestClient(this);
        }
    }
}
