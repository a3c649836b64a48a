/*
 * Stand-in for the older network kit's request (com.huawei.hms.framework.network.restclient
 * .Request).
 */

package com.huawei.hms.framework.network.restclient;

import com.huawei.hms.framework.network.restclient.hianalytics.RequestFinishedInfo;
import com.huawei.hms.framework.network.restclient.hwhttp.RequestExtraInfo;

/**
 * A sent request and its metrics.
 */
public class Request {
    private final String url;

    private volatile RequestFinishedInfo finishedInfo;

    Request(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    void finish(RequestFinishedInfo info) {
        finishedInfo = info;
    }

    public RequestFinishedInfo getRequestFinishedInfo() {
        return finishedInfo;
    }

    public RequestExtraInfo getRequestExtraInfo() {
        return new RequestExtraInfo(finishedInfo);
    }
}
