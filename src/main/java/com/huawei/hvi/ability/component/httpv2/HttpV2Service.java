package com.huawei.hvi.ability.component.httpv2;

import com.huawei.hms.framework.network.restclient.Submit;
import com.huawei.hms.framework.network.restclient.annotate.Body;
import com.huawei.hms.framework.network.restclient.annotate.ClientConfig;
import com.huawei.hms.framework.network.restclient.annotate.FieldMap;
import com.huawei.hms.framework.network.restclient.annotate.FormUrlEncoded;
import com.huawei.hms.framework.network.restclient.annotate.GET;
import com.huawei.hms.framework.network.restclient.annotate.HeaderMap;
import com.huawei.hms.framework.network.restclient.annotate.POST;
import com.huawei.hms.framework.network.restclient.annotate.RecordMap;
import com.huawei.hms.framework.network.restclient.annotate.Url;
import com.huawei.hms.framework.network.restclient.hwhttp.ClientConfiguration;
import com.huawei.hms.framework.network.restclient.hwhttp.ResponseBody;

import java.util.Map;

/**
 * 统一请求入口
 */
public interface HttpV2Service {
    // Get，使用自定义配置，单次定制
    @GET
    Submit<ResponseBody> get(@Url String url, @HeaderMap Map<String, String> headerMap,
        @ClientConfig ClientConfiguration configuration,
        @RecordMap Map<String, String> logHashMap);

    // Get，使用默认配置
    @GET
    Submit<ResponseBody> get(@Url String url, @HeaderMap Map<String, String> headerMap,
        @RecordMap Map<String, String> logHashMap);

    // Post，使用自定义配置，单次定制
    @POST
    Submit<ResponseBody> post(@Url String url, @HeaderMap Map<String, String> headerMap,
        @Body String body, @ClientConfig ClientConfiguration configuration,
        @RecordMap Map<String, String> logHashMap);

    // Post，使用默认配置
    @POST
    Submit<ResponseBody> post(@Url String url, @HeaderMap Map<String, String> headerMap,
        @Body String body, @RecordMap Map<String, String> logHashMap);

    // Post，表单
    @FormUrlEncoded
    @POST
    Submit<ResponseBody> post(@Url String url, @HeaderMap Map<String, String> headerMap,
        @FieldMap Map<String, String> params, @RecordMap Map<String, String> logHashMap);
}
