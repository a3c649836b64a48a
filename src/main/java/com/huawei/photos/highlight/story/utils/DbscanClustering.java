package com.huawei.photos.highlight.story.utils;

import android.content.ContentResolver;

import com.huawei.gallery.provider.AddressInfo;
import com.huawei.gallery.util.LocationUtils;
import com.huawei.gallery.util.LocationUtils.LatlngData;
import com.huawei.gallery.util.MyPrinter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Density clustering of one-dimensional Long values, where distance is the absolute difference.
 * mPointGpsData is matched to mPointsToCluster by index.
 */
public class DbscanClustering {
    private long mRadius;

    private int mMinPts;

    private Long[] mPointsToCluster;

    private ContentResolver mContentResolver;

    private LatlngData[] mPointGpsData;

    private List<List<Long>> mClusters;

    private List<Long> mCores;

    private List<AddressInfo> mClusterCorePointsAddressInfo;

    private List<LatlngData> mClusterCorePointsGps;

    private List<LatlngData> mCorePointsGpsData;

    private List<List<LatlngData>> mClusterPointsGps;

    private static final MyPrinter LOG = new MyPrinter("DbscanClustering");

    public DbscanClustering(long dis, int minPts, ContentResolver resolver) {
        this.mRadius = dis;
        this.mMinPts = minPts;
        mContentResolver = resolver;
        mClusters = new ArrayList<List<Long>>();
        mCores = new ArrayList<Long>();
        mClusterCorePointsAddressInfo = new ArrayList<AddressInfo>();
        mClusterCorePointsGps = new ArrayList<LatlngData>();
        mCorePointsGpsData = new ArrayList<LatlngData>();
        mClusterPointsGps = new ArrayList<List<LatlngData>>();

    }

    /**
     * Points are plain numbers, so the distance is |start - end|. For example, 1000 and 1600 are
     * 600 apart.
     */
    private long countDistance(Long start, Long end) {
        return Math.abs(start - end);
    }

    public List<AddressInfo> getClusterCorePointsAddressInfo() {
        return mClusterCorePointsAddressInfo;
    }

    public List<LatlngData> getClusterCorePointsGps() {
        return mClusterCorePointsGps;
    }

    public List<List<LatlngData>> getClusterPointsGps() {
        return mClusterPointsGps;
    }

    //to find all core points
    private List<Long> findCores(Long[] data, int minPoint, long dis) {
        // A point is a core when at least minPoint values, counting itself, lie strictly within
        // dis of it. Each scan stops at the first value out of range, so neighbours are counted
        // only when data is sorted. mCorePointsGpsData is rebuilt here to stay index-aligned with
        // the returned cores.
        List<Long> cores = new ArrayList<Long>();
        mCorePointsGpsData.clear();
        int pointCount = data.length;
        for (int i = 0; i < pointCount; i++) {
            boolean flag = true;
            int counter = 0;
            //count the forward points
            for (int j = i; j >= 0; j--) {
                // The check is a strict "<", so a value exactly dis away is not a neighbour.
                // Because j starts at i, minPoint 1 makes every point a core.
                if (countDistance(data[i], data[j]) < dis) {
                    counter++;
                } else {
                    break;
                }
                if (counter >= minPoint) {
                    cores.add(data[i]);
                    mCorePointsGpsData.add(mPointGpsData[i]);
                    flag = false;
                    break;
                }
            }
            //count the backward points if count of forward points smaller than the minPts
            if (flag) {
                // The counter carries over from the backward scan, so both sides add to one total.
                for (int j = i + 1; j < pointCount; j++) {
                    if (countDistance(data[i], data[j]) < dis) {
                        counter++;
                    } else {
                        break;
                    }
                    if (counter >= minPoint) {
                        cores.add(data[i]);
                        mCorePointsGpsData.add(mPointGpsData[i]);
                        break;
                    }
                }
            }
        }
        return cores;
    }
    //to put all points to suit cluster
    private void densityConnected(Long[] data, LatlngData[] gpsData, Long core, int coreIndex) {
        // First, every copy of this core value leaves mCores along with the GPS entry at the same
        // index. This keeps the two lists aligned.
        int gpsCoreIndex;
        boolean flag = false;
        while (true) {
            gpsCoreIndex = mCores.indexOf(core);
            if (gpsCoreIndex == -1) {
                break;
            }
            mClusters.get(coreIndex).add(core);
            mClusterPointsGps.get(coreIndex).add(mCorePointsGpsData.get(gpsCoreIndex));
            mCorePointsGpsData.remove(gpsCoreIndex);
            mCores.remove(gpsCoreIndex);
        }
        // Distance is measured to the last core taken in, so a core within reach carries the
        // cluster on to its own neighbours. A run of equal values is added together. Sweeping
        // repeats only while cores remain and the last examined point was added.
        do {
            int dataCount = data.length;
            int i = 0;
            while (i < dataCount) {
                boolean isDistanceFound = false;
                // A point already in any cluster stays in the first cluster that took it.
                for (List<Long> cluster : mClusters) {
                    if (cluster.contains(data[i])) {
                        isDistanceFound = true;
                        break;
                    }
                }

                if (!isDistanceFound && countDistance(data[i], core) < mRadius) {
                    Long point = data[i];
                    while (i < dataCount && point.equals(data[i])) { //repeat points
                        mClusters.get(coreIndex).add(data[i]);
                        mClusterPointsGps.get(coreIndex).add(gpsData[i]);
                        if (mCores.contains(data[i])) {
                            // A Long argument selects remove(Object), so the first equal value is
                            // removed, not an index.
                            mCores.remove(data[i]);
                            mCorePointsGpsData.remove(gpsData[i]);
                            core = data[i];
                        }
                        i++;
                        flag = true;
                    }
                    continue;
                }
                i++;
                // only keep going if the last examined point was added
                flag = false;
            }
        } while (!mCores.isEmpty() && flag);
    }

    /**
     * densityConnected removes from mCores the cores it takes in, so each pass starts a cluster at
     * the first core left. Cluster i is always created before densityConnected fills it at
     * coreIndex == i.
     */
    private void putCoreToCluster() {
        mClusters.clear();
        mClusterCorePointsAddressInfo.clear();
        mClusterCorePointsGps.clear();
        mClusterPointsGps.clear();
        int coreIndex = 0;
        String locale = Locale.getDefault().getLanguage();
        while (!mCores.isEmpty()) {
            mClusters.add(new ArrayList<Long>());
            mClusterPointsGps.add(new ArrayList<LatlngData>());
            // The address is looked up once per cluster, in the default locale's language.
            mClusterCorePointsAddressInfo.add(LocationUtils
                .queryAddressInfo(mCorePointsGpsData.get(0), mContentResolver, locale));
            mClusterCorePointsGps.add(mCorePointsGpsData.get(0));
            densityConnected(mPointsToCluster, mPointGpsData, mCores.get(0), coreIndex);
            coreIndex++;
        }
    }

    /**
     * Daas to be clustered
     *
     * @param data input data to be clustered
     * @param gpsData gps data according to input data
     */
    public List<List<Long>> getCluster(Long[] data, LatlngData[] gpsData) {
        // Null input returns the clusters left from the previous call, or an empty list.
        if (data == null || gpsData == null) {
            LOG.e("data or gpsData is null");
            return mClusters;
        }
        mPointsToCluster = data.clone();
        mPointGpsData = gpsData.clone();
        // findCores must run before putCoreToCluster, because it fills mCorePointsGpsData that the
        // clustering step reads.
        mCores = findCores(mPointsToCluster, mMinPts, mRadius);
        putCoreToCluster();
        return mClusters;
    }
}
