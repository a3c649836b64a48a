package com.huawei.gallery.rights;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.widget.TextView;

import com.huawei.photos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The data sync explanation that the upload albums list's tips open: declared, and both of its
 * lines explain the sync with the name of the device that the photos go to.
 */
@RunWith(RobolectricTestRunner.class)
public class DataSyncTipsActivityTest {
    @Test
    public void theTipsScreenIsDeclaredAndFillsBothLines() throws Exception {
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(
                new ComponentName(RuntimeEnvironment.getApplication(), DataSyncTipsActivity.class), 0);
        assertNotNull(info);
        DataSyncTipsActivity activity = Robolectric.buildActivity(DataSyncTipsActivity.class).setup().get();
        String device = activity.getString(R.string.gallery_cloud);
        for (int id : new int[] {R.id.tips_desc_first, R.id.tips_desc_second}) {
            String line = ((TextView) activity.findViewById(id)).getText().toString();
            assertTrue(line, line.contains(device) && line.contains("backed up"));
        }
    }
}
