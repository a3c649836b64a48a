/*
 * Groups string keys and integer codes for power-control policy data in nested interfaces. Their
 * fields are implicitly public, static and final, so callers write ControlKey.NET_TYPE or
 * ControlType.EXPEND.
 */
package com.huawei.android.hicloud.album.service.constants;

public class PowerControlConstants {

    public interface ControlKey {
        public static final String AVAILABLE_POWER = "availablePower";
        public static final String AVAILABLE_TIME = "availableTime";
        public static final String CONTROL_TYPE = "controlType";
        public static final String DISCOUNT_MOBILE = "discountMobile";
        public static final String DISCOUNT_WIFI = "discountWifi";
        public static final String LAST_UPDATE_TIME = "lastUpdateTime";
        public static final String NEED_CONTROL = "needControl";
        public static final String NET_TYPE = "netType";
        public static final String NORMALIZED_USAGE = "normalizedUsage";
        public static final String POLICY_TYPE = "policyType";
        public static final String REAL_USAGE = "realUsage";
        public static final String START_TIME = "startTime";
    }

    /**
     * Codes run from 0 to 2 with EXPEND as 0, which is also the default value of an unset int
     * field.
     */
    public interface ControlType {
        public static final int DATA_FLOW_CONTROL = 1;
        public static final int DURATION_CONTROL = 2;
        public static final int EXPEND = 0;
    }
}
