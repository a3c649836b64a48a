/*
 * Sends one request described by an HttpRequest and turns the response into a value through a
 * caller-supplied IHttpResponseParser, retrying failed attempts within configured limits. send
 * runs the request interceptors, appends query parameters to the URL, turns form parameters into a
 * UTF-8 body, then hands off to cycleSending and, after a result, runs the response interceptors.
 * Each attempt in cycleSending uses the HTTP/2 rest client when both the request and the global
 * protocol config ask for it, and an HttpURLConnection otherwise. Status code, protocol, response
 * time and success IP are written into the shared HttpContext, and every attempt is logged in
 * fixed-size chunks.
 */
package com.huawei.hvi.ability.component.http.accessor;

import android.os.SystemClock;
import android.text.TextUtils;

import com.huawei.hms.framework.network.restclient.Response;
import com.huawei.hms.framework.network.restclient.Submit;
import com.huawei.hms.framework.network.restclient.hianalytics.RequestFinishedInfo;
import com.huawei.hms.framework.network.restclient.hwhttp.ClientConfiguration;
import com.huawei.hms.framework.network.restclient.hwhttp.RequestExtraInfo;
import com.huawei.hms.framework.network.restclient.hwhttp.ResponseBody;
import com.huawei.hvi.ability.component.http.transport.HttpContext;
import com.huawei.hvi.ability.component.http.transport.HttpRequest;
import com.huawei.hvi.ability.component.http.transport.HttpsInitialiser;
import com.huawei.hvi.ability.component.http.transport.IHttpResponseParser;
import com.huawei.hvi.ability.component.http.transport.beans.NameValuePair;
import com.huawei.hvi.ability.component.http.transport.constants.HttpMethod;
import com.huawei.hvi.ability.component.http.transport.entity.IEntity;
import com.huawei.hvi.ability.component.http.transport.entity.StringEntity;
import com.huawei.hvi.ability.component.http.transport.interceptor.HttpRequestInterceptor;
import com.huawei.hvi.ability.component.http.transport.interceptor.HttpResponseInterceptor;
import com.huawei.hvi.ability.component.http.transport.utils.ParamBuncher;
import com.huawei.hvi.ability.component.httpv2.ClientManager;
import com.huawei.hvi.ability.component.httpv2.HttpV2Service;
import com.huawei.hvi.ability.component.log.Logger;
import com.huawei.hvi.ability.util.ArrayUtils;
import com.huawei.hvi.ability.util.CharsetUtils;
import com.huawei.hvi.ability.util.CloseUtils;
import com.huawei.hvi.ability.util.HttpClientUtils;
import com.huawei.hvi.ability.util.HttpProtocolConfig;
import com.huawei.hvi.ability.util.StringUtils;
import com.huawei.hvi.framework.request.api.analyze.SafeDelayAnalyzerWrapper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

/**
 * Http client
 */
public class HttpClient {
    /**
     * Initial capacity of the per-attempt log builder, not a limit on its size.
     */
    private static final int LOG_BUFFER = 500;

    /**
     * Largest piece of log text passed to one Logger.i call; printLog splits longer text into
     * pieces of this size.
     */
    private static final int MAX_LOG_SIZE = 1024;

    private static final String LINE_SEP = System.getProperty("line.separator");

    private static final String TRACE_ID = "trace_id";

    private static final String BLANK = " ";

    private static final String CONFIG_HTTP_1 = "1.1";

    private static final String CONFIG_HTTP_2 = "2.0";

    private final HttpRequest httpRequest;

    private final HttpContext httpContext;

    /**
     * Replaced by initConnection on each HttpURLConnection attempt and closed in cycleSending's
     * finally block; the HTTP/2 path does not open one.
     */
    private HttpURLConnection connection;

    private final List<HttpRequestInterceptor> reqInterceptors;

    private final List<HttpResponseInterceptor> respInterceptors;

    /**
     * redirects control:
     * true-allow redirect (default), false-do not redirect
     */
    private boolean redirects = true;

