/*
 * Merges one stability record into the comma-separated list stored under the record's category,
 * whose items take the form subType:reason:count. If an item has the same subType and reason, its
 * count is increased. Otherwise the record is appended, and the result is written back.
 */
package com.huawei.vision.server.dft;

import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;

/**
 * Gallery Dft Stability Collector.
 *
 */
public class StabilityCollector {
    /**
     * use this function to record DFT stability data in client.
     *
     * @param record stabilityRecord
     */
    public static void setStabilityRecord(StabilityRecord record) {
        if (DftManager.getContext() == null || record == null) {
            GalleryLog.d("StabilityCollector", "dft is not enabled on this platform");
            return;
        }

        String key = record.getCategory();
        String value = DftUtils.readStringValueByKey(DftManager.getContext(), key);
        if (value == null) {
            return;
        }

        if (!TextUtils.isEmpty(value)) {
            String[] recordSplit = value.split(",");
            int foundIndex = -1;
            StabilityRecord next = new StabilityRecord();
            next.setSubType(record.getSubType());
            next.setReason(record.getReason());

            for (int i = 0; i < recordSplit.length; i++) {
                String[] recordItemSplit = recordSplit[i].split(":");
                // Any item with fewer than three colon-separated parts ends the whole call, so
                // nothing is written.
                if (recordItemSplit.length <= 2) {
                    // parse recordItem error, should not happen
                    return;
                }

                if (record.getSubType() == Utils.parseIntSafely(recordItemSplit[0], 0)
                        && record.getReason().equals(recordItemSplit[1])) {
                    foundIndex = i;
                    // Example: stored "3:oom:2" plus a record with subType 3, reason oom and count
                    // 5 becomes "3:oom:7"; setCount caps the sum at Integer.MAX_VALUE.
                    next.setCount(Utils.parseIntSafely(recordItemSplit[2], 0) + record.getCount());
                    break;
                }
            }

            if (foundIndex >= 0) {
                // replace only the matched item, not other items containing it as a substring
                recordSplit[foundIndex] = next.toString();
                value = TextUtils.join(",", recordSplit);
            } else {
                // With no match, the record's own text is appended, so "3:oom:2" plus a record
                // with subType 4, reason io and count 1 becomes "3:oom:2,4:io:1".
                value += "," + record.toString();
            }
        } else {
            value = record.toString();
        }

        DftUtils.writeStringValueByKey(DftManager.getContext(), key, value);
    }
}
