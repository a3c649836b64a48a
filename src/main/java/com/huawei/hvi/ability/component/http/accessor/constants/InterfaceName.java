/*
 * Holds the request paths of the remote HTTP endpoints, one compile-time String constant per
 * endpoint, grouped by a first path segment such as contentserver, userservice, poservice,
 * behaviorservice, playserver or taskcamp. Every value starts with a slash and has no scheme, host
 * or query string, so a base address must be put in front before a request can be made. The fields
 * are implicitly public static final, and each is a constant expression, so the compiler copies
 * its text into every class that reads it; a changed path reaches those classes only after they
 * are recompiled. Nothing here enforces unique values, and several names share one path.
 */
package com.huawei.hvi.ability.component.http.accessor.constants;

/**
 * 服务器名字的常量定义
 *
 */
public interface InterfaceName {

    /** ********************************epg相关接口请求url************* */

    /** 软件包信息查询.  */
    String INF_QUERY_PRODUCE_ZONE = "/EPG/JSON/QueryProduceZone";
    /** 播放记录.  */
    String INF_PLAY_RECORD = "/EPG/JSON/PlayRecord";

    /********************************胸卡相关接口请求url*************/
    /**
     * 获取胸卡流程.
     */
    String INF_GET_CARD_LIST = "/ccrecommend/ccrservice/getExtCon.do";

    /**
     * 获取推荐内容广告信息.
     */
    String INF_QUERY_RECM_CONTENT_ADVERT = "/contentserver/vod/queryRecmContentAdvert";

    /**
     * 获取广告信息.
     */
    String INF_GET_ADVERT = "/contentserver/vod/getAdvert";

    /**
     * 获取帐户余额.
     */
    String INF_GET_BALANCE = "/points/getBalance";

    /**
     * 查询并同步HiCloud订单信息.
     */
    String INF_QUERY_ORDER_CLOUD = "/poservice/queryorder.do";

    /**
     * 使用hcoin支付.
     */
    String INF_HCION_PAY = "/poservice/hcoinpay.do";

    /**
     * 通过华为帐户登录鉴权.
     */
    String INF_LOGIN_AUTH_BY_EXT_USER = "/userservice/user/loginAuthByExtUser";

    /**
     * 刷新登录鉴权.
     */
    String INF_USER_AUTHENTICATE = "/userservice/user/authenticate";

    /**
     * 获取用户信息.
     */
    String INF_GET_USER_INFO = "/userservice/user/getUserInfo";

    /**
     * 生成授权码.
     */
    String INF_GENERATE_AUTH_CODE = "/userservice/user/generateAuthCode";

    /**
     * 生成验证码.
     */
    String INF_GENERATE_VERIFY_CODE = "/userservice/user/generateVerifyCode";

    /**
     * 解绑运营商用户.
     */
    String INF_UNBIND_SP_USER = "/userservice/user/unBindSpUser";

    /**
     * 获取订购关系查询列表.
     */
    String INF_ORDER_LIST_QUERY = "/poservice/queryorderlist.do";

    /**
     * 匹配用户群组.
     */
    String MATCH_USER_GROUP = "/contentserver/vod/matchUserGroup";

    /**
     * 以Tab模式推荐视频.
     */
    String INF_QUERY_RECMCONTENT = "/contentserver/vod/queryRecmContent";

    /**
     * 检索热词.
     */
    String INF_GET_HOTKEYS = "/contentserver/search/getHotKeys";

    /**
     * 检索推荐.
     */
    String INF_GET_RECOMMEND_KEYS = "/contentserver/search/getRecommendKeys";

    /**
     * 获取视频评分.
     */
    String INF_GET_VIDEO_RATING = "/contentserver/vod/getVideoRating";

    /**
     * 首页推荐主题.
     */
    String INF_QUERY_RECMSUBJECT = "/contentserver/vod/queryRecmSubject";

    /**
     * 获取产品包列表.
     */
    String INF_GET_COLUMNS = "/productservice/product/getColumns";

    /**
     * 获取VIP产品.
     */
    String INF_VIP_PRODUCTS_GET = "/productservice/product/getVipProducts";

    /**
     * 获取电影资产基本信息列表.
     */
    String INF_GET_CATALOG_INFO = "/contentserver/vod/getCatalogInfo";

    /**
     * 获取栏目资产基本信息列表.
     */
    String INF_GET_CATALOG_LIST = "/contentserver/vod/getCatalogList";

    /**
     * 获取播放记录列表.
     */
    String INF_GET_PLAY_RECORDS = "/contentserver/vod/getPlayRecords";

    /**
     * <pre>
     * 获取收藏列表.
     * 特别注意：此接口返回的是直播收藏列表.
     * 点播收藏使用的是{@link #INF_GET_VOD_FAVORITES}接口
     * </pre>
     */
    String INF_QUERY_TVFAVORITE = "/contentserver/live/getTvFavorites";

    /**
     * 获取直播收藏列表.
     */
    String INF_GET_TV_FAVORITES = "/contentserver/live/getTvFavorites";

    /**
     * 获取频道列表.
     */
    String INF_GET_LIVE_CHANNEL_LIST = "/contentserver/live/getLiveChannelList";

