/*
 * Builds a search-results album with one group per device that has hits for the current search,
 * instead of one group per day. getQueryCount opens a search session and puts the local device
 * first, then each remote device. It asks the service for each device's hit count, caps it per
 * device, and stores the group list, the matching device list and the summed count. getMediaItem
 * depends on those stored lists: for each group it searches that group's device from offset 0 up
 * to the group's count. getMediaItemCount reruns the full query through resetData whenever the
 * inherited mNeedGetGroupData flag is set.
 */
package com.android.gallery3d.data;

import com.android.gallery3d.data.album.LocalMediaAlbum;
import android.content.Context;
import android.content.pm.PackageManager;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.distributedsearch.DistributedSearchHelper;
import com.huawei.gallery.app.distributedsearch.utils.DistributeSearchOutterUtil;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.model.TagSearchHistory;
import com.huawei.gallery.app.timebucket.normal.TimeBucketConstants;
import com.huawei.gallery.util.ListUtil;
import com.huawei.gallery.util.StringHelper;
import com.huawei.nb.searchmanager.client.SearchServiceProxy;
import com.huawei.nb.searchmanager.client.SearchSession;
import com.huawei.nb.searchmanager.client.model.IndexData;

import java.util.ArrayList;
import java.util.List;

/**
 * Overrides the parent's day-based grouping and paging; the parent's group-based getMediaItem is
 * inherited unchanged.
 */
public class DistributedRealSearchTimeBucketAlbum extends DistributedSearchTimeBucketAlbum {
    private static final String TAG = LogTags.getDistributeSearchTag(DistributedRealSearchTimeBucketAlbum.class
            .getSimpleName());
    /**
     * Application context, used to open the "Search" split for strings and to read the day-mode
     * span count.
     */
    private Context mContext;
    /**
     * Devices that produced a group, in the same order as mGroupDatas, so index i in both lists is
     * the same device; only getQueryCount assigns it.
     */
    private List<DeviceInfo> mDeviceIdList;

    public DistributedRealSearchTimeBucketAlbum(Path path, GalleryApp app) {
        super(path, app);
        mContext = mApplication.getAndroidContext();
    }

    @Override
    protected void resetData() {
        refreshExcludeHiddenWhereClause();
        mCachedCount = getQueryCount();
        mNeedGetGroupData = false;
    }

    @Override
    public int getQueryCount() {
        // With no search history at all, the count and groups are cleared before any session is
        // opened; mDeviceIdList keeps its old value, but getMediaItem checks the same condition
        // first.
        if (TagSearchHistory.getInstance().isTotalEmpty()) {
            mCachedCount = 0;
            mGroupDatas = new ArrayList<>(0);
            return 0;
        }

        SearchServiceProxy proxy = DistributedSearchHelper.getInstance().getSearchServiceProxy();
        // The early returns here and just below leave mCachedCount and the group lists unchanged.
        if (proxy == null) {
            GalleryLog.d(TAG, "getQueryCount null search service proxy.");
            return 0;
        }
        SearchSession searchSession = proxy.beginSearch(DistributeSearchOutterUtil
                .getOdmfSearchGroupId(), GalleryUtils.getAppPackageName());
        if (searchSession == null) {
            GalleryLog.d(TAG, "getQueryCount invalid searchSession.");
            return 0;
        }

        String localDeviceId = DistributeSearchOutterUtil.getLocalDeviceId();

        // The local device is added first, so when it has hits its group comes first.
        List<DeviceInfo> deviceIdList = new ArrayList<DeviceInfo>(10);
        try {
            // Strings live in the "Search" feature split, hence the split context and raw resource ids.
            Context context = mContext.createContextForSplit("Search");
            // The local name stays empty when there are no remote devices, because the
            // single-device title below does not use a device name.
            String localDeviceName = ListUtil.isEmpty(DistributeSearchOutterUtil
                    .getRemoteDeviceIdList()) ? "" : context.getResources().getString(-2096627237);
            deviceIdList.add(new DeviceInfo(localDeviceId, localDeviceName));
        } catch (PackageManager.NameNotFoundException e) {
            GalleryLog.e(TAG, "no search feature found");
        }

        List<String> deviceIds = DistributeSearchOutterUtil.getRemoteDeviceIdList();
        List<String> deviceNames = DistributeSearchOutterUtil.getRemoteDeviceNameList();
        // Names are read at the same index as ids, so the name list is expected to be at least as
        // long as the id list; a null name becomes an empty string.
        int deviceNum = ListUtil.size(deviceIds);
        for (int index = 0; index < deviceNum; index++) {
            deviceIdList
                    .add(new DeviceInfo(deviceIds.get(index), StringHelper.getEmptyStringIfNull(deviceNames.get(index))));
        }

        List<LocalMediaAlbum.LocalGroupData> groupDataList = new ArrayList<LocalMediaAlbum.LocalGroupData>(10);
        List<DeviceInfo> validList = new ArrayList<DeviceInfo>(10);
        int deviceCount = ListUtil.size(deviceIdList);
        int count = 0;
        for (int index = 0; index < deviceCount; index++) {
            String query =
                    TagSearchHistory.getInstance().getSpecificDeviceQuery(deviceIdList.get(index).mDeviceId);
            // Each device gets its own query from the search history, so the hit count is per
            // device.
            int hitCount = searchSession.getSearchHitCount(query);
            if (hitCount > 0) {
                try {
                    Context context = mContext.createContextForSplit("Search");
                    LocalMediaAlbum.LocalGroupData data = new LocalMediaAlbum.LocalGroupData();
                    // The group size is capped but the title still reports the full hit count;
                    // with a limit of 8 and 30 hits, the group holds 8 and the title says 30.
                    int fixedCount = hitCount > getLimitCountEachDevice()
                            ? getLimitCountEachDevice() : hitCount;
                    // Start and end time are both set to the current time, because a group here
                    // stands for a device, not a date range.
                    data.setStartDatetaken(System.currentTimeMillis());
                    data.setEndDatetaken(System.currentTimeMillis());
                    data.setCount(fixedCount);

                    String title = "";
                    // With remote devices present the title names the device; otherwise it shows
                    // only the count. getQuantityString picks the plural form from hitCount.
                    if (!ListUtil.isEmpty(DistributeSearchOutterUtil.getRemoteDeviceIdList())) {
                        title = context.getResources().getQuantityString(
                                -2096693248, hitCount,
                                deviceIdList.get(index).mDeviceName, hitCount);
                    } else {
                        title = context.getResources().getQuantityString(
                                -2096693247, hitCount, hitCount);
                    }
                    data.setTitle(title);

                    data.setDeviceId(deviceIdList.get(index).mDeviceId);
                    data.setDeviceName(deviceIdList.get(index).mDeviceName);
                    groupDataList.add(data);

                    // The total sums the capped counts, so it matches what the groups can show
                    // rather than the total number of hits.
                    count += fixedCount;
                    validList.add(deviceIdList.get(index));
                } catch (PackageManager.NameNotFoundException e) {
                    GalleryLog.e(TAG, "search feature not found");
                }
            }

        }

        // All three fields are published together after the loop, so getMediaItem never sees a
        // group list paired with a device list from another query.
        mCachedCount = count;
        mGroupDatas = groupDataList;
        mDeviceIdList = validList;
        // The session is ended only after all per-device counts are read, because the whole loop
        // shares one session.
        proxy.endSearch(DistributeSearchOutterUtil
                .getOdmfSearchGroupId(), GalleryUtils.getAppPackageName(), searchSession);
        return mCachedCount;
    }

