/*
 * Sends two identical faults through the singleton fault utility, then follows the stored record
 * from stored to sent to reported. It reads the is_reported column of the stored rows and
 * Robolectric's log lines. Each check polls through waitFor rather than reading the result right
 * after the call.
 */
package com.android.gallery3d.dft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.android.gallery3d.util.GalleryUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A cloud fault is stored once, a repeat of it is kept back, and the sweep sends the stored one to
 * the event monitor and marks it reported.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudDftUtilTest {
    /**
     * Returns the is_reported value of every row with code 101, ordered by _id so the first report
     * comes first.
     */
    private static List<Integer> states() {
        List<Integer> states = new ArrayList<>();
        try (Cursor cursor = DftDatabaseHelper.getInstance(GalleryUtils.getContext()).getReadableDatabase()
                .query(CloudEntry.SCHEMA.getTableName(), new String[] {"is_reported"}, "code = 101", null, null,
                        null, "_id")) {
            while (cursor.moveToNext()) {
                states.add(cursor.getInt(0));
            }
        }
        return states;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 100 times, 50 ms apart, which is about five seconds. It then asserts once
        // more, so a timeout fails while the condition is still false.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static boolean sent() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IMonitorEx")) {
            // A send is detected as a log line under the IMonitorEx tag that starts with this
            // prefix.
            if (item.msg.startsWith("send event 907015603 ")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aFaultIsStoredOnceAndSentOnTheSweep() throws Exception {
        CloudDftUtil dft = CloudDftUtil.getInstance();
        dft.report(1, 101, "albumId=7");
        dft.report(1, 101, "albumId=7");
        waitFor(() -> states().size() == 2);
        assertEquals(List.of(CloudDftUtil.UNREPORTED, CloudDftUtil.REPEATED_REPORTED), states());

        dft.immediateReport();
        waitFor(CloudDftUtilTest::sent);
        waitFor(() -> states().get(0) == CloudDftUtil.REPORTED);
    }
}
