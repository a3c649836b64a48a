/*
 * Stand-in for the older network kit's extra request info
 * (com.huawei.hms.framework.network.restclient.hwhttp.RequestExtraInfo).
 */

package com.huawei.hms.framework.network.restclient.hwhttp;

import com.huawei.hms.framework.network.restclient.hianalytics.RequestFinishedInfo;

/**
 * Holds the metrics of a finished request.
 */
public class RequestExtraInfo {
    private final RequestFinishedInfo finishedInfo;

    public RequestExtraInfo(RequestFinishedInfo finishedInfo) {
        this.finishedInfo = finishedInfo;
    }

    public RequestFinishedInfo getRequestFinishedInfo() {
        return finishedInfo;
    }
}
