/*
 * String constants naming a sync request and a power usage report.
 */
package com.huawei.gallery.photoshare.powercontroll;

public class PowerControlConst {
    public static final String REQUEST_SYNC = "request_sync";
    public static final String REPORT_POWER_USAGE = "report_power_usage";
}
