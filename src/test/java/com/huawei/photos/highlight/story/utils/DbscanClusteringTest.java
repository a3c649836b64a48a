package com.huawei.photos.highlight.story.utils;

import static org.junit.Assert.assertEquals;

import com.huawei.gallery.util.LocationUtils.LatlngData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * The time clustering of the stories: each run of close times is one cluster, however many runs
 * there are.
 */
@RunWith(RobolectricTestRunner.class)
public class DbscanClusteringTest {
    private static final long HOUR = 60L * 60 * 1000;

    @Test
    public void everyRunOfCloseTimesIsACluster() {
        Long[] times = new Long[12];
        LatlngData[] places = new LatlngData[times.length];
        for (int i = 0; i < times.length; i++) {
            // four outings ten days apart, three photos an hour apart each
            times[i] = (i / 3) * 240 * HOUR + (i % 3) * HOUR;
            places[i] = new LatlngData(0, 0);
        }
        DbscanClustering clustering = new DbscanClustering(36 * HOUR, 3,
                RuntimeEnvironment.getApplication().getContentResolver());

        List<List<Long>> clusters = clustering.getCluster(times, places);

        assertEquals(4, clusters.size());
        for (int i = 0; i < 4; i++) {
            assertEquals(Arrays.asList(times[i * 3], times[i * 3 + 1], times[i * 3 + 2]), clusters.get(i));
        }
        assertEquals(4, clustering.getClusterCorePointsGps().size());
    }

    @Test
    public void aCoreWithinReachCarriesTheClusterOnToItsOwnNeighbours() {
        // 30 h is a core within reach of 0 h; 60 h lies within reach of 30 h alone
        Long[] times = {0L, HOUR, 2 * HOUR, 30 * HOUR, 60 * HOUR};
        LatlngData[] places = new LatlngData[times.length];
        for (int i = 0; i < times.length; i++) {
            places[i] = new LatlngData(0, 0);
        }
        DbscanClustering clustering = new DbscanClustering(36 * HOUR, 3,
                RuntimeEnvironment.getApplication().getContentResolver());

        List<List<Long>> clusters = clustering.getCluster(times, places);

        assertEquals(Arrays.asList(Arrays.asList(times)), clusters);
    }
}
