package com.android.gallery3d.util;

import com.android.gallery3d.dft.BaseEvent;
import com.android.gallery3d.dft.CloudEntry;
import com.android.gallery3d.dft.DftEntry;
import com.android.gallery3d.dft.hdc.HdcDftEntry;
import com.huawei.gallery.distributeshare.dft.DataEntry;
import com.huawei.gallery.distributeshare.dft.DataQueryEntry;
import com.huawei.gallery.distributeshare.dft.DeviceEntry;
import com.huawei.gallery.distributeshare.dft.FileDownloadEntry;
import com.huawei.gallery.distributeshare.dft.StaticsEntry;
import com.huawei.gallery.distributeshare.dft.ThumbDownloadEntry;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the gathered fault records (DFT) to the system's event monitor. Each kind of record goes
 * out under its own event id, with the fields that BaseEvent picks from it.
 */
public final class BusinessRadar {
    /**
     * Event id of the decode failure records (DftEntry).
     */
    public static final int EVENT_ID_DECODE_FAIL = 907015602;

    /**
     * Event id of the cloud failure records (CloudEntry).
     */
    public static final int EVENT_ID_CLOUD_FAIL = 907015603;

    /**
     * Event id of a single bug found while the program runs (BugType).
     */
    public static final int EVENT_ID_BUG = 907015604;

    private static final String TAG = LogTags.getAppTag("BusinessRadar");

    /**
     * Kinds of bug reported one by one as they happen.
     */
    public enum BugType {
        REGION_DECODER_IS_NULL_FAILED(1);

        private final int mCode;

        BugType(int code) {
            mCode = code;
        }

        public int getCode() {
            return mCode;
        }
    }

    private BusinessRadar() {
    }

    /**
     * Reports a decode failure record that happened count times.
     */
    public static void report(DftEntry entry, int count) {
        if (entry == null) {
            return;
        }
        send(BaseEvent.getInstance().getE907015602InfoMap(entry, count), EVENT_ID_DECODE_FAIL);
    }

    public static void cloudDftReport(CloudEntry entry) {
        if (entry == null) {
            return;
        }
        send(BaseEvent.getInstance().getE907015603InfoMap(entry), EVENT_ID_CLOUD_FAIL);
    }

    public static void hdcDftReport(HdcDftEntry entry) {
        if (entry == null) {
            return;
        }
        send(BaseEvent.getInstance().getHdcInfoMap(entry), entry.getEventId());
    }

    public static void deviceDftReport(DeviceEntry entry) {
        if (entry != null) {
            send(BaseEvent.getInstance().getDeviceInfoMap(entry), entry.getEventId());
        }
    }

    public static void dataDftReport(DataEntry entry) {
        if (entry != null) {
            send(BaseEvent.getInstance().getDataInfoMap(entry), entry.getEventId());
        }
    }

    public static void thumbDownloadDftReport(ThumbDownloadEntry entry) {
        if (entry != null) {
            send(BaseEvent.getInstance().getThumbDownloadInfoMap(entry), entry.getEventId());
        }
    }

    public static void fileDownloadDftReport(FileDownloadEntry entry) {
        if (entry != null) {
            send(BaseEvent.getInstance().getFileDownloadInfoMap(entry), entry.getEventId());
        }
    }

    public static void dataQueryDftReport(DataQueryEntry entry) {
        if (entry != null) {
            send(BaseEvent.getInstance().getDataQueryInfoMap(entry), entry.getEventId());
        }
    }

    public static void staticsDftReport(StaticsEntry entry) {
        if (entry != null) {
            send(BaseEvent.getInstance().getStaticsInfoMap(entry), entry.getEventId());
        }
    }

    /**
     * Reports one bug of the given kind with its error code and a short reason.
     */
    public static void reportBug(BugType type, int errorCode, String reason) {
        if (type == null) {
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("BUGTYPE", type.getCode());
        map.put("ERRORCODE", errorCode);
        map.put("REASON", reason == null ? "" : reason);
        send(map, EVENT_ID_BUG);
    }

    private static void send(Map<String, ? extends Object> values, int eventId) {
        if (values.isEmpty()) {
            GalleryLog.debug(TAG, "nothing to report for event " + eventId);
            return;
        }
        HwLogExceptionWrapperUtils.report(new HashMap<String, Object>(values), eventId);
    }
}