    @Override
    public int getMediaItemCount() {
        GalleryLog.d(TAG, "getMediaItemCount start");
        // The flag is inherited; when set, the count and groups are rebuilt before the cached
        // count is returned.
        if (mNeedGetGroupData) {
            GalleryLog.d(TAG, "getMediaItemCount mNeedGetGroupData is true,so call resetData()");
            resetData();
        }
        printExcuteInfo(System.currentTimeMillis(), "getMediaItemCount");
        GalleryLog.d(TAG, "getMediaItemCount:" + mCachedCount);
        return mCachedCount;
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        if (TagSearchHistory.getInstance().isTotalEmpty()) {
            return new ArrayList<>(0);
        }

        if (ListUtil.isEmpty(mGroupDatas)) {
            GalleryLog.d(TAG, "getMediaItem invalid groupData!");
            return new ArrayList<>(0);
        }

        SearchServiceProxy proxy = DistributedSearchHelper.getInstance().getSearchServiceProxy();
        if (proxy == null) {
            GalleryLog.d(TAG, "getMediaItem searchServiceProxy null.");
            return new ArrayList<>(0);
        }

        SearchSession searchSession =
                proxy.beginSearch(DistributeSearchOutterUtil.getOdmfSearchGroupId(), 
                                             GalleryUtils.getAppPackageName());
        if (searchSession == null) {
            GalleryLog.d(TAG, "getMediaItem searchSession null.");
            return new ArrayList<>(0);
        }

        ArrayList<MediaItem> itemList = new ArrayList<>(count);
        int groupListSize = mGroupDatas.size();
        for (int index = 0; index < groupListSize; index++) {
            GalleryLog.d(TAG, "group index:" + index + " count:" + mGroupDatas.get(index).getCount());
            // mDeviceIdList is null until one getQueryCount call has gone past its early returns.
            if (mDeviceIdList == null) {
                break;
            }
            // Indexing mDeviceIdList with the group index relies on both lists being filled in the
            // same loop of getQueryCount.
            if (mDeviceIdList.get(index) == null) {
                continue;
            }
            String queryStr = TagSearchHistory.getInstance().getSpecificDeviceQuery(mDeviceIdList.get(index).mDeviceId);
            GalleryLog.d(TAG, "getMediaitem before query, str:" + queryStr);
            // Passing the group's capped count as the limit returns no more than getQueryCount
            // counted for this device.
            List<IndexData> indexDataList = searchSession.search(queryStr, 0, 
                                                                 mGroupDatas.get(index).getCount());
            if (ListUtil.isEmpty(indexDataList)) {
                GalleryLog.d(TAG, "getMediaItem query nothing! queryStr:" + queryStr);
                continue;
            }
            // Hits from the local device are resolved through the gallery database; hits from
            // other devices become distributed items.
            if (DistributeSearchOutterUtil.getLocalDeviceId()
                    .equals(mDeviceIdList.get(index).mDeviceId)) {
                itemList.addAll(getGalleryMediaItemList(indexDataList));
            } else {
                itemList.addAll(getOdmfMediaItemList(indexDataList));
            }
        }

        proxy.endSearch(DistributeSearchOutterUtil.getOdmfSearchGroupId(),
                               GalleryUtils.getAppPackageName(), searchSession);
        return itemList;
    }

    /**
     * The per-device cap is twice the day-mode span count; with a span of 4, each device shows at
     * most 8 items.
     */
    private int getLimitCountEachDevice() {
        return TimeBucketConstants.getSpancCount(mContext,
                TimeBucketPageViewMode.DAY) * 2;
    }

    /**
     * Pairs a device id with the name used in group titles; the name may be empty.
     */
    private static class DeviceInfo {
        String mDeviceId;
        String mDeviceName;

        DeviceInfo(String deviceId, String deviceName) {
            mDeviceId = deviceId;
            mDeviceName = deviceName;
        }
    }
}