    /**
     * 获取频道简要信息列表.
     */
    String INF_GET_CHANNEL_BRIEF_LIST = "/contentserver/live/getChannelBriefList";

    /**
     * 获取节目单.
     */
    String INF_GET_PLAYBILL = "/contentserver/live/getPlayBill";

    /**
     * 获取正在播放的频道.
     */
    String INF_GET_PLAYING_CHANNEL = "/contentserver/live/getPlayingChannel";

    /**
     * 获取用户直播排行.
     */
    String INF_GET_USER_TV_RANKING = "/contentserver/live/getUserTvRanking";

    /**
     * 搜索.
     */
    String INF_GET_SEARCH = "/contentserver/search/search";

    /**
     * 搜索2.
     */
    String INF_GET_SEARCH2 = "/contentserver/search/search2";

    /**
     * 获取相关剧集信息.
     */
    String INF_GET_RELEVANCE = "/contentserver/search/getRelevance";

    /**
     * 获取MV列表.
     */
    String INF_GET_SEARCH_MV_VOD_LIST = "/contentserver/vod/getMvList";

    /**
     * 获取点播收藏列表.
     */
    String INF_GET_VOD_FAVORITES = "/contentserver/vod/getVodFavorites";

    /**
     * 转换id.
     */
    String INF_TRANS_VOD_ID = "/contentserver/vod/transVodId";

    /**
     * 转换封面id.
     */
    String INF_TRANS_COVER_ID = "/contentserver/vod/transCoverId";

    /**
     * 转换运营商分集id.
     */
    String INF_TRANS_SP_VOLUME_ID = "/contentserver/vod/transSpVolumeId";

    /**
     * <pre>
     * 根据频道code获取单个频道详细信息.
     * 特别注意：此接口返回的是单个直播详情.
     * 点播详情接口{@link #INF_CLOUD_GET_VOD_DETAIL}
     *</pre>
     */
    String INF_GET_LIVE_CHANNE_DETAIL = "/contentserver/live/getLiveChannelDetail";

    /**
     * 获取频道批量播放地址.
     */
    String BATCH_PLAY_LIVE_CHANNEL = "/playserver/live/batchPlayLiveChannel";

    /**
     * Reads from the same /userservice/user module that INF_UPDATE_GRADE writes to; the two differ
     * only in the last segment, queryGrade versus updateGrade.
     */
    String INF_QUERY_GRADE = "/userservice/user/queryGrade";


    /***************************鉴权相关接口**********************************************/
    /**
     * 播放鉴权.
     */
    String INF_GET_USER_S_VOD_RIGHTS = "/rightservice/userRights/getUserSvodRights";

    /** 获取VIP权益. */
    String GET_VIP_PRIVILEGE = "/vipcamp/getVipPrivileges";


    /**
     * Unlike most constants it has no INF_ prefix, and although it sits in the rights block its
     * path is under /userservice/user, not /rightservice.
     */
    String GET_GUEST_SP_AT = "/userservice/user/getGuestSpAt";


    /**
     * 获取V3/DownloadVOD授权认证接口.
     */
    String INF_AUTH_DOWNLOAD = "/VSP/V3/DownloadVOD";


    /***************************视频资源向导相关接口*******************************************/
    /**
     * 获取专辑内容列表.
     */
    String INF_GET_ALBUM_CONTENT = "/contentserver/vod/getAlbumContent";

    /**
     * 获取专辑信息.
     */
    String INF_GET_ALBUM = "/contentserver/vod/getAlbum";

    /**
     * 获取搜索卡片vod列表.
     */
    String INF_GET_SEARCH_CARD_VOD_LIST = "/contentserver/search/getSearchCardVodList";

    /**
     * 获取搜索页筛选项.
     */
    String INF_GET_SEARCH_PAGE_FILTERS = "/contentserver/search/getSearchPageFilters";

    /**
     * 根据筛选项查找内容接口.
     */
    String INF_GET_FILTERED_CONTENT = "/contentserver/search/conditionSearch";

    /**
     * 点播筛选接口.
     */
    String INF_GET_FILTER_CONDITION = "/contentserver/vod/getSearchFilters";

    /**
     * 专区信息.
     */
    String INF_GET_COURSE_REGIONS = "/contentserver/vod/getCourseRegions";

    /**
     * 课程年级信息.
     */
    String INF_GET_COURSE_GRADE_INFO = "/contentserver/vod/getCourseGradeInfo";

    /**
     * 删除未读信息.
     */
    String DELETE_UNREAD = "/contentserver/vod/deleteUnread";

    /**
     * 获取栏目点播列表.
     */
    String INF_GET_COLUMN_VOD_LIST = "/contentserver/vod/getColumnVodList";

    /**
     * 获取艺人信息.
     */
    String INF_GET_ARTIST_INFO = "/contentserver/vod/getArtistInfo";

    /**
     * 获取通用入口.
     */
    String INF_GET_COMM_ENTRANCE = "/contentserver/vod/getCommEntrance";

    /**
     * 获取热点详情.
     */
    String INF_GET_HOT_DETAIL = "/contentserver/vod/getHotDetail";

