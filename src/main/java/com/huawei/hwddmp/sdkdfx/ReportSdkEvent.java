/*
 * Builds and sends a HiEventEx report: callers set the event type, service name and error code
 * through the setters, then call report, which hands this object to HiViewEx as a Reportable.
 * toHiEvent turns the set fields into a HiEventEx whose id is the type's DFX code, adding the
 * service name and error code only for the service-running-failed type.
 */
package com.huawei.hwddmp.sdkdfx;

import com.huawei.android.app.HiEventEx;
import com.huawei.android.app.HiViewEx;

public class ReportSdkEvent implements HiViewEx.Reportable {
    private final static String TAG = "ReportSdkEvent";

    private ReportType type;

    private String serviceName;

    private int errorType;

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setReportEventType(ReportType type) {
        this.type = type;
    }

    public void setErrorType(int type) {
        this.errorType = type;
    }


    public ReportSdkEvent() {
    }

    public void report() {
        HiViewEx.report(this);
    }

    @Override
    public HiEventEx toHiEvent() {
        // setReportEventType must be called before reporting, since the event id comes from the
        // type.
        HiEventEx eventEx = new HiEventEx(type.getDfxCode());

        switch (type) {
            case DISTRIBUTED_NET_SERVICE_RUNNING_FAILED:
                eventEx.putString(ReportItemKey.SERVICE_NAME.getKey(), serviceName);
                // errorType is 0 unless setErrorType ran, and 0 matches none of the
                // DistributedNetServiceRunningFailed codes.
                eventEx.putInt(ReportItemKey.ERROR_TYPE.getKey(), errorType);
                break;

            default:
                break;
        }

        return eventEx;
    }

    public enum ReportType {
        DISTRIBUTED_NET_SERVICE_RUNNING_FAILED(950000300);

        private ReportType(int dfxCode) {
            this.dfxCode = dfxCode;
        }

        public int getDfxCode() {
            return dfxCode;
        }

        private int dfxCode;
    }

    /**
     * Error kinds for the running-failed event; getErrorCode yields the int (1 to 6) that
     * setErrorType takes, while the description stays out of the event.
     */
    public enum DistributedNetServiceRunningFailed {
        START_TIME_OUT("start time out", 1),
        SERVICE_NOT_EXIST("device monitor service does not exist", 2),
        NO_MEMORY("no memory", 3),
        CAN_NOT_BOOT("device monitor service can not boot", 4),
        CRASH("device monitor service crash", 5),
        BE_KILLED("device monitor service be killed", 6);

        private int errorType;

        private String errorDescription;

        DistributedNetServiceRunningFailed(String errorDescription, int errorType) {
            this.errorDescription = errorDescription;
            this.errorType = errorType;
        }

        public String getErrorDescription() {
            return this.errorDescription;
        }

        public int getErrorCode() {
            return this.errorType;
        }

    }

    private enum ReportItemKey {
        ERROR_TYPE("ERROR_TYPE"),
        SERVICE_NAME("SERVICE_NAME");

        public String getKey() {
            return key;
        }

        private String key;

        ReportItemKey(String key) {
            this.key = key;
        }
    }
}
