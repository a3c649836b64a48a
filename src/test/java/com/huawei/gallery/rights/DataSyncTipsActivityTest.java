package com.huawei.gallery.rights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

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
 * lines filled.
 */
@RunWith(RobolectricTestRunner.class)
public class DataSyncTipsActivityTest {
    @Test
    public void theTipsScreenIsDeclaredAndFillsBothLines() throws Exception {
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(
                new ComponentName(RuntimeEnvironment.getApplication(), DataSyncTipsActivity.class), 0);
        assertNotNull(info);
        DataSyncTipsActivity activity = Robolectric.buildActivity(DataSyncTipsActivity.class).setup().get();
        assertEquals(activity.getString(R.string.smart_store_sync_desc_tips1),
                ((TextView) activity.findViewById(R.id.tips_desc_first)).getText().toString());
        assertEquals(activity.getString(R.string.smart_store_sync_desc_tips2),
                ((TextView) activity.findViewById(R.id.tips_desc_second)).getText().toString());
    }
}
