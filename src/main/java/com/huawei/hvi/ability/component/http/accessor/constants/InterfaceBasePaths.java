package com.huawei.hvi.ability.component.http.accessor.constants;

/**
 * 公共域请求路径
 */
public interface InterfaceBasePaths {
    /**
     * 道具服务在cloudService中的URL
     */
    String CLOUD_SERVICE_USER_GROUP_BASE_PATH = "/voucherservice/v1";

    /**
     * 权益任务在cloudService中的URL
     */
    String CLOUD_SERVICE_USER_GROUP_TASK_SERVICE_BASE_PATH = "/taskservice/v1";

    /**
     * 在线标签服务cloudService中的URL
     */
    String CLOUD_SERVICE_USER_GROUP_ONLINE_SERVICE_BASE_PATH = "/onlinelabelservice/v1";

    /**
     * 体验处理cloudService中的URL
     */
    String CLOUD_SERVICE_USER_GROUP_FEEDBACK_BASE_PATH = "/experienceservice/v1";

    /**
     * cloudService中查询营销游戏服务地址
     */
    String CLOUD_SERVICE_CAMPAIGN_GROUP_GET_CAMP_TICKET_POLICYS = "/campaign/v1";

    /**
     * 评论相关的接口cloudService中的URL
     */
    String CLOUD_SERVICE_USER_GROUP_COMMENTS_SERVICE_BASE_PATH = "/commentservice/v1";

    /**
     * 评论相关V2的接口cloudService中的URL
     */
    String CLOUD_SERVICE_USER_GROUP_COMMENTS_SERVICE_BASE_PATH_V2 = "/commentservice/v2";

    /**
     * 用户积分cloudService中的URL
     */
    String CLOUD_SERVICE_USER_GROUP_POINT_SERVICE_BASE_PATH = "/pointservice/v1";

    /**
     * 用户资产CloudService的Base层级URL
     */
    String CLOUD_SERVICE_USER_GROUP_USER_ASSET_BASE_PATH = "/userassetservice/v1";

    /**
     * 注销服务CloudService的Base层级URL
     */
    String CLOUD_SERVICE_USER_GROUP_LOGOFF_SERVICE_PATH = "/logoffservice/v1";

    /**
     * 用户权益CloudService的Base层级URL
     */
    String CLOUD_SERVICE_USER_PRIVILEGE_SERVICE_BASE_PATH = "/userprivilegeservice/v1";
}