    /**
     * Create new instance of {code HttpClient}
     *
     * @param request request bean
     * @param context communication context
     */
    public HttpClient(HttpRequest request, HttpContext context) {
        this.httpRequest = request;
        // A null context is replaced by a fresh one, so later code can use httpContext without
        // null checks.
        this.httpContext = (context == null) ? new HttpContext() : context;
        reqInterceptors = new ArrayList<>();
        respInterceptors = new ArrayList<>();
    }

    /**
     * add a customized request interceptor
     *
     * @param interceptor HttpRequestInterceptor
     * @return this
     */
    public HttpClient addRequestInterceptor(HttpRequestInterceptor interceptor) {
        reqInterceptors.add(interceptor);
        return this;
    }

    /**
     * add a customized response interceptor
     *
     * @param interceptor HttpResponseInterceptors
     * @return this
     */
    public HttpClient addResponseInterceptor(HttpResponseInterceptor interceptor) {
        respInterceptors.add(interceptor);
        return this;
    }

    /**
     * Do the real sending request and handle the response, with error retry if set.
     *
     * @param responseParser response content parser
     * @param <T> Type of the response content
     * @return response
     * @throws IOException IOException
     */
    public <T> T send(IHttpResponseParser<T> responseParser) throws IOException {
        // Checked before any interceptor runs, so a missing parser leaves the request untouched.
        if (responseParser == null) {
            throw new IllegalArgumentException("Null object IHttpResponseParser input");
        }

        // Interceptors run in the order they were added and may change the request before the URL
        // and form body are built from it.
        for (HttpRequestInterceptor requestInterceptor : reqInterceptors) {
            requestInterceptor.intercept(httpRequest, httpContext);
        }

        T result;
        // Query parameters are appended once here, so retries in cycleSending reuse the same URL
        // instead of appending again.
        String processedUrl = formatServiceUrl();

        // Throws before any network work when form parameters are present but the request is not a
        // bodiless POST.
        formatFormRequest();
        result = cycleSending(processedUrl, responseParser);

        // Only reached after a parsed result; on a final failure cycleSending sets this attribute
        // itself before rethrowing, and the response interceptors are skipped.
        httpContext.setAttribute("HTTP-Response-Time", SystemClock.uptimeMillis());
        for (HttpResponseInterceptor responseInterceptor : respInterceptors) {
            responseInterceptor.intercept(responseParser, httpContext);
        }

        return result;
    }

