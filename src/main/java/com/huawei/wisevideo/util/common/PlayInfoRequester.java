/*
 * Requests play URLs from a play server over HTTPS and records the outcome in instance fields.
 * requestPlayUrls takes the server, appId and format options from a query-string URL.
 * requestPlayInfo builds a signed request against a domain read from resources. Both build form
 * parameters, set traceId, and call executeRequest, which posts the form, records httpCode,
 * protocol and clientCode, and parses the JSON reply into at most 8 URLs. The getters report the
 * state left by the most recent request; an empty array means no usable URLs.
 */
package com.huawei.wisevideo.util.common;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.himovie.fastpreviewframe.R;
import com.huawei.hms.network.httpclient.HttpClient;
import com.huawei.hms.network.httpclient.Response;
import com.huawei.hms.network.httpclient.ResponseBody;
import com.huawei.hms.network.httpclient.Submit;
import com.huawei.hms.network.restclient.RestClient;
import com.huawei.hvi.foundation.utils.MathUtils;
import com.huawei.secure.android.common.ssl.SecureSSLSocketFactory;
import com.huawei.secure.android.common.ssl.SecureX509SingleInstance;
import com.huawei.secure.android.common.ssl.SecureX509TrustManager;
import com.huawei.wisevideo.HttpFormService;
import com.huawei.wisevideo.entity.DataSourceOptions;
import com.huawei.wisevideo.entity.DrmInfo;
import com.huawei.wisevideo.entity.PreviewResponseData;
import com.huawei.wisevideo.util.log.Logger;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlayInfoRequester {
    private static final String TAG_HTTP = "HttpTool";
    /**
     * 0 until executeRequest catches an exception: 100 for IOException and 101 for any other.
     * Later requests never reset it.
     */
    private int clientCode = 0;
    /**
     * Set by resolveServerUrl or requestPlayInfo and passed to executeRequest as the REST base
     * URL.
     */
    private String baseUrl = "";
    /**
     * Starts at 1007, the fallback used whenever the reply's retCode cannot be parsed. isSuccess
     * treats only 208210 as success.
     */
    private int retCode = 1007;
    private String httpCode = "";
    private String protocol = "";
    private String errorCode = "";
    /**
     * Replaced on each reply that gets as far as parsePreviewData, and null before that;
     * getDuration and getPreview return 0 while it is null.
     */
    private PreviewResponseData previewData;

    /**
     * Assigned just before executeRequest, so the x-traceId header carries the current request's
     * id.
     */
    private String traceId = null;


    private Map<String, String> buildHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        // The fixed SDK version here matches the "ver" query parameter that requestPlayInfo sends.
        headers.put("User-Agent", "WisePlayer/" + "10236300");
        headers.put("x-traceId", traceId);
        return headers;
    }

    private boolean hasDrmInfo() {
        return previewData != null && previewData.isDrmInfo();
    }

    public int getClientCode() {
        return clientCode;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * The value is already scaled by parsePreviewData: a reply duration of 30 is returned as
     * 30000.
     */
    public int getDuration() {
        return previewData != null ? previewData.getDuration() : 0;
    }

    public int getRetCode() {
        return retCode;
    }

    public String getHttpCode() {
        return httpCode;
    }

    public String getSuccessRetCode() {
        return String.valueOf(208210);
    }

    public int getPreview() {
        return previewData != null ? previewData.getPreview() : 0;
    }

    public String getProtocol2() {
        return protocol;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getTraceId() {
        return traceId;
    }

    /**
     * A reply retCode of "0" still yields URLs but leaves retCode at 1007, so this returns false
     * in that case.
     */
    public boolean isSuccess() {
        return getRetCode() == 208210;
    }

    // Keeps at most the first 8 URLs of the array.
    private static String[] parseUrlArray(String json) {
        try {
            JSONArray array = new JSONArray(json);
            if (array.length() <= 0) {
                return new String[0];
            }
            // The array is capped at 8 entries: 10 URLs produce a length-8 array and 3 produce
            // length 3. A non-string entry throws ClassCastException, which is caught as a plain
            // Exception in parsePlayInfoResponse.
            String[] urls = new String[(array.length() >= 8 ? 8 : array.length())];
            for (int i = 0; i < array.length() && i < 8; i++) {
                urls[i] = (String) array.get(i);
            }
            Logger.d(TAG_HTTP, "urlArray length:" + urls.length);
            return urls;
        } catch (JSONException e) {
            Logger.e(TAG_HTTP, e.getMessage());
            return new String[0];
        }
    }

    private String[] parsePlayInfoResponse(String responseData) {
        Logger.d(TAG_HTTP, "responseData: " + responseData);
        try {
            JSONObject response = new JSONObject(responseData);
            String code = response.getString("retCode");
            Logger.i(TAG_HTTP, "retCode:" + code);
            // Both "0" and "208210" are accepted as success codes for reading URLs. Any other code
            // is stored in retCode and errorCode.
            if ("0".equals(code) || TextUtils.equals(code, getSuccessRetCode())) {
                String playUrls = response.getString("playURLs");
                if (playUrls == null) {
                    this.errorCode = String.valueOf(MathUtils.parseInt(code, 1007));
                    this.retCode = MathUtils.parseInt(code, 1007);
                } else {
                    parsePreviewData(responseData);
                    // DRM-protected content yields no URLs and is flagged with 208214 in both
                    // retCode and errorCode.
                    if (hasDrmInfo()) {
                        this.retCode = 208214;
                        this.errorCode = String.valueOf(208214);
                        return new String[0];
                    }
                    // For "208210", retCode becomes 208210 and errorCode "208210". For "0",
                    // retCode is forced to 1007 and errorCode keeps its previous value.
                    if (TextUtils.equals(code, getSuccessRetCode())) {
                        this.errorCode = String.valueOf(MathUtils.parseInt(code, 1007));
                        this.retCode = MathUtils.parseInt(code, 1007);
                    } else {
                        this.retCode = 1007;
                    }
                    String[] urls = parseUrlArray(playUrls);
                    // An empty or unparsable URL array falls through to the empty result at the
                    // end.
                    if (urls.length >= 1) {
                        return urls;
                    }
                }
            } else {
                this.errorCode = String.valueOf(MathUtils.parseInt(code, 1007));
                this.retCode = MathUtils.parseInt(code, 1007);
            }
        } catch (JSONException e) {
            Logger.e(TAG_HTTP, "JSONException:" + e.getMessage());
        } catch (Exception e) {
            Logger.e(TAG_HTTP, "Exception:" + e.getMessage());
        }
        return new String[0];
    }


    public String[] requestPlayUrls(Context context, String urlString) {
        Logger.d(TAG_HTTP, " urlString:" + urlString);
        Uri uri = StringUtils2.parseUri(urlString);
        String appId = "104";
        try {
            if (uri.getQueryParameter("appId") != null) {
                appId = uri.getQueryParameter("appId");
            }
        } catch (Exception e) {
            Logger.e(TAG_HTTP, "get appId fail");
        }
        // Besides returning the endpoint, resolveServerUrl sets baseUrl, which is used as the base
        // URL in executeRequest below.
        String resolveServerUrl = resolveServerUrl(uri);
        if (TextUtils.isEmpty(resolveServerUrl)) {
            return new String[0];
        }
        String requestUrl = (resolveServerUrl + "?appId=") + appId;
        JSONObject buildPlayParamsJson = buildPlayParamsJson(uri);
        Logger.d(TAG_HTTP, "data:" + buildPlayParamsJson.toString());
        Map<String, String> buildRequestParams = buildRequestParams(context, buildPlayParamsJson.toString(), false);
        traceId = SystemInfoUtil.getTraceId(context);
        Logger.d(TAG_HTTP, "traceId:" + traceId);
        return executeRequest(context, baseUrl, buildRequestParams, requestUrl);
    }

    /**
     * Parses the reply a second time into a fresh PreviewResponseData. optInt yields 0 for a
     * missing field, so a missing preview or duration becomes 0. A DrmInfo is attached only when a
     * drmInfo object is present.
     */
    private void parsePreviewData(String responseData) {
        try {
            previewData = new PreviewResponseData();
            JSONObject response = new JSONObject(responseData);
            previewData.setRetCode(response.optInt("retCode"));
            // Scaled by 1000: a preview of 15 is stored as 15000.
            previewData.setPreview(response.optInt("preview") * 1000);
            previewData.setDuration(response.optInt("duration") * 1000);
            previewData.setPlayURLs(response.optString("playURLs"));
            JSONObject drmInfoJson = response.optJSONObject("drmInfo");
            if (drmInfoJson != null) {
                DrmInfo drmInfo = new DrmInfo(drmInfoJson.optInt("format"));
                previewData.setDrmInfo(drmInfo);
            }
        } catch (JSONException e) {
            Logger.w(TAG_HTTP, "get preview response data error :" + e.getMessage());
        }
    }


    /**
     * Example request URL: baseUrl + "/playserver/vod/getPlayInfo?appId=A&ver=10236300", with
     * "&extAppVer=N" appended only when the app version code N is non-zero.
     */
    public String[] requestPlayInfo(Context context, String urlString, String appId, int scenario, DataSourceOptions dataSourceOptions) {
        Logger.d(TAG_HTTP, "urlString:" + urlString + ";; appId = " + appId);
        this.baseUrl = context.getApplicationContext().getResources().getString(R.string.getplayinfo_domain_name);
        int extAppVersion = AppInfoUtils.getVersionCode(context);
        String requestUrl = this.baseUrl + "/playserver/vod/getPlayInfo" + '?' + "appId=" + appId + '&' + "ver=" + String.valueOf(10236300);
        if (extAppVersion != 0) {
            requestUrl = requestUrl + '&' + "extAppVer=" + String.valueOf(extAppVersion);
        }
        // The JSON body is URL-encoded as UTF-8 before it goes into the "data" field, and the
        // signature is included, unlike requestPlayUrls.
        Map<String, String> buildRequestParams = buildRequestParams(context, StringUtils2.encode(buildPlayRequestBody(urlString, dataSourceOptions, scenario), "UTF-8"), true);
        traceId = SystemInfoUtil.getTraceId(context);
        Logger.d(TAG_HTTP, "traceId:" + traceId);
        return executeRequest(context, this.baseUrl, buildRequestParams, requestUrl);
    }

    /**
     * Copies query parameters into the request JSON. An encoded formatPriority such as "5040%2C2"
     * becomes "5040,2"; when it is absent, the default "2040,5040,2" is used. spId and
     * protocolType are added only when present.
     */
    private static JSONObject buildPlayParamsJson(Uri uri) {
        JSONObject params = new JSONObject();
        try {
            params.put("spVolumeId", uri.getQueryParameter("spVolumeId") != null ? uri.getQueryParameter("spVolumeId") : "");
            String queryParameter = uri.getQueryParameter("formatPriority");
            if (queryParameter != null) {
                if (queryParameter.contains("%2C")) {
                    queryParameter = queryParameter.replace("%2C", ",");
                }
                params.put("formatPriority", queryParameter);
            } else {
                params.put("formatPriority", "2040,5040,2");
            }
            if (uri.getQueryParameter("spId") != null) {
                params.put("spId", uri.getQueryParameter("spId"));
            }
            if (uri.getQueryParameter("protocolType") != null) {
                params.put("protocolType", uri.getQueryParameter("protocolType"));
            }
        } catch (JSONException e) {
            Logger.e(TAG_HTTP, "JSONException:" + e.getMessage());
        } catch (UnsupportedOperationException e) {
            // Uri query lookups throw this for non-hierarchical URIs; the fields already put are
            // still returned.
            Logger.e(TAG_HTTP, "UnsupportedOperationException:" + e.getMessage());
        }
        return params;
    }

    /**
     * "ts" is the current time in milliseconds as a string; deviceId is fixed, and terminalType is
     * the device model.
     */
    private Map<String, String> buildRequestParams(Context context, String data, boolean withSignature) {
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("packageName", AppInfoUtils.getPackageName(context));
        if (withSignature) {
            hashMap.put("signature", AppInfoUtils.getSignature(context));
        }
        hashMap.put("data", data);
        hashMap.put("deviceId", "WisePlayerSDK");
        hashMap.put("terminalType", SystemInfoUtil.getDeviceModel());
        hashMap.put("ts", System.currentTimeMillis() + "");
        return hashMap;
    }

    private String buildPlayRequestBody(String playParam, DataSourceOptions dataSourceOptions, int scenario) {
        JSONObject body = new JSONObject();
        try {
            body.put("playParam", playParam);
            // The default formatPriority is sent only when the native libraries failed to load
            // (status -1).
            if (SdkInit.getLoadStatus() == -1) {
                Logger.d(TAG_HTTP, "set default formatPriority");
                body.put("formatPriority", "2040,5040,2");
            }
            // When options are given, their scenario and protocolType are used and the int
            // scenario argument is ignored. The access token is added only if the options report
            // it as effective.
            if (dataSourceOptions != null) {
                body.put("scenario", dataSourceOptions.getScenario());
                body.put("protocolType", dataSourceOptions.getProtocolType());
                if (dataSourceOptions.isAccessTokenEffective()) {
                    body.put("accessToken", dataSourceOptions.getAccessToken());
                }
            } else {
                body.put("scenario", "" + scenario);
            }
            body.put("previewMode", 1);
            // The access token is kept out of the log.
            JSONObject logBody = new JSONObject(body.toString());
            logBody.remove("accessToken");
            Logger.d(TAG_HTTP, "data:" + logBody.toString());
        } catch (JSONException e) {
            Logger.e(TAG_HTTP, "JSONException:" + e.getMessage());
        }
        return body.toString();
    }


    private String[] executeRequest(Context context, String serverUrl, Map<String, String> params, String requestUrl) {
        Map<String, String> headers = buildHeaders();
        HttpClient httpClient = createHttpClient(context);
        HttpFormService httpFormService = new RestClient.Builder().httpClient(httpClient).baseUrl(serverUrl).build().create(HttpFormService.class);
        try {
            // The cast works because buildHeaders always returns a HashMap.
            Submit<ResponseBody> submit = httpFormService.postForm(requestUrl, (HashMap) headers, params);
            if (submit == null) {
                return new String[0];
            }
            Response response = submit.execute();
            if (response != null) {
                // httpCode and protocol are recorded even for unsuccessful responses, so callers
                // can report them.
                this.httpCode = String.valueOf(response.getCode());
                this.protocol = submit.getRequestFinishedInfo().getMetrics().getProtocol();
                // Normalizes the reported protocol: "http/1.1" becomes "HTTP/1.1" and "h2" becomes
                // "HTTP/2.0"; any other value is kept as reported.
                if (this.protocol.toLowerCase(Locale.ENGLISH).equals("http/1.1")) {
                    this.protocol = "HTTP/1.1";
                } else if (this.protocol.toLowerCase(Locale.ENGLISH).equals("h2")) {
                    this.protocol = "HTTP/2.0";
                } else {
                    Logger.d(TAG_HTTP, "do nothing");
                }
                if (response.isSuccessful()) {
                    Logger.d(TAG_HTTP, "request success");
                    // The body is decoded as UTF-8 and parsed; that parse sets retCode, errorCode
                    // and previewData.
                    return parsePlayInfoResponse(new String(((ResponseBody) response.getBody()).bytes(), StandardCharsets.UTF_8));
                }
                Logger.e(TAG_HTTP, "request play url fail");
                response.close();
            }
        } catch (IOException e) {
            // Network failures use code 100 and any other failure 101; the caller gets an empty
            // array either way.
            this.clientCode = 100;
            Logger.e(TAG_HTTP, e.getMessage());
        } catch (Exception e) {
            this.clientCode = 101;
            Logger.e(TAG_HTTP, e.getMessage());
        }
        Logger.d(TAG_HTTP, "clientCode:" + this.clientCode);
        return new String[0];
    }

    private HttpClient createHttpClient(Context context) {
        try {
            SecureX509TrustManager instance = SecureX509SingleInstance.getInstance(context);
            // Both connect and read timeouts are 6000 ms, and hostnames are strictly verified
            // against the certificate.
            return new HttpClient.Builder().connectTimeout(6000).readTimeout(6000).hostnameVerifier(SecureSSLSocketFactory.STRICT_HOSTNAME_VERIFIER).sslSocketFactory(new SecureSSLSocketFactory(instance), instance).build();
        } catch (CertificateException e) {
            Logger.e(TAG_HTTP, "getHttpClient failed, CertificateException:", e);
            return null;
        } catch (NoSuchAlgorithmException e) {
            Logger.e(TAG_HTTP, "getHttpClient failed, NoSuchAlgorithmException:", e);
            return null;
        } catch (KeyStoreException e) {
            Logger.e(TAG_HTTP, "getHttpClient failed, KeyStoreException:", e);
            return null;
        } catch (IOException e) {
            Logger.e(TAG_HTTP, "getHttpClient failed, IOException:", e);
            return null;
        } catch (KeyManagementException e) {
            Logger.e(TAG_HTTP, "getHttpClient failed, KeyManagementException:", e);
            return null;
        }
    }

    /**
     * Builds the endpoint from the "server" query parameter, always over https; it returns null
     * when the parameter is empty or the URI cannot be queried.
     */
    private String resolveServerUrl(Uri uri) {
        try {
            if (!StringUtils2.isEmpty(uri.getQueryParameter("server"))) {
                this.baseUrl = "https://" + uri.getQueryParameter("server");
                return this.baseUrl + "/playserver/vod/getPlayInfo";
            }
            Logger.e(TAG_HTTP, "server is null");
            return null;
        } catch (UnsupportedOperationException e) {
            Logger.e(TAG_HTTP, "get server UnsupportedOperationException:" + e.getMessage());
            return null;
        }
    }
}