    /**
     * 获取热度排行.
     */
    String INF_GET_HOT_RANK = "/contentserver/vod/getHotRank";

    /**
     * 获取专题信息.
     */
    String INF_GET_MOS_TOPIC_INFO = "/contentserver/vod/getMosTopicInfo";

    /**
     * 获取举报原因.
     */
    String INF_GET_REPORT_REASON = "/contentserver/vod/getReportReason";

    /**
     * 举报内容.
     */
    String INF_REPORT_CONTENT = "/contentserver/vod/reportContent";

    /**
     * 获取运营商信息.
     */
    String INF_GET_SPINFO = "/contentserver/vod/getSpInfo";

    /**
     * 获取Tab列表.
     */
    String INF_GET_TABBRIEF = "/contentserver/vod/getTabList";

    /**
     * 获取标签信息.
     */
    @Deprecated
    String INF_GET_TAGSINFO = "/contentserver/vod/getTagsInfo";

    /**
     * 获取分集信息.
     */
    String INF_GET_VOLUME = "/contentserver/vod/getVolume";

    /** 查询BE信息. */
    String INF_GET_BE_INFO = "/sysserver/getBeInfo";

    /** 获取配置信息. */
    String INF_GET_CONFIG_INFO = "/sysserver/getConfigInfo";

    /** 获取直播频道播放地址. */
    String INF_GET_LIVE_CHANNE_PLAY_URL = "/playserver/live/playLiveChannel";

    /** 获取用户单点权益列表.  */
    String INF_GET_USER_T_VODS = "/rightservice/userRights/getUserTvods";

    /** 根据资产ID获取点播内容信息.  */
    String INF_CLOUD_GET_VOD_DETAIL = "/contentserver/vod/getVodDetail";

    /** 获取详情页栏目.  */
    String INF_CLOUD_GET_DETAIL_COLUMNS = "/contentserver/vod/getDetailColumns";

    /** 播放网关获取播放地址以及详细信息.  */
    String INF_PLAY_VOD = "/playserver/vod/playVOD";

    /** 播放网关申请CAST账号信息.  */
    String INF_APPLY_CAST_INFO = "/playserver/vod/applyCastInfo";

    /** 播放网关下载鉴权. */
    String CSE_DOWNLOAD_AUTH = "/playserver/vod/downloadVOD";

    /**
     * The value ends at an api segment rather than an operation name, so it names a module root
     * under /consentservice/user, not a single action.
     */
    String CONSENT_SERVICES = "/consentservice/user/api";

    /**
     * 添加播放记录.
     */
    String INF_ADD_PLAYRECORD = "/behaviorservice/record/addPlayRecord";

    /**
     * 删除播放记录.
     */
    String INF_DEL_PLAYRECORD = "/behaviorservice/record/delPlayRecord";

    /**
     * 添加用户收藏.
     */
    String INF_ADD_COLLECTION = "/behaviorservice/collect/addCollection";

    /**
     * 取消用户收藏.
     */
    String INF_CANCEL_COLLECTION = "/behaviorservice/collect/cancelCollection";

    /**
     * 加载全部播放记录.
     */
    String INF_GET_PLAYRECORD_LIST = "/behaviorservice/record/getPlayRecords";

    /**
     * 加载全部收藏记录.
     */
    String INF_GET_COLLECTIONS = "/behaviorservice/collect/getCollections";

    /**
     * 添加视频商城收藏.
     */
    String INF_ADD_VIDEOMALL_COLLECTS = "/behaviorservice/videomallCollect/addVideomallCollects";

    /**
     * 删除视频商城收藏.
     */
    String INF_DEL_VIDEOMALL_COLLECTS = "/behaviorservice/videomallCollect/delVideomallCollects";

    /**
     * 增加视频商城播放记录.
     */
    String INF_ADD_VIDEOMALL_PLAY_RECORDS = "/behaviorservice/videomallRecord/addVideomallPlayRecords";

    /**
     * 删除视频商城播放记录.
     */
    String INF_DEL_VIDEOMALL_PLAY_RECORDS = "/behaviorservice/videomallRecord/delVideomallPlayRecords";

    /**
     * 获取频道分组信息.
     */
    String INF_GET_TV_GROUP_INFO = "/contentserver/live/getTvGroupInfo";

    /** 人脸图片识别.  */
    String INF_FACE_IMG_RECOG = "/contentserver/vod/faceImgRecog";

    /** 点赞.  */
    String INF_INTERESTED = "/contentserver/vod/interested";

    /** 取消点赞. */
    String INF_UN_INTERESTED = "/contentserver/vod/uninterested";

    /** 写入播放事件数据.  */
    String INF_REPORT_PLAY_EVENT = "/cloudservice/record/addPlayEvent";

    /**
     * Shares the /playserver root with INF_PLAY_VOD and the download paths, but uses its own
     * heartbeat segment instead of vod or live.
     */
    String PLAYBACK_HEART_BEAT = "/playserver/heartbeat/playbackHeartbeat";