    private <T> T cycleSending(String url, IHttpResponseParser<T> responseParser) throws IOException {
        long startTime = System.currentTimeMillis();
        SafeDelayAnalyzerWrapper wrapper = SafeDelayAnalyzerWrapper.from(httpRequest.getDelayAnalyzer());
        InputStream inputStream = null;
        String reqHeader = null;
        String reqBody = null;
        // Stays -1 when an attempt fails before a status is read, which is how such attempts show
        // up in the log.
        int code = -1;
        // One-based attempt counter; retryRequest compares it with the retry limit, and cycleTime
        // - 1 selects the per-attempt timeout.
        int cycleTime = 0;
        while (true) {
            cycleTime++;
            try {
                T result;
                // Both the request flag and the global HttpProtocolConfig switch must be on;
                // otherwise the HttpURLConnection branch is used.
                if (httpRequest.isHttpV2() && HttpProtocolConfig.getInstance().isUseHttpV2()) {
                    wrapper.recordPoint("http_begn_conn_poit");
                    IEntity iEntity = httpRequest.getRequestEntity();
                    if (iEntity != null) {
                        reqBody = iEntity.toString();
                    }
                    reqHeader = outputRequestHeaders();

                    HttpV2Service service = new ClientManager(httpRequest.getConfig()).getRestClient()
                        .create(HttpV2Service.class);
                    Map<String, String> header = new HashMap<>();
                    header.put(TRACE_ID, httpContext.getxTraceId());
                    Map<String, String> reqHeaders;
                    // A null value means no per-attempt timeout applies and the plain service
                    // calls are used; a non-null value builds a call-specific configuration.
                    Integer multiCallTimeout = getMultiTimeOut(httpRequest.getConfig().getMultiCallTimeout(),
                        cycleTime - 1);
                    boolean isGet = HttpMethod.GET.equals(httpRequest.getMethod());
                    Submit<ResponseBody> post;
                    if (multiCallTimeout != null) {
                        ClientConfiguration.Builder builder = new ClientConfiguration.Builder();
                        // A zero or negative entry keeps the configuration's default call timeout
                        // but still applies the connection-retry setting below.
                        if (multiCallTimeout > 0) {
                            builder.callTimeout(multiCallTimeout);
                        }
                        // The rest client's own retries are turned off so that cycleSending's loop
                        // and retryRequest alone govern how many attempts are made.
                        builder.retryTimeOnConnectionFailure(0);
                        ClientConfiguration configuration = builder.build();
                        if (isGet) {
                            post = service.get(url, outputRequestV2Headers(), configuration, header);
                        } else {
                            reqHeaders = outputRequestV2Headers();
                            post = service.post(url, reqHeaders, reqBody, configuration, header);
                        }
                    } else {
                        if (isGet) {
                            post = service.get(url, outputRequestV2Headers(), header);
                        } else {
                            post = service.post(url, outputRequestV2Headers(), reqBody, header);
                        }
                    }

                    wrapper.recordPoint("http_end_conn_poit");
                    Response<ResponseBody> response = post.execute();
                    wrapper.recordPoint("http_end_send_poit");
                    setSuccessIp(post.request().getRequestExtraInfo());
                    setHttpProtocol(post.request().getRequestFinishedInfo());
                    // A failed status still produces a stream, built from the error body, so the
                    // parser sees the server's error content instead of failing.
                    inputStream = response.isSuccessful()
                        ? response.getBody().getInputStream()
                        : new ByteArrayInputStream(response.getErrorBody());
                    code = response.getCode();
                    httpContext.setAttribute("HTTP Status-Code", code);
                    result = responseParser.doParse(httpContext, inputStream,
                        getResponseCharsetNameForHttpV2(response));
                } else {
                    wrapper.recordPoint("http_begn_conn_poit");
                    // Passing cycleTime - 1 makes the first attempt use index 0 of the per-attempt
                    // timeout array.
                    initConnection(url, cycleTime - 1);
                    wrapper.recordPoint("http_end_conn_poit");
                    // The body is written only after the connection is connected, and before
                    // getResponseCode, which starts reading the response.
                    reqBody = outputRequestBody();
                    reqHeader = outputRequestHeaders();
                    wrapper.recordPoint("http_end_send_poit");

                    code = connection.getResponseCode();
                    httpContext.setAttribute("HTTP Status-Code", code);
                    // Set to the fixed 1.1 value because this path does not read the negotiated
                    // protocol the way setHttpProtocol does for HTTP/2.
                    httpContext.setAttribute("protocol", CONFIG_HTTP_1);
                    // An error status hands its error body to the parser, as on the HTTP/2 path.
                    inputStream = connection.getErrorStream();
                    if (inputStream == null) {
                        inputStream = connection.getInputStream();
                    }
                    // Headers reach the parser before the body so doParse can rely on them.
                    responseParser.doHeader(code, connection.getHeaderFields());
                    result = responseParser.doParse(httpContext, inputStream, getResponseCharsetName());
                }
                return result;
            } catch (IOException exception) {
                // When a retry is allowed the loop starts again; the finally block below still
                // closes streams and logs this failed attempt first.
                if (!retryRequest(cycleTime, exception)) {
                    httpContext.setAttribute("HTTP-Response-Time", SystemClock.uptimeMillis());
                    throw exception;
                }
            } finally {
                // Runs after every attempt, successful or not, so each attempt produces exactly
                // one log entry and releases its stream and connection.
                CloseUtils.close(inputStream);
                CloseUtils.close(connection);
                StringBuilder httpLog = new StringBuilder(LOG_BUFFER);
                // The full URL with appended query parameters is logged only in debuggable builds;
                // otherwise the request's base URL is logged.
                appendRequestLog(httpLog, Logger.isDebuggable() ? url : httpRequest.getUrl(), reqHeader, reqBody);
                appendResponseLog(httpLog, responseParser, startTime, cycleTime, code);
                printLog(httpLog);
            }
        }
    }

