/*
 * Stand-in for the HMS routing SDK's IQueryUrlsCallBack (com.huawei.hms.framework.network.grs):
 * the answer of a routing query.
 */

package com.huawei.hms.framework.network.grs;

import java.util.Map;

/**
 * Server addresses of a service, or the error of the query.
 */
public interface IQueryUrlsCallBack {
    void onCallBackSuccess(Map<String, String> urlMap);

    void onCallBackFail(int errorCode);
}
