package com.huawei.gallery.app.timebucket.irregular;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.huawei.gallery.data.AbsGroupData;
import com.huawei.gallery.ui.IrregularItemInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The day view's cache of big-item layout infos, which the data loader fills on its own thread.
 */
@RunWith(RobolectricTestRunner.class)
public class IrregularLayoutHelperTest {
    private static final long FIRST_DAY = 2000L;
    private static final long SECOND_DAY = 1000L;

    private static ArrayList<IrregularItemInfo> infos(int count) {
        ArrayList<IrregularItemInfo> infos = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            infos.add(new IrregularItemInfo(i, 0, 0, 100, 100));
        }
        return infos;
    }

    private static AbsGroupData group(long endDateTaken, int count) {
        AbsGroupData group = new AbsGroupData();
        group.setEndDateTaken(endDateTaken);
        group.setCount(count);
        return group;
    }

    /**
     * A day grew from 2 photos to 3; while the new size is taken in, the loader stores that day's
     * infos for 3 photos: they stay, and only the infos for 2 are dropped.
     */
    @Test
    public void infosStoredWhileTheSizeChangesAreKept() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IrregularLayoutHelper helper = new IrregularLayoutHelper.Builder().withContext(activity).build();
        helper.updateIrregularItemInfoToCache(FIRST_DAY, infos(2));
        ArrayList<IrregularItemInfo> fresh = infos(3);
        Thread loader = new Thread(() -> helper.updateIrregularItemInfoToCache(FIRST_DAY, fresh));
        AbsGroupData secondDay = new AbsGroupData() {
            @Override
            public int getSubDataSize() {
                // The loader runs once the first day has been looked at: it stores its infos, or
                // waits until the helper lets it.
                loader.start();
                while (loader.getState() != Thread.State.TERMINATED
                        && loader.getState() != Thread.State.BLOCKED) {
                    Thread.yield();
                }
                return super.getSubDataSize();
            }
        };
        secondDay.setEndDateTaken(SECOND_DAY);
        secondDay.setCount(1);

        helper.processSizeChanged(Arrays.asList(group(FIRST_DAY, 3), secondDay));
        loader.join();

        assertTrue(helper.isIrregularItemInfoCached(FIRST_DAY, 3));
    }
}