    private <T> void appendResponseLog(StringBuilder sb, IHttpResponseParser<T> responseParser, long startTime,
        int cyclingTimes, int code) {
        if (Logger.isDebuggable()) {
            sb.append("HttpClient: ").append("response: ").append(responseParser).append(LINE_SEP);
        }
        // With cyclingTimes 3 the log reads "retried 2 times", since the first attempt is not a
        // retry.
        if (cyclingTimes > 1) {
            sb.append("HttpClient: ").append("retried ").append(cyclingTimes - 1).append(" times,");
        }

        // Measured from the start of cycleSending, so the time covers all attempts so far, not
        // just the latest one.
        long timeSpent = System.currentTimeMillis() - startTime;
        sb.append("HttpClient: ").append("and spent ").append(timeSpent).append(" ms,");
        sb.append(" id: ").append(httpRequest.getDelayAnalyzer().getUniqueId()).append(",");
        sb.append(" x-traceId: ").append(httpContext.getxTraceId());
        sb.append("， response body size: "+responseParser.getResponseBodySize()+",");
        sb.append("Httpcode: ").append(code).append(".");
    }

    private void appendRequestLog(StringBuilder sb, String realURL, String reqHeader, String reqBody) {
        sb.append(httpRequest.getMethod()).append(BLANK);
        sb.append(realURL).append(LINE_SEP);
        // Headers and body may hold sensitive data, so they are logged only in debuggable builds.
        if (Logger.isDebuggable()) {
            sb.append("HttpClient: request headers: ").append(reqHeader).append(LINE_SEP);
            sb.append("HttpClient: request body: ").append(reqBody).append(LINE_SEP);
        }
    }

    /**
     * Synchronized on the instance so that chunks of one log cannot interleave with another call's
     * chunks on the same client.
     */
    private synchronized void printLog(StringBuilder httpLog) {
        String log = httpLog.toString();
        // Loops over log.length() / MAX_LOG_SIZE + 1 pieces; a 2500-character log gives 2, so
        // pieces cover 0-1024, 1024-2048 and 2048-2500.
        int cycleTimes = log.length() / MAX_LOG_SIZE;
        for (int i = 0; i <= cycleTimes; i++) {
            int start = i * MAX_LOG_SIZE;
            int end = (i + 1) * MAX_LOG_SIZE;
            end = Math.min(end, log.length());
            Logger.i("HttpClient", StringUtils.cutString(log, start, end));
        }
    }

    private void setSuccessIp(RequestExtraInfo requestExtraInfo) {
        // Each metrics level may be absent; the success IP is stored only when the whole chain is
        // present.
        if (requestExtraInfo != null) {
            RequestFinishedInfo finishedInfo = requestExtraInfo.getRequestFinishedInfo();
            if (finishedInfo != null) {
                RequestFinishedInfo.Metrics metrics = finishedInfo.getMetrics();
                if (metrics != null) {
                    String ip = metrics.getSuccessIp();
                    httpContext.setAttribute("HTTP-Response-BGPip", ip);
                }
            }
        }
    }

    private void setHttpProtocol(RequestFinishedInfo finishedInfo) {
        if (finishedInfo == null) {
            return;
        }
        RequestFinishedInfo.Metrics metrics = finishedInfo.getMetrics();
        if (metrics != null) {
            // Records the protocol the rest client actually negotiated, which may differ from the
            // one requested.
            httpContext.setAttribute("protocol", metrics.getProtocol());
        }
    }

    private Map<String, String> outputRequestV2Headers() {
        // Repeated header names collapse to the last value because a map is used.
        Map<String, String> headers = new HashMap<>();
        for (NameValuePair header : httpRequest.getHeaders()) {
            headers.put(header.getName(), header.getValue());
        }
        return headers;
    }

