/*
 * Names each remote operation the client can call and binds it to a fixed relative path that
 * starts with a slash. Every constant passes its path literal to the single constructor, which
 * stores it in a final field. getUri returns that same string, so a constant's path cannot change
 * after class initialization. Callers pick an operation by constant and read its path; nothing
 * here adds a host, a version prefix or a query string.
 */
package com.huawei.hvi.ability.component.http.accessor.constants;

/**
 * 接口相对路径
 */
public enum InterfaceEnum {
    /**
     * The first path segment, such as poservice, productservice or rightservice, is part of each
     * stored literal. Moving an operation to another service therefore means editing only its
     * literal here.
     */
    GET_USER_CONTRACTS("/poservice/getUserContracts"),
    VIP_PRODUCTUS_GET("/productservice/product/getVipProducts"),
    GET_PRODUCT_INFO("/productservice/product/getProductInfo"),
    GET_USER_T_VOD_RIGHT("/rightservice/userRights/getUserTvodRight"),
    GET_USER_T_VODS("/rightservice/userRights/getUserTvods"),
    GET_USER_S_VOD_RIGHTS("/rightservice/userRights/getUserSvodRights"),
    GET_COLUMNS("/productservice/product/getColumns"),
    GET_USER_VOUCHERS("/voucherWallet/getUserVouchers"),
    GET_USER_PAY_VOUCHERS("/voucherWallet/getUserPayVouchers"),
    ADD_FEEDBACK("/feedback/addFeedBack"),
    UPLOAD_FILE("/feedback/uploadFileReq"),
    UPLOAD_FILE_RESULT("/feedback/uploadFileResult"),
    ACTIVATE_VOUCHER("/poservice/activateVoucher"),
    /**
     * Some paths end in .do, as here and in QUERY_ORDER_CLOUD, ORDER_LIST_QUERY, HCION_PAY and
     * GET_CARD_LIST. The suffix is part of the literal and getUri returns it unchanged.
     */
    ORDER_ADD("/poservice/addorder.do"),
    ORDER_CONFIRM("/poservice/confirmOrder"),
    QUERY_ORDER_CLOUD("/poservice/queryorder.do"),
    ORDER_LIST_QUERY("/poservice/queryorderlist.do"),
    GET_BE_INFO("/sysserver/getBeInfo"),
    GET_TVOD_PRODUCTS("/productservice/product/getTvodProducts"),
    /**
     * Case is kept exactly as written: this path uses upper-case segments while most use lower
     * camel case. Nothing here normalizes case, and String.equals on the returned path is
     * case-sensitive.
     */
    QUERY_PRODUCE_ZONE("/EPG/JSON/QueryProduceZone"),
    ADD_COLLECTION("/behaviorservice/collect/addCollection"),
    CANCEL_COLLECTION("/behaviorservice/collect/cancelCollection"),
    GET_COLLECTIONS("/behaviorservice/collect/getCollections"),
    SET_COMMON_ATTRS("/behaviorservice/commonattr/setCommonAttrs"),
    SET_CONTROL_LEVEL("/userservice/user/setControlLevel"),
    GET_CONTROL_LEVEL("/userservice/user/getControlLevel"),
    PIN_CODE_AUTH("/userservice/user/pinCodeAuth"),
    PLAY_RECORD("/EPG/JSON/PlayRecord"),
    PLAY_VOD("/playserver/vod/playVOD"),
    HCION_PAY("/poservice/hcoinpay.do"),
    /**
     * The dot in rest.root is an ordinary path character; this enum neither splits nor interprets
     * the segment.
     */
    SNS_GET_CAMPLIST("/rest.root/campaign/getCampList"),
    SNS_GET_AT("/rest.root/campaign/getAT"),
    GET_TASK_CAMP("/taskcamp/getCampaigns"),
    QUERY_CAMP("/taskcamp/getCampaign"),
    H5_AUTH("/taskcamp/h5Auth"),
    GET_CAMP_TICKET("/taskcamp/getUserCampTickets"),
    GET_CAMP_RECORDS("/taskcamp/getCampRecords"),
    GET_ARGS("/rest.root/campaign/getArgs"),
    AUTH_DOWNLOAD("/VSP/V3/DownloadVOD"),
    DOWNLOAD_AUTH("/playserver/vod/downloadVOD"),
    SIGN_PROTOCOL("/userservice/user/addSignRecord"),
    UN_SIGN_CONTRACT("/poservice/unSignContract"),
    GET_CATALOG_LIST("/contentserver/vod/getCatalogList"),
    CLOUD_GET_VOD_DETAIL("/contentserver/vod/getVodDetail"),
    GET_VOD_BRIEF_LIST("/contentserver/vod/getVodBriefList"),
    CLOUD_GET_DETAIL_COLUMNS("/contentserver/vod/getDetailColumns"),
    QUERY_CLASS_ROOM_BY_DAY("/behaviorservice/classroom/queryByDay"),
    QUERY_CLASS_ROOM_BY_MONTH("/behaviorservice/classroom/queryByMonth"),
    QUERY_STUDY_RECORD_BY_ROOM_ID("/behaviorservice/studyRecord/queryByClassroomId"),
    GET_CATALOG_INFO("/contentserver/vod/getCatalogInfo"),
    GET_ALBUM("/contentserver/vod/getAlbum"),
    GET_ALBUM_CONTENT("/contentserver/vod/getAlbumContent"),
    TRANS_VOD_ID("/contentserver/vod/transVodId"),
    GET_ARTIST_INFO("/contentserver/vod/getArtistInfo"),
    GET_SEARCH_CARD_VOD_LIST("/contentserver/search/getSearchCardVodList"),
    GET_SEARCH_MV_VOD_LIST("/contentserver/vod/getMvList"),
    GET_CARD_LIST("/ccrecommend/ccrservice/getExtCon.do"),
    GET_COLUMN_VOD_LIST("/contentserver/vod/getColumnVodList"),
    QUERY_RECMSUBJECT("/contentserver/vod/queryRecmSubject"),
    QUERY_RECMCONTENT("/contentserver/vod/queryRecmContent"),
    QUERY_RECM_CONTENT_ADVERT("/contentserver/vod/queryRecmContentAdvert"),
    GET_RANKING("/contentserver/vod/getRanking"),
    GET_REPORT_REASON("/contentserver/vod/getReportReason"),
    REPORT_CONTENT("/contentserver/vod/reportContent"),
    UN_INTERESTED("/contentserver/vod/uninterested"),
    GET_SPINFO("/contentserver/vod/getSpInfo"),
    GET_HOTKEYS("/contentserver/search/getHotKeys"),
    GET_RELEVANCE("/contentserver/search/getRelevance"),
    GET_SEARCH("/contentserver/search/search"),
    GET_SEARCH2("/contentserver/search/search2"),
    GET_SPEECH_TIPS("/contentserver/search/getSpeechTips"),
    GET_SEARCH_PAGE_FILTERS("/contentserver/search/getSearchPageFilters"),
    GET_FILTER_CONDITION("/contentserver/vod/getSearchFilters"),
    GET_FILTERED_CONTENT("/contentserver/search/conditionSearch"),
    ADD_PLAYRECORD("/behaviorservice/record/addPlayRecord"),
    DEL_PLAYRECORD("/behaviorservice/record/delPlayRecord"),
    GET_TABBRIEF("/contentserver/vod/getTabList"),
    /**
     * GW_ constants mostly come in pairs whose paths differ only in the first segment. For
     * example, GW_GET_CATALOG_INFO and GW_TV_GET_CATALOG_INFO both end in /gwGetCatalogInfo, so
     * the constant chosen decides which first segment getUri returns. GW_TV_GET_ERROR_CODE_CONFIG,
     * GW_GET_HOME_PAGE and GW_AGD_API_QUERY have no counterpart.
     */
    GW_GET_CATALOG_INFO("/himovie/gwGetCatalogInfo"),
    GW_TV_GET_CATALOG_INFO("/himovietv/gwGetCatalogInfo"),
    GW_GET_CATALOG_LIST("/himovie/gwGetCatalogList"),
    GW_TV_GET_CATALOG_LIST("/himovietv/gwGetCatalogList"),
    GW_TV_GET_ERROR_CODE_CONFIG("/himovietv/gwGetErrorCodeConfig"),
    GW_GET_HOME_PAGE("/himovie/gwGetHomePage"),
    GW_TRANS_SP("/himovie/gwTransSpVolumeId"),
    GW_TV_TRANS_SP("/himovietv/gwTransSpVolumeId"),
    GW_AGD_API_QUERY("/himovie/gwAgdApiQuery"),
    GET_PLAYRECORD_LIST("/behaviorservice/record/getPlayRecords"),
    GET_SHORT_SHARE_URL("/rest.root/share/shortUrl"),
    GET_SECOND_SHARE_URL("/rest.root/share/getOriginalUrl"),
    CHECK_STOP_SERVICE("/userservice/user/checkStopService"), // 查询是否停止服务
    CHECK_LOGOFF_SERVICE("/logoff/check"), // 查询用户注销状态
    EXECUTE_LOGOFF_SERVICE("/logoff/execute"), // 执行用户注销
    GET_ADVERT("/contentserver/vod/getAdvert"),
    GET_VIDEO_RATING_EVENT("/contentserver/vod/getVideoRating"),
    GET_LIVE_CHANNE_DETAIL("/contentserver/live/getLiveChannelDetail"),
    GET_CHANNEL_BRIEF_LIST("/contentserver/live/getChannelBriefList"),
    GET_PLAYING_CHANNEL("/contentserver/live/getPlayingChannel"),
    GET_LIVE_CHANNE_PLAY_URL("/playserver/live/playLiveChannel"),
    ADD_USER_EVENTS("/behaviorservice/commonattr/addUserEvents"),
    /**
     * This path and CONSENT_SERVICES stop at a resource segment rather than an operation name.
     * Both are stored as-is, with no trailing slash.
     */
    TERMS_SERVICES("/agreementservice/user"),
    CONSENT_SERVICES("/consentservice/user/api"),
    REPORT_PLAY_EVENT("/cloudservice/record/addPlayEvent"),
    GET_BALANCE("/points/getBalance"),
    GET_POINT_RECORDS("/points/pointRecords/getPointRecords"),
    GET_USER_TASKS("/taskBox/getUserTasks"),
    /**
     * BATCH_OBTAIN_RIGHTS extends this path by one segment. Both are complete literals; neither is
     * built from the other, so changing one does not change the other.
     */
    GET_COMPLETE_TASK("/taskBox/userTasks"),
    BATCH_OBTAIN_RIGHTS("/taskBox/userTasks/batchObtainRights"),
    GET_LIVE_PLAYBILL_LIST("/contentserver/live/getPlayBillList"),
    GET_USER_ADDRESS("/rest.root/campaign/getUserAddress"),
    SET_USER_ADDRESS("/rest.root/campaign/setUserAddress"),
    CLEAR_USER_ADDRESS("/rest.root/campaign/clearUserAddress"),
    /**
     * COMMENTS_ADD_COMMENT and COMMENT_ADD_COMMENT hold the same path, as do COMMENTS_ADD_REPORT
     * and COMMENT_ADD_REPORT, and COMMENTS_GET_COMMENTS and COMMENT_GET_COMMENTS. They remain
     * distinct constants that == and equals tell apart, yet getUri returns equal strings for each
     * pair, so a path alone does not identify one constant.
     */
    COMMENTS_ADD_COMMENT("/comments/addComment"),
    GET_UPLOAD_INFO("/comments/getUploadInfo"),
    COMMENTS_ADD_REPORT("/comments/addReport"),
    COMMENTS_GET_COMMENTS("/comments/getComments"),
    USER_AUTHENTICATE("/userservice/user/authenticate"),
    GENERATE_AUTH_CODE("/userservice/user/generateAuthCode"),
    GET_COMMON_ATTRS("/behaviorservice/commonattr/getCommonAttrs"),
    GET_APPLY_CAST_INFO("/playserver/vod/applyCastInfo"),
    GET_VOLUME("/contentserver/vod/getVolume"),
    LOGIN_AUTH_BY_EXT_USER("/userservice/user/loginAuthByExtUser"),
    GET_USER_INFO("/userservice/user/getUserInfo"),
    GENERATE_VERIFY_CODE("/userservice/user/generateVerifyCode"),
    UP_FOLLOW("/behaviorservice/userFollow/follow"),
    UP_SET_NOTIFY("/behaviorservice/userFollow/setNotify"),
    UP_GET_NOTIFY("/behaviorservice/userFollow/getNotify"),
    GET_AB_STRATEGY("/contentserver/vod/getABStrategy"),
    SET_PERSONAL_REC_SWITCH("/userservice/user/setPersonalRecSwitch"),
    TRANS_COVER_ID("/contentserver/vod/transCoverId"),
    GET_SUB_SVOD("/contentserver/vod/getSubSvod"),
    GET_SUB_UPLOADER("/contentserver/vod/getSubUploader"),
    GET_INTERESTINFO("/contentserver/vod/getInterestInfo"),
    SNS_GET_CAMP_INFO("/rest.root/campaign/getCampInfo"),
    SNS_AGREE_JOIN_CAMP("/rest.root/campaign/agreeJoinCamp"),
    /**
     * Start of the COMMENT_ group, which adds delete, reply and like operations under /comments.
     * Three of its paths repeat ones already held by the COMMENTS_ constants above.
     */
    COMMENT_ADD_COMMENT("/comments/addComment"),
    COMMENT_GET_COMMENTS("/comments/getComments"),
    COMMENT_DELETE_COMMENT("/comments/deleteComment"),
    COMMENT_ADD_REPLY("/comments/addReply"),
    COMMENT_GET_REPLIES("/comments/getReplies"),
    COMMENT_DELETE_REPLY("/comments/deleteReply"),
    COMMENT_ADD_REPORT("/comments/addReport"),
    COMMENT_LIKE("/comments/like"),
    COMMENT_DELETE_LIKE("/comments/deleteLike"),
    DELETE_UNREAD("/contentserver/vod/deleteUnread"),
    GET_RECOMMEND_KEYS("/contentserver/search/getRecommendKeys"),
    UNBIND_SP_USER("/userservice/user/unBindSpUser"),
    GET_USER_BIND_RECORDS("/userservice/user/getUserBindRecords"),
    GET_MATCH_SCORE("/contentserver/live/getMatchScore"),
    GET_COMPETITION_LIST("/contentserver/live/getCompetitionList"),
    GET_LIVE_CHANNEL_LIST("/contentserver/live/getLiveChannelList"),
    QUERY_DANMU_LIST("/danmus/queryDanmuList"), // 点播弹幕查询
    ADD_DANMU("/danmus/addDanmu"), // 点播弹幕添加
    ADD_LIVE_DANMU("/livedanmus/addLiveDanmu"), // 直播弹幕添加
    LIKE_DANMU("/danmus/likeDanmu"), // 点播弹幕点赞
    REPORT_DANMU("/danmus/reportDanmu"), // 点播弹幕举报
    REPORT_LIVE_DANMU("/livedanmus/reportLiveDanmu"), // 直播弹幕举报
    GET_APPOINTMENT("/contentserver/vod/getAppointment"),    // 预约
    EXCHANGE_BY_CODE("/poservice/exchangeByCode"),    // 兑换
    GET_PRODUCTS_BY_VOUCHER("/productservice/product/getProductsByVoucher"),
    DEVICE_SIGN_IN("/userservice/device/deviceSignIn"),
    DELETE_COMMON_ATTRS("/behaviorservice/commonattr/deleteCommonAttrs"),
    GET_OFFLINE_VOD("/contentserver/vod/getOfflineVod"),
    ADD_SP_RECORD("/behaviorservice/spRecord/sync"),
    GET_TVSP("/contentserver/vod/getTvSp"),
    ADD_STUDENT("/userservice/students/addStudent"),
    MODIFY_STUDENT("/userservice/students/modifyStudent"),
    DELETE_STUDENT("/userservice/students/deleteStudent"),
    GET_STUDENTS("/userservice/students/getStudents"),
    ADD_QR_ORDER("/poservice/addQROrder"),
    QUERY_QR_ORDER("/poservice/queryQROrder"),
    GET_GUEST_SP_AT("/userservice/user/getGuestSpAt"),
    PLAYBACK_HEART_BEAT("/playserver/heartbeat/playbackHeartbeat"),
    FACE_IMG_RECOG("/contentserver/vod/faceImgRecog"),
    GET_COURSE_GRADE_INFO("/contentserver/vod/getCourseGradeInfo"),
    GET_TV_GROUP_INFO("/contentserver/live/getTvGroupInfo"),
    GET_TV_GROUP_DETAIL("/contentserver/live/getTvGroupDetail"),
    ADD_EXT_ORDER("/poservice/addExtOrder"),
    GET_CONFIG_INFO("/sysserver/getConfigInfo"),
    GET_PLAYBILL("/contentserver/live/getPlayBill"),
    TRANS_SP_VOLUME_ID("/contentserver/vod/transSpVolumeId"),
    ADD_TV_FAVORITE("/behaviorservice/tvfavorite/addTvFavorites"),
    CANCEL_TV_FAVORITE("/behaviorservice/tvfavorite/deleteTvFavorites"),
    GET_VOUCHER_VOD_LIST("/contentserver/vod/getVoucherVodList"),
    /**
     * Same path as GET_TV_FAVORITES below; either constant yields an equal URI string.
     */
    QUERY_TV_FAVORITE("/contentserver/live/getTvFavorites"),
    GET_USER_TV_RANKING("/contentserver/live/getUserTvRanking"),
    GET_TV_FAVORITES("/contentserver/live/getTvFavorites"),
    ADD_VIDEOMALL_COLLECTS("/behaviorservice/videomallCollect/addVideomallCollects"),
    DEL_VIDEOMALL_COLLECTS("/behaviorservice/videomallCollect/delVideomallCollects"),
    ADD_VIDEOMALL_PLAY_RECORDS("/behaviorservice/videomallRecord/addVideomallPlayRecords"),
    DEL_VIDEOMALL_PLAY_RECORDS("/behaviorservice/videomallRecord/delVideomallPlayRecords"),
    GET_COMM_ENTRANCE("/contentserver/vod/getCommEntrance"),
    GET_VOD_FAVORITES("/contentserver/vod/getVodFavorites"),
    GET_PLAY_RECORDS("/contentserver/vod/getPlayRecords"),
    CANCEL_ORDER("/poservice/cancelOrder"),
    GET_HOT_RANK("/contentserver/vod/getHotRank"),
    GET_HOT_DETAIL("/contentserver/vod/getHotDetail"),
    INTERESTED("/contentserver/vod/interested"),
    GET_WEIBO_TOPIC_POST("/communityserver/weibo/getWeiboTopicPost"),
    GET_WEIBO_TOPIC_SQUARE("/communityserver/weibo/getWeiboTopicSquare"),
    GET_POINTS("/userpoint/getPoints"),
    GW_GET_PLAY_RECORDS("/himovie/gwGetPlayRecords"),
    GW_TV_GET_PLAY_RECORDS("/himovietv/gwGetPlayRecords"),
    GW_GET_VOD_FAVORITES("/himovie/gwGetVodFavorites"),
    GW_TV_GET_VOD_FAVORITES("/himovietv/gwGetVodFavorites"),
    GET_CAMP_TICKET_POLICYS("/taskcamp/getCampTicketPolicys"),
    ADD_USER_TASK_RESULT("/taskcamp/addUserTaskResult"),
    JOIN_CAMPAIGN("/taskcamp/joinCampaign"),
    GET_ORIGINAL_URL("/taskcamp/getOriginalUrl"),
    GET_COURSE_REGIONS("/contentserver/vod/getCourseRegions"),
    /**
     * This getCampaign operation sits under /redpkg, while QUERY_CAMP uses /taskcamp/getCampaign.
     * Likewise, RED_PKG_ADD_USER_TASK_RESULT and ADD_USER_TASK_RESULT differ only in that first
     * segment, so the two families cannot be swapped.
     */
    GET_CAMP_DETAIL("/redpkg/getCampaign"),
    GET_CAMP_DETAIL_BY_COLUMN_ID("/taskcamp/getCampaignByColumnId"),
    GET_USER_AWARDS("/redpkg/batchJoinCampaign"),
    GET_USER_CAMP_RECORDS("/redpkg/getUserCampRecords"),
    SET_USER_AWARD_FEED_BACK("/taskcamp/setUserAwardFeedback"),
    RED_PKG_ADD_USER_TASK_RESULT("/redpkg/addUserTaskResult"),
    QUERY_GRADE("/userservice/user/queryGrade"),
    UPDATE_GRADE("/userservice/user/updateGrade"),
    UPDATE_CONFIG_INFOS("/sysserver/getUpdateConfigInfos"),
    MATCH_USER_GROUP("/contentserver/vod/matchUserGroup"),
    GET_UP_USER_PROFILE("/userservice/user/getUpUserProfile"),
    GET_VIP_PRIVILEGE("/vipcamp/getVipPrivileges"),
    GET_USER_VIP_PRIVILEGES("/vipcamp/getUserVipPrivileges"),
    GET_PP_MATCH_DATA("/communityserver/match/getRealTimeData"),
    GET_SIGN_FOR_CMCC_TRAFFIC("/behaviorservice/getSignForCMCCTraffic"), // 查询用户流量定向signForCmcc信息
    REPORT_SP_MEMBER("/rightservice/userRights/reportSpMember"),
    GET_USER_CONTINUE_FEES("/poservice/getUserContinueFees"),
    @Deprecated GET_TAGSINFO("/contentserver/vod/getTagsInfo"),
    GET_MOS_TOPIC_INFO("/contentserver/vod/getMosTopicInfo"),
    GET_PRICE_BY_ITEMS("/productservice/product/getPriceByItems"), //    查询多个订购项目的价格
    /**
     * 按positionName加入活动
     */
    GET_CAMP_BY_POSITION_NAME("/taskcamp/joinCampByPositionName"),
    GET_USER_VIP_LEVEL("/vipLevel/getUserVipLevel"),
    /**
     * This path starts at /product, without the productservice segment that GET_PRODUCT_INFO and
     * the other product paths carry.
     */
    GET_PRIVILEGE_PRODUCTS("/product/getPrivilegeProducts"),
    SET_CLASSROOM_MODE("/userservice/user/setClassroomMode"),
    GET_OPENING_CLASSROOM("/behaviorservice/classroom/getOpeningClassroom"),
    GET_CLASSROOM_MODE("/userservice/user/getClassroomMode"),
    CLASSROOM_MGT("/behaviorservice/classroom/mgt"),
    CLASSROOM_PIN_CODE_AUTH("/userservice/user/classroomPinCodeAuth"),
    GET_USER_AWARDS_CAMP("/taskcamp/getUserAwards"),
    GET_VIDEO_ROOM_STYLE("/communityserver/hago/getVideoRoomStyle"),    // 获取HAGO视频房间样式
    GET_SP_USER_INFO("/behaviorservice/spUser/getSpUserInfo"),
    CHECK_USER_IDENTITY("/userservice/user/checkUserIdentity"),
    BATCH_PLAY_LIVE_CHANNEL("/playserver/live/batchPlayLiveChannel"),
    INF_AGD_API_REPORT("/agdapi/report"),
    /**
     * As the last constant it has no trailing comma; the semicolon on the next line ends the
     * constant list and is required because a field and a constructor follow. Adding a constant
     * after this one needs a comma here. values() and ordinal() follow declaration order, so
     * inserting a constant earlier shifts the ordinal of every later one.
     */
    INF_GET_RECOM_PRODUCT_RESULT("/productservice/product/getRecomVipProduct")
    ;

    /**
     * Set once per constant during class initialization and never reassigned. Every constant
     * passes a non-null literal, so this field is never null.
     */
    private final String uri;

    /**
     * Enum constructors are implicitly private, so the constant list above is the only place paths
     * enter. The argument is stored without checks or trimming.
     */
    InterfaceEnum(String uri) {
        this.uri = uri;
    }

    /**
     * Returns the stored literal itself, the same String instance on each call, with no base path
     * or host joined on.
     */
    public String getUri() {
        return uri;
    }
}
