/*
 * Stand-in for the HMS routing SDK's GrsApi (com.huawei.hms.framework.network.grs), which asks
 * the maker's routing server for the addresses of a service in the user's country. No such server
 * can be reached here, so every query fails with ERROR_NO_SERVER.
 */

package com.huawei.hms.framework.network.grs;

import android.content.Context;

/**
 * Server addresses of the maker's services.
 */
public class GrsApi {
    /**
     * The error given when no routing server answers.
     */
    public static final int ERROR_NO_SERVER = -1;

    public static int grsSdkInit(Context context, GrsBaseInfo baseInfo) {
        return context == null || baseInfo == null ? ERROR_NO_SERVER : 0;
    }

    public static void ayncGetGrsUrls(String serviceName, IQueryUrlsCallBack callBack) {
        if (callBack != null) {
            callBack.onCallBackFail(ERROR_NO_SERVER);
        }
    }
}