    private String getResponseCharsetNameForHttpV2(Response<ResponseBody> post) {
        // Takes the text after "charset=" in Content-Type, and uses the configured charset when
        // that text is not a supported charset name, including when the header is missing.
        String contentType = post.getHeaders().get("Content-Type");
        if (!StringUtils.isEmpty(contentType)) {
            int index = contentType.indexOf("charset=");
            contentType = StringUtils.cutString(contentType, index + "charset=".length());
        }

        if (!CharsetUtils.isSupportedCharset(contentType)) {
            contentType = httpRequest.getConfig().getCharsetName();
        }
        return contentType;
    }

    private String formatServiceUrl() {
        ParamBuncher parameters = httpRequest.getParameters();
        // Without appended parameters the request URL is used as it is.
        if (!parameters.hasAppended()) {
            return httpRequest.getUrl();
        }
        return parameters.append(httpRequest.getUrl());
    }

    private void formatFormRequest() throws IOException {
        ParamBuncher parameters = httpRequest.getFormParameters();
        if (!parameters.hasAppended()) {
            return;
        }
        if (HttpMethod.POST != httpRequest.getMethod()) {
            throw new IOException("Form request but no POST method!");
        }
        if (httpRequest.getRequestEntity() != null) {
            throw new IOException("Form request but with request body!");
        }

        String requestText;
        // A body string set earlier wins over the collected form parameters, which then go unsent.
        if (StringUtils.isNotBlank(httpRequest.getRequestBody())) {
            // prefer already set string entity
            requestText = httpRequest.getRequestBody();
        } else {
            requestText = parameters.toString();
        }

        // append the x-www-form-urlencoded parameter to body stream
        httpRequest.setRequestEntity(new StringEntity(requestText, "UTF-8"));
    }

    private void initConnection(String url, int cyclingTimes) throws IOException {
        URL serverUrl = new URL(url);

        // The context's abort state is checked before opening, before connecting and after
        // connecting, so an abort between these steps is seen before the next one begins.
        httpContext.abortCheckup();

        if (httpRequest.isHttps()) {
            // With self-signed certificates configured, HttpUtils opens the connection; otherwise
            // HttpsInitialiser must first succeed, and its failure is thrown as an IOException, so
            // retryRequest decides whether to retry.
            if (httpRequest.getConfig().isUseSelfCer()) {
                connection = HttpUtils.getHttpsURLConnection(serverUrl);
            } else {
                boolean success = HttpsInitialiser.getInstance().init();
                if (!success) {
                    throw new IOException("HttpsInitialiser init failed!");
                }
                connection = HttpClientUtils.openSafeConnection(serverUrl, httpRequest);
            }
        } else {
            connection = (HttpURLConnection) serverUrl.openConnection();
        }
        // Output is enabled only when there is an entity, which outputRequestBody needs before it
        // can write to the connection.
        if (httpRequest.getRequestEntity() != null) {
            connection.setDoInput(true);
            connection.setDoOutput(true);
        }
        connection.setRequestMethod(httpRequest.getMethod().name());

        // Connect and read timeouts both take the same per-attempt entry; with {3000, 5000},
        // attempt index 0 uses 3000, index 1 uses 5000, and later attempts fall back to the
        // configured connect or read timeout.
        int tempTimeout = getTimeOut(httpRequest.getConfig().getConnectTimeout(),
                httpRequest.getConfig().getMultiCallTimeout(), cyclingTimes);
        // Non-positive values leave the connection's own default timeout in place.
        if (tempTimeout > 0) {
            connection.setConnectTimeout(tempTimeout);
        }

        tempTimeout = getTimeOut(httpRequest.getConfig().getReadTimeout(),
                httpRequest.getConfig().getMultiCallTimeout(), cyclingTimes);
        if (tempTimeout > 0) {
            connection.setReadTimeout(tempTimeout);
        }

        IEntity entity = httpRequest.getRequestEntity();
        long thisLength = (entity == null) ? 0 : entity.getContentLength();
        if (thisLength > 0) {
            connection.setRequestProperty("Content-Length", String.valueOf(thisLength));
        }
        // addRequestProperty keeps every value of a repeated header name, unlike the map built for
        // the HTTP/2 path.
        for (NameValuePair header : httpRequest.getHeaders()) {
            connection.addRequestProperty(header.getName(), header.getValue());
        }

        // The configured Content-Type is a fallback, applied only when no request header already
        // set one.
        if (TextUtils.isEmpty(connection.getRequestProperty("Content-Type"))) {
            String contentType = httpRequest.getConfig().getContentType();
            connection.setRequestProperty("Content-Type", contentType);
        }
        // Applies only to the HttpURLConnection path; the HTTP/2 path never reads this flag.
        connection.setInstanceFollowRedirects(redirects);

        httpContext.abortCheckup();

        connection.connect();

        httpContext.abortCheckup();
    }

