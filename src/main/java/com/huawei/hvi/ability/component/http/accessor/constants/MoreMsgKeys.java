package com.huawei.hvi.ability.component.http.accessor.constants;

/**
 * 多组数据返回类型的key值定义
 *
 */
public interface MoreMsgKeys {

    /**
     * key，HTTP返回响应码 <br>
     * value：String
     */
    String HTTP_CODE = "HttpCode";

    /**
     * key，向BE请求的域名component信息 <br>
     * value：String
     */
    String DOMAIN = "Domain";

    /**
     * key，向BE请求的访问类型component信息 <br>
     * value：Integer  <br>
     * 1：BE；2：HVS proxy；3：Sina cloud
     */
    String SRV_TYPE = "ServerType";

    /**
     * srv_type的值：忽略.
     */
    int SRV_TYPE_IGNORE = 0;

    /**
     * srv_type的值：BE.
     */
    int SRV_TYPE_CLOUD = 1;

    /**
     * srv_type的值：HVS proxy.
     */
    int SRV_TYPE_HVS_PROXY = 2;

    /**
     * srv_type的值：Sina cloud.
     */
    int SRV_TYPE_SINA = 3;

    /**
     * Key for the identifier tag. The two tag strings defined below are the values this file
     * provides for it.
     */
    String IDENTIFIER_TAG = "IdentifierTag";

    // 默认的Identifier tag
    String DEFAULT_IDENTIFIER_TAG = "Default-HttpInterceptTag";

    /**
     * Differs from DEFAULT_IDENTIFIER_TAG only in the part before "-HttpInterceptTag".
     */
    String HI_MOVIE_IDENTIFIER_TAG = "HiMovie-HttpInterceptTag";    // web login的Identifier tag

    /**
     * 运营商id.
     */
    String SP_ID = "SpId";

    /**
     * 请求路径.
     */
    String SERVER_PATH = "ServerPath";
}