    /** 获取AT. */
    String INF_SNS_GET_AT = "/rest.root/campaign/getAT";
    /** 获取活动参数. */
    String INF_SNS_GET_ARGS = "/rest.root/campaign/getArgs";
    /** 获取活动信息. */
    String INF_SNS_GET_CAMP_INFO = "/rest.root/campaign/getCampInfo";
    /** 获取活动列表. */
    String INF_SNS_GET_CAMPLIST = "/rest.root/campaign/getCampList";
    /** 同意参加活动. */
    String INF_SNS_AGREE_JOIN_CAMP = "/rest.root/campaign/agreeJoinCamp";
    /** 获取用户地址信息接口. */
    String INF_GET_USER_ADDRESS = "/rest.root/campaign/getUserAddress";
    /** 设置用户地址信息接口. */
    String INF_SET_USER_ADDRESS = "/rest.root/campaign/setUserAddress";
    /** 清空用户地址信息接口. */
    String INF_CLEAR_USER_ADDRESS = "/rest.root/campaign/clearUserAddress";

    /** 获取二次分享链接. */
    String INF_GET_SECOND_SHARE_URL = "/rest.root/share/getOriginalUrl";

    /** 创建订单. */
    String INF_ORDER_ADD = "/poservice/addorder.do";
    /** 获取用户连续包月续费管理信息. */
    String INF_GET_USER_CONTINUE_FEES = "/poservice/getUserContinueFees";
    /** 取消订单. */
    String INF_CANCEL_ORDER = "/poservice/cancelOrder";
    /** 确认订单. */
    String INF_ORDER_CONFIRM = "/poservice/confirmOrder";
    /** 获取专辑分集或点播分段简要信息. */
    String INF_GET_SUB_SVOD = "/contentserver/vod/getSubSvod";
    /** 以id获取子上传者简要信息. */
    String INF_GET_SUB_UPLOADER = "/contentserver/vod/getSubUploader";

    /**
     * 同步运营商记录.
     */
    String INF_ADD_SP_RECORD = "/behaviorservice/spRecord/sync";
    /**
     * 批量收藏（同步收藏）.
     */
    String INF_ADD_TVFAVORITE = "/behaviorservice/tvfavorite/addTvFavorites";
    /**
     * 批量取消收藏（同步取消收藏）.
     */
    String INF_CANCEL_TVFAVORITE = "/behaviorservice/tvfavorite/deleteTvFavorites";
    /**
     * Lives under /contentserver/vod like the content queries above, even though it is declared
     * among user and behavior paths.
     */
    String INF_GET_TVSP = "/contentserver/vod/getTvSp";
    /**
     * Uses the same /rightservice/userRights prefix as INF_GET_USER_S_VOD_RIGHTS and
     * INF_GET_USER_T_VODS; only the last segment differs.
     */
    String INF_REPORT_SP_MEMBER = "/rightservice/userRights/reportSpMember";
    /**
     * Write side of INF_QUERY_GRADE, with the same /userservice/user prefix.
     */
    String INF_UPDATE_GRADE = "/userservice/user/updateGrade";
    /**
     * Forms a group with INF_SET_COMMON_ATTRS, ADD_USER_EVENTS and DELETE_COMMON_ATTRS, all four
     * under /behaviorservice/commonattr.
     */
    String INF_GET_COMMON_ATTRS = "/behaviorservice/commonattr/getCommonAttrs";
    String INF_SET_COMMON_ATTRS = "/behaviorservice/commonattr/setCommonAttrs";
    /**
     * Its /feedback root is shared by INF_ADD_FEEDBACK and INF_UPLOAD_FILE_RESULT; the path ends
     * in uploadFileReq, while the result path ends in uploadFileResult.
     */
    String INF_UPLOAD_FILE_REQ = "/feedback/uploadFileReq";
    String INF_ADD_FEEDBACK = "/feedback/addFeedBack";
    /**
     * One of several classroom paths under /behaviorservice/classroom, next to
     * getOpeningClassroom, queryByDay and queryByMonth; its last segment is the short form mgt.
     */
    String INF_CLASSROOM_MGT = "/behaviorservice/classroom/mgt";

    /**
     * 激活Voucher.
     */
    String INF_ACTIVATE_VOUCHER = "/poservice/activateVoucher";

    /**
     * Order creation under /poservice has no .do suffix, unlike INF_ORDER_ADD (addorder.do); the
     * suffix is part of the text and must be kept exactly as written.
     */
    String INF_ADD_EXT_ORDER = "/poservice/addExtOrder";

    /**
     * Pairs with INF_QUERY_QR_ORDER, which has the same /poservice root and ends in queryQROrder.
     */
    String INF_ADD_QR_ORDER = "/poservice/addQROrder";

    /**
     * Has the same last segment as INF_RED_PKG_ADD_USER_TASK_RESULT but the first segment is
     * /taskcamp instead of /redpkg, so using the wrong constant silently sends the request to the
     * other module.
     */
    String INF_ADD_USER_TASK_RESULT = "/taskcamp/addUserTaskResult";

    /**
     * Its value is INF_GET_COMPLETE_TASK's path /taskBox/userTasks with /batchObtainRights added;
     * INF_GET_USER_TASKS uses a different path, /taskBox/getUserTasks.
     */
    String INF_BATCH_OBTAIN_RIGHTS = "/taskBox/userTasks/batchObtainRights";