    /**
     * <br> Control redirect capability.
     *
     * @param redirectsEnable Whether to allow redirect.
     */
    public void controlRedirects(final boolean redirectsEnable) {
        this.redirects = redirectsEnable;
    }

    private String outputRequestHeaders() {
        Map<String, String> headers = new HashMap<>();
        for (NameValuePair header : httpRequest.getHeaders()) {
            headers.put(header.getName(), header.getValue());
        }
        // The map's text form is used only for logging.
        return headers.toString();
    }

    private String outputRequestBody() throws IOException {
        IEntity entity = httpRequest.getRequestEntity();

        // it may be possible to send request without body
        if (entity == null) {
            // A null return is what the request log shows as the body.
            return null;
        }

        OutputStream os = null;
        httpContext.abortCheckup();
        try {
            // Closing the stream in finally ends the body upload even when writeTo throws.
            os = connection.getOutputStream();
            entity.writeTo(os);
        } finally {
            CloseUtils.close(os);
        }
        httpContext.abortCheckup();

        // The entity's text form is returned only for logging; the bytes were already written
        // above.
        return entity.toString();
    }

    private boolean retryRequest(int cyclingTimes, IOException exception) {
        // Never retry if error occurred more than the limitation
        int retryTimes = httpRequest.getConfig().getRetryTimes();
        if (cyclingTimes > retryTimes) {
            return false;
        }

        // Never retry if the abort signal has set, even the exception occurred
        if (httpContext.isAborted()) {
            return false;
        }

        // Unknown-host, connection-refused and TLS failures are not retried, since repeating the
        // same attempt would meet the same error; other IOExceptions, such as timeouts, are.
        return !(exception instanceof UnknownHostException) && !(exception instanceof ConnectException)
            && !(exception instanceof SSLException);
    }

    private String getResponseCharsetName() {
        // Same rule as the HTTP/2 variant, reading Content-Type from the connection instead of
        // from response headers.
        String charsetName = connection.getContentType();
        if (!StringUtils.isEmpty(charsetName)) {
            int index = charsetName.indexOf("charset=");
            charsetName = StringUtils.cutString(charsetName, index + "charset=".length());
        }
        if (!CharsetUtils.isSupportedCharset(charsetName)) {
            charsetName = httpRequest.getConfig().getCharsetName();
        }
        return charsetName;
    }

    private int getTimeOut(int timeOut, int[] multiTimeOut, int cyclingTimes) {
        // cyclingTimes is zero-based; a missing array or an index past its end falls back to the
        // single configured timeout.
        if (ArrayUtils.isEmpty(multiTimeOut) || cyclingTimes >= multiTimeOut.length) {
            return timeOut;
        }
        return multiTimeOut[cyclingTimes];
    }

    private Integer getMultiTimeOut(int[] multiCallTimeout, int cyclingTimes) {
        // Returns null rather than a default, so the caller can tell that no per-attempt value
        // applies and use the plain service calls.
        if (ArrayUtils.isEmpty(multiCallTimeout) || cyclingTimes >= multiCallTimeout.length) {
            return null;
        }
        return multiCallTimeout[cyclingTimes];
    }
}
