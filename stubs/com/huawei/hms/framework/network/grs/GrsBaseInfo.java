/*
 * Stand-in for the HMS routing SDK's GrsBaseInfo (com.huawei.hms.framework.network.grs): the app
 * and country a routing query is made for.
 */

package com.huawei.hms.framework.network.grs;

/**
 * App name and country of a routing query (kept for the routing server, which is absent here).
 */
public class GrsBaseInfo {
    private String mAppName;
    private String mRegCountry;

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public void setRegCountry(String regCountry) {
        mRegCountry = regCountry;
    }
}