    /**
     * Another /userservice/user path, next to the classroom and pin-code checks that follow.
     */
    String INF_CHECK_USER_IDENTITY = "/userservice/user/checkUserIdentity";

    /**
     * Shares the pinCodeAuth ending with INF_PIN_CODE_AUTH but adds a classroom prefix in the last
     * segment; both are under /userservice/user.
     */
    String INF_CLASSROOM_PIN_CODE_AUTH = "/userservice/user/classroomPinCodeAuth";

    /**
     * Read half of a pair with INF_SET_CLASSROOM_MODE, which differs only in the set prefix of the
     * last segment.
     */
    String INF_GET_CLASSROOM_MODE = "/userservice/user/getClassroomMode";

    /**
     * Write counterpart of INF_GET_CLASSROOM_MODE.
     */
    String INF_SET_CLASSROOM_MODE = "/userservice/user/setClassroomMode";

    /**
     * 视频评论相关接口.
     */
    String INF_COMMENTS_ADD_COMMENT = "/comments/addComment";
    /**
     * Has the same text as INF_COMMENT_ADD_REPORT, just as INF_COMMENTS_ADD_COMMENT equals
     * INF_COMMENT_ADD_COMMENT, so code that keys on the path cannot tell these names apart.
     */
    String INF_COMMENTS_ADD_REPORT = "/comments/addReport";
    /**
     * Equal in value to INF_COMMENT_GET_COMMENTS further down.
     */
    String INF_COMMENTS_GET_COMMENTS = "/comments/getComments";
    /**
     * The only path in the /comments group that has no counterpart among the INF_COMMENT_ names.
     */
    String INF_COMMENTS_GET_UPLOAD_INFO = "/comments/getUploadInfo";

    /**
     * Uses a device segment under /userservice, where most user paths use user.
     */
    String INF_DEVICE_SIGN_IN = "/userservice/device/deviceSignIn";

    /**
     * Redeems by code under /poservice, the same root as the order and voucher activation paths.
     */
    String INF_EXCHANGE_BY_CODE = "/poservice/exchangeByCode";

    /**
     * Despite the GET in its name, the last path segment is joinCampByPositionName under
     * /taskcamp.
     */
    String INF_GET_CAMP_BY_POSITION_NAME = "/taskcamp/joinCampByPositionName";

    /**
     * Ends in getCampaign like INF_QUERY_CAMP, but the first segment is /redpkg instead of
     * /taskcamp, so the two reach different modules.
     */
    String INF_GET_CAMP_DETAIL = "/redpkg/getCampaign";

    /**
     * A /taskcamp lookup keyed by column id, a sibling of INF_QUERY_CAMP.
     */
    String INF_GET_CAMP_DETAIL_BY_COLUMN_ID = "/taskcamp/getCampaignByColumnId";

    /**
     * The /taskcamp version of camp records; INF_GET_USER_CAMP_RECORDS uses the /redpkg root and a
     * getUserCampRecords ending.
     */
    String INF_GET_CAMP_RECORDS = "/taskcamp/getCampRecords";

    /**
     * Its last segment is getUserCampTickets, with the user part that the constant name leaves
     * out.
     */
    String INF_GET_CAMP_TICKET = "/taskcamp/getUserCampTickets";

    /**
     * The spelling Policys is part of the path text and must be kept as it is.
     */
    String INF_GET_CAMP_TICKET_POLICYS = "/taskcamp/getCampTicketPolicys";

    /**
     * Plural getCampaigns, as against the singular getCampaign in INF_QUERY_CAMP.
     */
    String INF_GET_TASK_CAMP = "/taskcamp/getCampaigns";

    /**
     * Same ending as INF_GET_CAMP_DETAIL, under /taskcamp rather than /redpkg.
     */
    String INF_QUERY_CAMP = "/taskcamp/getCampaign";

    /**
     * The value is /taskBox/userTasks with no action segment; INF_BATCH_OBTAIN_RIGHTS extends it.
     */
    String INF_GET_COMPLETE_TASK = "/taskBox/userTasks";

    /**
     * Read half of a pair with INF_SET_CONTROL_LEVEL under /userservice/user.
     */
    String INF_GET_CONTROL_LEVEL = "/userservice/user/getControlLevel";

    /**
     * A /contentserver/vod path, placed among the campaign constants.
     */
    String INF_GET_OFFLINE_VOD = "/contentserver/vod/getOfflineVod";

    /**
     * Part of the /behaviorservice/classroom group with INF_CLASSROOM_MGT and the queryBy paths.
     */
    String INF_GET_OPENING_CLASSROOM = "/behaviorservice/classroom/getOpeningClassroom";

    /**
     * Ends in getOriginalUrl like INF_GET_SECOND_SHARE_URL, but that path is under
     * /rest.root/share while this one is under /taskcamp.
     */
    String INF_GET_ORIGINAL_URL = "/taskcamp/getOriginalUrl";

    /**
     * Its root is /userpoint, while INF_GET_POINT_RECORDS and INF_GET_BALANCE use /points.
     */
    String INF_GET_POINTS = "/userpoint/getPoints";

