/*
 * Presents a real-time search result as a single group for the time-bucket view. The constructors
 * defer to the superclass and cache the Android context. getGroupData builds one LocalGroupData
 * from the cached result count, capping the count at two rows of day-view columns. Its title is a
 * plural string read from the "Search" split's resources.
 */
package com.android.gallery3d.data;

import com.android.gallery3d.data.album.LocalMediaAlbum;
import android.content.Context;
import android.content.pm.PackageManager;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.timebucket.normal.TimeBucketConstants;
import com.huawei.gallery.util.ListUtil;

import java.util.ArrayList;

public class RealSearchTimeBucketAlbum extends SearchResultTimeBucketAlbum {

    private static final String TAG = LogTags.getLocalSearchTag("RealSearchTimeBucketAlbum");

    private final Context mContext;

    public RealSearchTimeBucketAlbum(Path path, GalleryApp application) {
        super(path, application);
        mContext = mApplication.getAndroidContext();
    }

    public RealSearchTimeBucketAlbum(Path path, GalleryApp application, String query,
            String gaudasQuery, int baseOperation) {
        super(path, application, query, gaudasQuery, baseOperation);
        mContext = mApplication.getAndroidContext();
    }

    @Override
    public ArrayList<LocalMediaAlbum.LocalGroupData> getGroupData(String filePathPrefix) {
        LocalMediaAlbum.LocalGroupData groupData = new LocalMediaAlbum.LocalGroupData();
        // The cap is two rows of day-view columns: with 4 columns the limit is 8, so 20 cached
        // results give 8 and 5 give 5.
        int count = mCachedCount > getLimitCountEachDevice() ? getLimitCountEachDevice()
                : mCachedCount;
        // Start and end both use the current time, so the group has no date range taken from its
        // items.
        groupData.setStartDatetaken(System.currentTimeMillis());
        groupData.setEndDatetaken(System.currentTimeMillis());
        groupData.setCount(count);

        try {
            // createContextForSplit throws NameNotFoundException when the "Search" split is
            // absent; the group is then returned with no title set.
            Context context = mContext.createContextForSplit("Search");
            // Both the quantity and the format argument use the uncapped mCachedCount, so the
            // title shows the full result count while the group count stays capped.
            String searchTitle = context.getResources().getQuantityString(-2096693247,
                    mCachedCount, mCachedCount);
            groupData.setTitle(searchTitle);
        } catch (PackageManager.NameNotFoundException e) {
            GalleryLog.e(TAG, "search context not found");
        }

        ArrayList<LocalMediaAlbum.LocalGroupData> list = new ArrayList<LocalMediaAlbum.LocalGroupData>();
        list.add(groupData);

        return ListUtil.asArrayList(list);
    }

    /**
     * number of photos in each device
     */
    private int getLimitCountEachDevice() {
        // For example, a day-view span count of 4 gives a limit of 8.
        return TimeBucketConstants.getSpancCount(mContext, TimeBucketPageViewMode.DAY) * 2;
    }
}
