/*
 * Formats analytics events about distributed sharing and posts them to a dedicated background
 * thread for ReportToBigDataUtils. Static methods and per-event enums build a braced key:value
 * message and hand it, with a numeric event id, to doReport, which logs it and queues it. Device
 * types from DistributeSharePolicy pass through DEVICE_TYPE_MAP before formatting. Each enum
 * constant carries the code it reports, such as a source, stage or status.
 */
package com.huawei.gallery.distributeshare.utils;

import android.os.Handler;
import android.os.HandlerThread;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.huawei.gallery.distributeshare.device.DistributedDeviceFactory;
import com.huawei.gallery.feature.distributeshare.DistributeSharePolicy;
import com.huawei.gallery.util.commonutils.ListUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class ReporterUtils {
    private static final int DEVICE_TYPE_PHONE = 1;
    private static final int DEVICE_TYPE_PAD = 2;
    private static final int DEVICE_TYPE_TV = 3;
    private static final int DEVICE_TYPE_OTHERS = 4;

    /**
     * Maps the feature's device-type values to reported codes: 0 becomes phone (1), 1 pad (2), 2
     * TV (3) and -1 others (4). A type missing from the map yields null, which is printed as the
     * text null.
     */
    private static final Map<Integer, Integer> DEVICE_TYPE_MAP = new HashMap<>(0);

    static {
        DEVICE_TYPE_MAP.put(0, DEVICE_TYPE_PHONE);
        DEVICE_TYPE_MAP.put(1, DEVICE_TYPE_PAD);
        DEVICE_TYPE_MAP.put(2, DEVICE_TYPE_TV);
        DEVICE_TYPE_MAP.put(-1, DEVICE_TYPE_OTHERS);
    }

    private ReporterUtils() {}

    private static Handler sReportHandler;

    static {
        // Started once when the class loads, so all reports run in posting order on this single
        // thread, away from the caller.
        HandlerThread handlerThread = new HandlerThread("big-data-report-thread");
        handlerThread.start();
        sReportHandler = new Handler(handlerThread.getLooper());
    }

    public static void reportDeviceCount(int deviceCount) {
        String eventMessage =
                String.format(Locale.ENGLISH, "{Device:%d}", deviceCount);
        // Example: a count of 3 sends {Device:3} under event 552.
        doReport(552, eventMessage);
    }

    public static void reportMediaInfo(int albumCount, int photoCount) {
        String eventMessage =
                String.format(Locale.ENGLISH, "{Album:%d,Photos:%d}", albumCount, photoCount);
        doReport(553, eventMessage);
    }

    public static void reportPhotoCount(int photoCount) {
        String eventMessage =
                String.format(Locale.ENGLISH, "{Photos:%d}", photoCount);
        doReport(554, eventMessage);
    }

    /**
     * Each id is looked up separately; a phone and a pad give {device_type1:1,device_type2:2}.
     */
    public static void reportClickConnect(String physicalId1, String physicalId2) {
        int type1 = DistributeSharePolicy.getDistributeShareFeatureInstance().getDeviceType(physicalId1);
        int type2 = DistributeSharePolicy.getDistributeShareFeatureInstance().getDeviceType(physicalId2);
        String eventMessage =
                String.format(Locale.ENGLISH, "{device_type1:%d,device_type2:%d}",
                DEVICE_TYPE_MAP.get(type1), DEVICE_TYPE_MAP.get(type2));
        doReport(565, eventMessage);
    }

    public static void reportDisconnect(String physicalId) {
        int type = DistributeSharePolicy.getDistributeShareFeatureInstance().getDeviceType(physicalId);
        String eventMessage =
                String.format(Locale.ENGLISH, "{device_type2:%d}", DEVICE_TYPE_MAP.get(type));
        doReport(567, eventMessage);
    }

    /**
     * Logs on the caller's thread, then only queues the report, so the caller does not wait for
     * it.
     */
    private static void doReport(int eventId, String eventMessage) {
        GalleryLog.debug("DistributeShareReporter", "eventId: " + eventId + ", eventMessage: " + eventMessage);
        sReportHandler.post(()->ReportToBigDataUtils.report(eventId, eventMessage));
    }

    /**
     * Implementing Reporter lets callers trigger the report without knowing the event id.
     */
    public enum SelectAll implements Reporter {
        FROM_LOCAL(1),
        FROM_DISTRIBUTE_SHARED(2),
        FROM_OTHER(99);

        private int mFrom;

        SelectAll(int from) {
            mFrom = from;
        }

        @Override
        public void report() {
            String eventMessage = String.format(Locale.ENGLISH, "{From:%d}", mFrom);
            doReport(561, eventMessage);
        }
    }

    public interface Reporter {
        void report();
    }

    public enum CancelConfirm {
        FORE_GROUND(1),
        BACK_GROUND(2);

        private int mStage;

        CancelConfirm(int stage) {
            mStage = stage;
        }

        /**
         * Type 0 marks a cancel and Type 1 a continue, both under event 560, while Stage separates
         * foreground (1) from background (2).
         */
        public void reportCancel() {
            String eventMessage = String.format(Locale.ENGLISH, "{Type:0,Stage:%d}", mStage);
            doReport(560, eventMessage);
        }

        public void reportContinue() {
            String eventMessage = String.format(Locale.ENGLISH, "{Type:1,Stage:%d}", mStage);
            doReport(560, eventMessage);
        }
    }

    public enum CancelSave {
        FORE_GROUND(1),
        BACK_GROUND(2);

        private int mStage;

        CancelSave(int stage) {
            mStage = stage;
        }

        /**
         * The percentage goes out as given under the Pet key; no range check is done.
         */
        public void report(int percentage) {
            String eventMessage = String.format(
                    Locale.ENGLISH, "{Pet:%d,Stage:%d}", percentage, mStage);
            doReport(559, eventMessage);
        }
    }

    public enum SaveToLocalResult {
        SUCCESS(0),
        FAILED(1),
        SUCCESS_PARTIAL(2);

        private int mStatus;

        SaveToLocalResult(int status) {
            mStatus = status;
        }

        /**
         * Only failures and partial successes carry the two error codes. Example: FAILED with
         * duration 30 and codes 4 and 0 gives {Save:1,Duration:30,ErrCode:{101:4,102:0}}.
         */
        public void report(int duration, int errCode1, int errCode2) {
            String eventMessage;
            if (this == SUCCESS) {
                eventMessage = String.format(Locale.ENGLISH,
                        "{Save:%d,Duration:%d}", mStatus, duration);
            } else {
                eventMessage = String.format(Locale.ENGLISH,
                        "{Save:%d,Duration:%d,ErrCode:{101:%d,102:%d}}", mStatus, duration, errCode1, errCode2);
            }
            doReport(558, eventMessage);
        }
    }

    public enum SaveToLocal {
        FROM_LIST_VIEW("FromListView"),
        FROM_PHOTO_VIEW("FromPhotoView");

        private String mFrom;

        SaveToLocal(String from) {
            mFrom = from;
        }

        public void report(int num) {
            String eventMessage = String.format(Locale.ENGLISH, "{Item:%s,Num:%d}", mFrom, num);
            doReport(557, eventMessage);
        }
    }

    public enum ViewPhotoSource implements Reporter {
        LOCAL(1),
        DISTRIBUTE_SHARED(2);

        private int mFrom;

        ViewPhotoSource(int from) {
            mFrom = from;
        }

        @Override
        public void report() {
            String eventMessage = String.format(
                    Locale.ENGLISH, "{From:%d}", mFrom);
            doReport(0, eventMessage);
        }
    }

    public enum ConnectStatus implements Reporter {
        UNCONNECT(0),
        CONNECT(1);

        private final int mStatus;

        ConnectStatus(int status) {
            mStatus = status;
        }

        /**
         * Numbers the device entries from 1 in list order. Example: CONNECT with types [0, 2]
         * gives {Connect:1,Device_Type1:1,Device_Type2:3}; an empty list gives {Connect:1}.
         */
        @Override
        public void report() {
            List<Integer> typeList = DistributedDeviceFactory.getInstance().getDeviceTypeList();
            StringBuffer stringBuffer = new StringBuffer(0);
            int i = 1;
            for (Integer type : typeList) {
                stringBuffer.append(",").append("Device_Type").append(i++).append(":")
                        .append(DEVICE_TYPE_MAP.get(type));
            }
            String eventMessage = String.format(
                    Locale.ENGLISH, "{Connect:%d" + stringBuffer.toString() + "}", mStatus);
            doReport(551, eventMessage);
        }
    }

    public enum Enter implements Reporter {
        ALBUM_TAB(1),
        LAUNCHER(2);

        private final int mChannel;

        Enter(int channel) {
            mChannel = channel;
        }

        @Override
        public void report() {
            String eventMessage = String.format(Locale.ENGLISH, "{Enter:%d}", mChannel);
            doReport(550, eventMessage);
        }
    }

    public enum ConnectResult {
        SUCCESS(1),
        CONFLICT_DEVICE(2),
        CONFLICT_SERVICE(3),
        FAIL_OTHER(4);

        private int mFrom;

        ConnectResult(int from) {
            mFrom = from;
        }

        /**
         * The duration is cast to int before formatting, so a value beyond the int range wraps
         * around.
         */
        public void report(String localPhysicalId, String specociatedPhysicalId, long duration) {
            int type1 = DistributeSharePolicy.getDistributeShareFeatureInstance().getDeviceType(localPhysicalId);
            int type2 = DistributeSharePolicy.getDistributeShareFeatureInstance().getDeviceType(specociatedPhysicalId);
            String eventMessage = String.format(
                    Locale.ENGLISH, "{connect:%d,device_type1:%d,device_type2:%d,time:%d}",
                    mFrom, DEVICE_TYPE_MAP.get(type1), DEVICE_TYPE_MAP.get(type2), (int) duration);
            doReport(566, eventMessage);
        }
    }

    public enum DisConnect {
        CONFIRM(1),
        CANCEL(2);

        private int mFrom;

        DisConnect(int from) {
            mFrom = from;
        }

        /**
         * Example: CONFIRM from a phone with a pad and a TV gives
         * {click:1,num:2,device_type1:1,device_type2:2|3|}. A null or empty list gives num 0 and
         * an empty device_type2.
         */
        public void report(String localPhysicalId, List<String> physicalIds) {
            int srcDeviceType = DistributeSharePolicy.getDistributeShareFeatureInstance().getDeviceType(localPhysicalId);
            StringBuilder sb = new StringBuilder();
            int count = 0;
            if (!ListUtil.isEmpty(physicalIds)) {
                for (String id : physicalIds) {
                    int type = DistributeSharePolicy.getDistributeShareFeatureInstance().getDeviceType(id);
                    sb.append(DEVICE_TYPE_MAP.get(type)).append("|");
                }
                count = physicalIds.size();
            }
            String eventMessage = String.format(
                    Locale.ENGLISH, "{click:%d,num:%d,device_type1:%d,device_type2:%s}",
                    mFrom, count, DEVICE_TYPE_MAP.get(srcDeviceType), sb.toString());
            doReport(568, eventMessage);
        }
    }
}