    /**
     * Nests an extra pointRecords segment under /points, unlike INF_GET_BALANCE.
     */
    String INF_GET_POINT_RECORDS = "/points/pointRecords/getPointRecords";

    /**
     * One of the /productservice/product paths, next to INF_GET_COLUMNS and INF_VIP_PRODUCTS_GET.
     */
    String INF_GET_PRICE_BY_ITEMS = "/productservice/product/getPriceByItems";

    /**
     * Product lookup by voucher, also under /productservice/product.
     */
    String INF_GET_PRODUCTS_BY_VOUCHER = "/productservice/product/getProductsByVoucher";

    /**
     * The name says RESULT, but the last path segment is getRecomVipProduct.
     */
    String INF_GET_RECOM_PRODUCT_RESULT = "/productservice/product/getRecomVipProduct";

    /**
     * Shares the /rest.root/share root with INF_GET_SECOND_SHARE_URL; the literal dot in rest.root
     * is part of the segment.
     */
    String INF_GET_SHORT_SHARE_URL = "/rest.root/share/shortUrl";

    /**
     * Product list under /productservice/product, next to the voucher and price lookups.
     */
    String INF_GET_T_VOD_PRODUCTS = "/productservice/product/getTvodProducts";

    /**
     * The name says GET_USER_AWARDS, but the path goes to batchJoinCampaign under /redpkg; the
     * awards read is INF_GET_USER_AWARDS_CAMP.
     */
    String INF_GET_USER_AWARDS = "/redpkg/batchJoinCampaign";

    /**
     * The /taskcamp path that ends in getUserAwards.
     */
    String INF_GET_USER_AWARDS_CAMP = "/taskcamp/getUserAwards";

    /**
     * User bind history under /userservice/user.
     */
    String INF_GET_USER_BIND_RECORDS = "/userservice/user/getUserBindRecords";

    /**
     * The /redpkg counterpart of INF_GET_CAMP_RECORDS, with a different last segment.
     */
    String INF_GET_USER_CAMP_RECORDS = "/redpkg/getUserCampRecords";

    /**
     * Contract listing under /poservice; INF_UN_SIGN_CONTRACT is the matching cancel path.
     */
    String INF_GET_USER_CONTRACTS = "/poservice/getUserContracts";

    /**
     * Its first segment is /product, not the /productservice prefix that the other product paths
     * carry.
     */
    String INF_GET_USER_GET_PRIVILEGE_PRODUCTS = "/product/getPrivilegeProducts";

    /**
     * One of the two /voucherWallet paths; INF_GET_USER_VOUCHERS differs only by the Pay in its
     * last segment.
     */
    String INF_GET_USER_PAY_VOUCHERS = "/voucherWallet/getUserPayVouchers";

    /**
     * Singular getUserTvodRight, while INF_GET_USER_T_VODS ends in the plural getUserTvods; both
     * are under /rightservice/userRights.
     */
    String INF_GET_USER_T_VOD_RIGHT = "/rightservice/userRights/getUserTvodRight";

    /**
     * Adds User to the last segment of GET_VIP_PRIVILEGE's path; both are under /vipcamp.
     */
    String INF_GET_USER_VIP_PRIVILEGES = "/vipcamp/getUserVipPrivileges";

    /**
     * The other /voucherWallet path, without Pay.
     */
    String INF_GET_USER_VOUCHERS = "/voucherWallet/getUserVouchers";

    /**
     * A /contentserver/vod list path, near the voucher-wallet paths.
     */
    String INF_GET_VOUCHER_VOD_LIST = "/contentserver/vod/getVoucherVodList";

    /**
     * A /taskcamp path; its last segment starts with h5.
     */
    String INF_H5_AUTH = "/taskcamp/h5Auth";

    /**
     * Plain join under /taskcamp, next to the position-name variant in
     * INF_GET_CAMP_BY_POSITION_NAME.
     */
    String INF_JOIN_CAMPAIGN = "/taskcamp/joinCampaign";

    /**
     * 获取直播节目单列表.
     */
    String INF_LIVE_TV_PLAYBILL_LIST_URL = "/contentserver/live/getPlayBillList";

    /**
     * 注销检查.
     */
    String INF_LOGOFF_CHECK_SERVICE = "/logoff/check";

    /**
     * 注销执行.
     */
    String INF_LOGOFF_EXECUTE_SERVICE = "/logoff/execute";

    /**
     * The first of four student paths that share /userservice/students: add, delete, get and
     * modify.
     */
    String INF_ADD_STUDENT = "/userservice/students/addStudent";

    /**
     * Delete member of the /userservice/students group.
     */
    String INF_DELETE_STUDENT = "/userservice/students/deleteStudent";

    /**
     * List member of the /userservice/students group, with the plural getStudents.
     */
    String INF_GET_STUDENTS = "/userservice/students/getStudents";

    /**
     * Update member of the /userservice/students group.
     */
    String INF_MODIFY_STUDENT = "/userservice/students/modifyStudent";

    /**
     * The general pin check; INF_CLASSROOM_PIN_CODE_AUTH is the classroom-specific one.
     */
    String INF_PIN_CODE_AUTH = "/userservice/user/pinCodeAuth";

