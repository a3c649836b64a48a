/*
 * Declares a REST call that posts form-encoded fields to a URL given per call, with
 * caller-supplied headers, and returns the raw response body as a Submit.
 */
package com.huawei.wisevideo;

import com.huawei.hms.network.httpclient.ResponseBody;
import com.huawei.hms.network.httpclient.Submit;
import com.huawei.hms.network.restclient.anno.FieldMap;
import com.huawei.hms.network.restclient.anno.FormUrlEncoded;
import com.huawei.hms.network.restclient.anno.HeaderMap;
import com.huawei.hms.network.restclient.anno.POST;
import com.huawei.hms.network.restclient.anno.Url;

import java.util.Map;

public interface HttpFormService {
    /**
     * Each entry of the form map becomes one url-encoded body field.
     */
    @FormUrlEncoded
    @POST
    Submit<ResponseBody> postForm(@Url String url, @HeaderMap Map<String, String> header,
        @FieldMap Map<String, String> form);
}
