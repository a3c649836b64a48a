/*
 * Stand-in for the older network kit's global client
 * (com.huawei.hms.framework.network.restclient.hwhttp.HttpClientGlobalInstance).
 */

package com.huawei.hms.framework.network.restclient.hwhttp;

import android.content.Context;

/**
 * The context and analytics tag shared by all calls.
 */
public final class HttpClientGlobalInstance {
    private static final HttpClientGlobalInstance INSTANCE = new HttpClientGlobalInstance();

    private volatile Context context;

    private volatile String haTag = "";

    private HttpClientGlobalInstance() {
    }

    public static HttpClientGlobalInstance getInstance() {
        return INSTANCE;
    }

    public void init(Context appContext) {
        context = appContext;
    }

    public Context getContext() {
        return context;
    }

    public void setHaTag(String tag) {
        haTag = tag;
    }

    public String getHaTag() {
        return haTag;
    }
}