    /**
     * Classroom query by day; INF_QUERY_CLASS_ROOM_BY_MONTH differs only in the last segment.
     */
    String INF_QUERY_CLASS_ROOM_BY_DAY = "/behaviorservice/classroom/queryByDay";

    /**
     * Month counterpart of INF_QUERY_CLASS_ROOM_BY_DAY.
     */
    String INF_QUERY_CLASS_ROOM_BY_MONTH = "/behaviorservice/classroom/queryByMonth";

    /**
     * Looks up what INF_ADD_QR_ORDER creates, under the same /poservice root.
     */
    String INF_QUERY_QR_ORDER = "/poservice/queryQROrder";

    /**
     * Uses a studyRecord segment under /behaviorservice, not the classroom segment.
     */
    String INF_QUERY_STUDY_RECORD_BY_ROOM_ID = "/behaviorservice/studyRecord/queryByClassroomId";

    /**
     * The /redpkg twin of INF_ADD_USER_TASK_RESULT.
     */
    String INF_RED_PKG_ADD_USER_TASK_RESULT = "/redpkg/addUserTaskResult";

    /**
     * Write half of INF_GET_CONTROL_LEVEL.
     */
    String INF_SET_CONTROL_LEVEL = "/userservice/user/setControlLevel";

    /**
     * The last segment, setUserAwardFeedback, is written in camel case, while the constant name
     * splits it as FEED_BACK.
     */
    String INF_SET_USER_AWARD_FEED_BACK = "/taskcamp/setUserAwardFeedback";

    /**
     * Although the name says SIGN_PROTOCOL, the last segment is addSignRecord.
     */
    String INF_SIGN_PROTOCOL = "/userservice/user/addSignRecord";

    /**
     * Cancels what INF_GET_USER_CONTRACTS lists, under /poservice.
     */
    String INF_UN_SIGN_CONTRACT = "/poservice/unSignContract";

    /**
     * Result half of the /feedback upload pair, after INF_UPLOAD_FILE_REQ.
     */
    String INF_UPLOAD_FILE_RESULT = "/feedback/uploadFileResult";

    /** 获取产品信息  */
    String INF_GET_PRODUCT_INFO = "/productservice/product/getProductInfo";

    /** 获取频道分组详情  */
    String INF_GET_TV_GROUP_DETAIL = "/contentserver/live/getTvGroupDetail";


    /** 获取播放排行榜信息.  */
    String INF_GET_RANKING = "/contentserver/vod/getRanking";
    /** 获取赛事列表.  */
    String INF_GET_COMPETITION_LIST = "/contentserver/live/getCompetitionList";
    /** 获取比赛比分信息.  */
    String INF_GET_MATCH_SCORE = "/contentserver/live/getMatchScore";

    /** 白名单用户点赞、踩  */
    String INF_COMMENT_LIKE = "/comments/like";
    /** 白名单用户取消点赞、踩  */
    String INF_COMMENT_DELETE_LIKE = "/comments/deleteLike";
    /** 新增评论  */
    String INF_COMMENT_ADD_COMMENT = "/comments/addComment";
    /** 新增回复  */
    String INF_COMMENT_ADD_REPLY = "/comments/addReply";
    /** 删除评论  */
    String INF_COMMENT_DELETE_COMMENT = "/comments/deleteComment";
    /** 删除回复  */
    String INF_COMMENT_DELETE_REPLY = "/comments/deleteReply";
    /** 根据cursor获取评论列表  */
    String INF_COMMENT_GET_COMMENTS = "/comments/getComments";
    /** 根据commentId获取回复列表  */
    String INF_COMMENT_GET_REPLIES = "/comments/getReplies";
    /** 提交举报信息  */
    String INF_COMMENT_ADD_REPORT = "/comments/addReport";

    /** 关注  */
    String INF_UP_FOLLOW = "/behaviorservice/userFollow/follow";
    /** 获取消息通知  */
    String INF_UP_GET_NOTIFY = "/behaviorservice/userFollow/getNotify";
    /** 设置客户端通知状态  */
    String INF_UP_SET_NOTIFY = "/behaviorservice/userFollow/setNotify";
    // 网关接口
    String GW_GET_CATALOG_LIST = "/himovie/gwGetCatalogList";
    /**
     * The gateway constants use /himovie for the first set and /himovietv for the TV set below;
     * the last segments match between the two sets.
     */
    String GW_GET_PLAYRECORDS = "/himovie/gwGetPlayRecords";
    /**
     * Declared among the gateway paths but points at /contentserver/search, not a gateway root.
     */
    String INF_GET_SPEECH_TIPS = "/contentserver/search/getSpeechTips";
    /**
     * Also declared among the gateway paths, with a /contentserver/vod root.
     */
    String INF_GET_INTERESTINFO = "/contentserver/vod/getInterestInfo";
    /**
     * Gateway form of INF_GET_VOD_FAVORITES.
     */
    String GW_GET_VOD_FAVORITES = "/himovie/gwGetVodFavorites";
    /**
     * The name shortens the path: the last segment is gwTransSpVolumeId.
     */
    String GW_TRANS_SP = "/himovie/gwTransSpVolumeId";
    /**
     * Gateway form of the catalog info lookup; GW_TV_GET_CATALOG_INFO is the TV twin.
     */
    String GW_GET_CATALOG_INFO = "/himovie/gwGetCatalogInfo";
    /**
     * Has no /himovietv counterpart in the TV set.
     */
    String GW_GET_HOME_PAGE = "/himovie/gwGetHomePage";
    /* 网关TV服务接口定义 */
    String GW_TV_GET_CATALOG_LIST = "/himovietv/gwGetCatalogList";
    /**
     * TV-set twin of GW_GET_PLAYRECORDS, with camel-case PlayRecords in both path and name.
     */
    String GW_TV_GET_PLAY_RECORDS = "/himovietv/gwGetPlayRecords";
    /**
     * Present only in the /himovietv set.
     */
    String GW_TV_GET_ERROR_CODE_CONFIG = "/himovietv/gwGetErrorCodeConfig";
    /**
     * TV-set twin of GW_GET_VOD_FAVORITES.
     */
    String GW_TV_GET_VOD_FAVORITES = "/himovietv/gwGetVodFavorites";
    /**
     * TV-set twin of GW_TRANS_SP, with the same gwTransSpVolumeId ending.
     */
    String GW_TV_TRANS_SP = "/himovietv/gwTransSpVolumeId";
    /**
     * TV-set twin of GW_GET_CATALOG_INFO.
     */
    String GW_TV_GET_CATALOG_INFO = "/himovietv/gwGetCatalogInfo";
    /**
     * Although it follows the TV block, its root is /himovie, not /himovietv.
     */
    String GW_AGD_API_QUERY = "/himovie/gwAgdApiQuery";
    /** AGD API上报  */
    String INF_AGD_API_REPORT = "/agdapi/report";

    /** 添加直播弹幕  */
    String INF_ADD_LIVE_DANMU = "/livedanmus/addLiveDanmu";
    /** 弹幕点赞  */
    String INF_LIKE_DANMU = "/danmus/likeDanmu";
    /** 获取弹幕列表  */
    String INF_QUERY_DANMU_LIST = "/danmus/queryDanmuList";
    /** 添加弹幕  */
    String INF_ADD_DANMU = "/danmus/addDanmu";
    /** 举报直播弹幕  */
    String INF_REPORT_LIVE_DANMU = "/livedanmus/reportLiveDanmu";
    /** 弹幕举报入口  */
    String INF_REPORT_DANMU = "/danmus/reportDanmu";
    /** 添加用户事件  */
    String ADD_USER_EVENTS = "/behaviorservice/commonattr/addUserEvents";
    /** 删除用户额外属性json值  */
    String DELETE_COMMON_ATTRS = "/behaviorservice/commonattr/deleteCommonAttrs";

    /**
     * Like CONSENT_SERVICES, the value stops at a module root (/agreementservice/user) rather than
     * naming one action.
     */
    String TERMS_SERVICES = "/agreementservice/user";
    /***************************增值业务相关接口**********************************************/

    /**
     * 获取用户成长值.
     */
    String INF_GET_USER_VIP_LEVEL = "/vipLevel/getUserVipLevel";

    /**
     * 获取用户任务完成情况接口 .
     */
    String INF_GET_USER_TASKS = "/taskBox/getUserTasks";

    /**
     * 根据条目id获取条目信息
     */
    String INF_GET_VOD_BRIEF_LIST = "/contentserver/vod/getVodBriefList";

    /** 升级服务查询配置信息 */
    String UPDATE_CONFIG_INFOS = "/sysserver/getUpdateConfigInfos";
    /** 查询SP用户信息  */
    String GET_SP_USER_INFO = "/behaviorservice/spUser/getSpUserInfo";
    /**
     * 检查停服状态.
     */
    String INF_CHECK_STOP_SERVICE = "/userservice/user/checkStopService";
    /**
     * 设置个性化推荐开关.
     */
    String INF_SET_PERSONAL_REC_SWITCH = "/userservice/user/setPersonalRecSwitch";
    /**
     * 获取CMCC流量签名.
     */
    String GET_SIGN_FOR_CMCC_TRAFFIC = "/behaviorservice/getSignForCMCCTraffic";

    /** 查询UP主信息.  */
    String GET_UP_USER_PROFILE = "/userservice/user/getUpUserProfile";

    /** 获取AB策略信息.  */
    String GET_AB_STRATEGY_TEST_INFO = "/contentserver/vod/getABStrategy";
    /** 获取预约信息.  */
    String GET_APPOINTMENT = "/contentserver/vod/getAppointment";
    /** 获取比赛实时数据.  */
    String GET_PP_MATCH_DATA = "/communityserver/match/getRealTimeData";
    /** 获取视频房间样式.  */
    String GET_VIDEO_ROOM_STYLE = "/communityserver/hago/getVideoRoomStyle";
    /** 获取微博话题帖子.  */
    String INF_GET_WEIBO_TOPIC_POST = "/communityserver/weibo/getWeiboTopicPost";
    /** 获取微博话题广场.  */
    String INF_GET_WEIBO_TOPIC_SQUARE = "/communityserver/weibo/getWeiboTopicSquare";
}
