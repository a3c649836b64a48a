/*
 * Keeps a process-wide registry of open remote query windows and turns their rows into gallery
 * items. The three init methods open a window through DistributedDataSdkHelper and record it in
 * mWindowMap with a kind flag: 4 for search, 2 for media, 1 for album. unInitDataWindow closes a
 * window, and if the close fails it moves the window to mWindowCloseFailedMap. checkWindowLeak,
 * releaseAllResource and unInitCloseFailWindow sweep those two maps. The item getters page rows
 * out of an open window by index, and album pages are ordered by sortAlbums.
 */
package com.huawei.gallery.distributeshare;

import android.text.TextUtils;

import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ResumedActivity;
import com.huawei.distributed.data.client.SharedData;
import com.huawei.distributed.data.client.SharedDataWindow;
import com.huawei.gallery.distributeshare.dft.DataWindowLeakError;
import com.huawei.gallery.distributeshare.dft.DftUtils;
import com.huawei.gallery.media.DistributedMetaConverter;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**.
 * 这个类负责处理远端数据库的查询管理
 *
 */
public class DistributedDataBatchQueryHelper {
    private static final MyPrinter LOG = new MyPrinter(LogTags.getDistributeSharedTag("Data_BatchQuery"));
    /**
     * These constants serve two purposes. FRONT, BACK and EQUAL are comparator results, and SKIP
     * means "undecided, try the next rule". The values 1, 2 and 4 are also window kind flags that
     * can be OR-ed together, and WINDOW_MAX_COUNT is the open-window count that triggers a leak
     * report.
     */
    private static final int WINDOW_MAX_COUNT = 4;
    private static final int SKIP = 2;
    private static final int FRONT = -1;
    private static final int BACK = 1;
    private static final int EQUAL = 0;
    /**
     * SIDE_VALUE weights sideStatus above sortIndex in the album score. TIME_UNIT scales
     * createTime down to a fraction, so any createTime below 10^13 adds less than 1 to the score.
     */
    private static final int SIDE_VALUE = 10000;
    private static final long TIME_UNIT = 10000000000000L;

    private static DistributedDataBatchQueryHelper sInstance = null;
    private static final Object LOCK = new Object();
    private static final Object FAIL_WINDOW_LOCK = new Object();
    /**
     * Maps each open window to its kind flag; it is read and written only inside LOCK.
     */
    private Map<SharedDataWindow, Integer> mWindowMap = new HashMap<>(0);
    /**
     * Holds windows whose close call failed, with the kind flag they had, or null if the window
     * was never registered. It is modified under FAIL_WINDOW_LOCK.
     */
    private Map<SharedDataWindow, Integer> mWindowCloseFailedMap = new HashMap<>(0);

    private DistributedDataBatchQueryHelper() {
    }

    /**.
     * 获取设备查询处理类的单例实例
     *
     * @return DistributedDataBatchQueryHelper 设备查询类的单例实例
     */
    public static synchronized DistributedDataBatchQueryHelper getInstance() {
        if (sInstance == null) {
            sInstance = new DistributedDataBatchQueryHelper();
        }
        return sInstance;
    }

    /**
     * 初始化数据库查询句柄
     *
     * @param deviceId 设备ID
     * @param ref 区分查询的唯一标识
     * @return 数据库查询句柄
     */
    public SharedDataWindow initMediaWindow(String deviceId, String ref) {
        // An empty or null ref gives no separator, and a non-empty ref "abc" gives the name
        // "file_abc_". The window is registered only when the SDK returned one, so a null result
        // leaves no entry behind.
        String connect = TextUtils.isEmpty(ref) ? "": "_";
        SharedDataWindow sharedDataWindow =
                DistributedDataSdkHelper.getsInstance().initSharedDataWindow(
                        deviceId, "file_" + ref + connect);
        synchronized (LOCK) {
            if (sharedDataWindow != null) {
                mWindowMap.put(sharedDataWindow, SKIP);
            }
        }
        return sharedDataWindow;
    }

    /**
     * 初始化数据库查询句柄
     *
     * @param deviceId 设备ID
     * @return 数据库查询句柄
     */
    public SharedDataWindow initAlbumWindow(String deviceId) {
        // Album windows always use the fixed name "album_" and are registered with flag 1.
        SharedDataWindow albumDataWindow = DistributedDataSdkHelper.getsInstance()
                .initSharedDataWindow(deviceId, "album_");
        synchronized (LOCK) {
            if (albumDataWindow != null) {
                mWindowMap.put(albumDataWindow, BACK);
            }
        }
        return albumDataWindow;
    }

    /**
     * 初始化数据库查询句柄
     *
     * @param deviceId 设备ID
     * @param ref 区分查询的唯一标识
     * @return 数据库查询句柄
     */
    public SharedDataWindow initSearchDataWindow(String deviceId, String ref) {
        // Search windows follow the same naming rule as media windows, with the "search_" prefix,
        // and are registered with flag 4.
        String connect = TextUtils.isEmpty(ref) ? "" : "_";
        SharedDataWindow searchDataWindow = DistributedDataSdkHelper.getsInstance()
                .initSharedDataWindow(deviceId, "search_" + ref + connect);
        synchronized (LOCK) {
            if (searchDataWindow != null) {
                mWindowMap.put(searchDataWindow, WINDOW_MAX_COUNT);
            }
        }
        return searchDataWindow;
    }

    /**
     * 关闭数据库查询句柄
     *
     * @param sharedDataWindow 数据库查询句柄
     */
    public void unInitDataWindow(SharedDataWindow sharedDataWindow) {
        // The close is attempted before the window is unregistered. The window leaves mWindowMap
        // whatever the result; on failure it is parked with its kind flag so that
        // unInitCloseFailWindow can retry it later.
        boolean isClose = DistributedDataSdkHelper.getsInstance().unInitSharedDataWindow(
                sharedDataWindow);
        Integer type;
        synchronized (LOCK) {
            type = mWindowMap.get(sharedDataWindow);
            mWindowMap.remove(sharedDataWindow);
        }
        synchronized (FAIL_WINDOW_LOCK) {
            if (!isClose) {
                LOG.e("fail to close data window : " + type);
                if (sharedDataWindow != null) {
                    mWindowCloseFailedMap.put(sharedDataWindow, type);
                }
            }
        }
    }

    /**
     * 检查是否存在未close的query
     */
    public void checkWindowLeak() {
        // If any close has failed, DistributedInterfaceTrigger is asked to retry releasing window
        // resources. The leak report below runs regardless of that retry.
        if (mWindowCloseFailedMap.size() > 0) {
            DistributedInterfaceTrigger.getsInstance().triggerRetryReleaseWindowResource();
        }
        synchronized (LOCK) {
            // The check runs only while no activity is resumed. Example: media, album and search
            // windows plus a second media window give type 2|1|4|2 = 7 and a count of 4, which
            // reaches WINDOW_MAX_COUNT and is reported. Three open windows are only logged.
            if (ResumedActivity.getInstance().getActivity() == null && mWindowMap.size() > 0) {
                int type = 0;
                for (Map.Entry<SharedDataWindow, Integer> entry: mWindowMap.entrySet()) {
                    type |= entry.getValue();
                }
                LOG.i("checkWindowLeak count:" + mWindowMap.size() + ", type:" + type);
                if (type > 0 && mWindowMap.size() >= WINDOW_MAX_COUNT) {
                    DataWindowLeakError dataWindowLeakError = new DataWindowLeakError(
                            950013015
                            , 0, mWindowMap.size(), type);
                    DftUtils.getInstance().reportDataQueryError(dataWindowLeakError);
                }
            }
        }
    }

    /**
     * Closes every window still tracked in mWindowMap and empties it. Unlike unInitDataWindow,
     * windows that fail to close here are dropped rather than moved to the failed map.
     */
    public void releaseAllResource() {
        synchronized (LOCK) {
            if (mWindowMap.size() > 0) {
                LOG.i("releaseAllWindow has:" + mWindowMap.size() + " not close");
                releaseAllWindow(mWindowMap);
            }
        }
    }

    /**
     * 关闭失败之后的窗口
     */
    public void unInitCloseFailWindow() {
        // Retries each window whose earlier close failed. Every entry is removed after one
        // attempt, whether or not this retry succeeds.
        synchronized (FAIL_WINDOW_LOCK) {
            if (mWindowCloseFailedMap.size() > 0) {
                LOG.i("checkWindowLeak has:" + mWindowCloseFailedMap.size() + " fail to close");
                releaseAllWindow(mWindowCloseFailedMap);
            }
        }
    }

    /**
     * Entries are removed through the iterator so the map can be emptied while it is walked. Both
     * callers hold the lock that guards the map they pass in.
     */
    private void releaseAllWindow(final Map<SharedDataWindow, Integer> windowMap) {
        for (final Iterator<Map.Entry<SharedDataWindow, Integer>> it = windowMap.entrySet()
                .iterator(); it.hasNext(); ) {
            final Map.Entry<SharedDataWindow, Integer> entry = it.next();
            boolean isClose = DistributedDataSdkHelper.getsInstance().unInitSharedDataWindow(
                    entry.getKey());
            LOG.i("try to UnInit result : " + isClose);
            it.remove();
        }
    }

    /**.
     * 数据库句柄查询总数
     *
     * @param sharedDataWindow 数据库句柄
     * @return 查询到的总数
     */
    public int getDataCount(final SharedDataWindow sharedDataWindow) {
        return DistributedDataSdkHelper.getsInstance().getCount(sharedDataWindow);
    }

    /**.
     * 从数据库句柄按照Index区间获取相应的多媒体条目
     *
     * @param sharedDataWindow 数据库句柄
     * @param start 数据库句柄起始点的index
     * @param count 需要获取的总数
     * @return 获取到的多媒体条目list
     */
    public List<GalleryMedia> getMediaItems(
            final SharedDataWindow sharedDataWindow, int start, int count) {
        // Fetches up to count rows starting at index start and converts each into a fresh
        // GalleryMedia, keeping the window's row order.
        List<SharedData> sharedDataList =
                DistributedDataSdkHelper.getsInstance()
                        .getSharedData(sharedDataWindow, start, count);
        List<GalleryMedia> mediaItems = new ArrayList<>(sharedDataList.size());
        for(SharedData sharedData: sharedDataList) {
            mediaItems.add(DistributedMetaConverter.sharedDataToGalleryMedia(new GalleryMedia(),
                    sharedData));
        }
        return mediaItems;
    }

    /**.
     * 从数据库句柄按照Index区间获取相应的Album
     *
     * @param sharedDataWindow 数据库句柄
     * @param start 数据库句柄起始点的index
     * @param count 需要获取的总数
     * @return 获取到的albumList
     */
    public List<GalleryAlbum> getAlbumItems(
            final SharedDataWindow sharedDataWindow, int start, int count) {
        List<SharedData> sharedDataList =
                DistributedDataSdkHelper.getsInstance()
                        .getSharedData(sharedDataWindow, start, count);
        List<GalleryAlbum> albumItems = new ArrayList<>(sharedDataList.size());
        for(SharedData sharedData: sharedDataList) {
            albumItems.add(DistributedMetaConverter.sharedDataToGalleryAlbum(new GalleryAlbum(),
                    sharedData));
        }
        // Unlike media pages, each album page is reordered before it is returned, so the sort
        // order applies within a single page only.
        sortAlbums(albumItems);
        return albumItems;
    }

    /**.
     * 对相册列表进行排序
     *
     * @param albumItems 数据相册列表
     * @return 排序后的albumList
     */
    public List<GalleryAlbum> sortAlbums(List<GalleryAlbum> albumItems) {
        // A list that ListUtil reports as empty is returned unchanged. Any other list is sorted in
        // place, and the same list object is returned.
        if (ListUtil.isEmpty(albumItems)) {
            return albumItems;
        }
        albumItems.sort(new Comparator<GalleryAlbum>() {
            @Override
            public int compare(final GalleryAlbum o1, final GalleryAlbum o2) {
                // Rules are tried in order, and the first that does not return SKIP decides. Null
                // albums sort last, then the five fixed relative buckets below lead in the order
                // listed, then sideStatus, sortIndex and time through the score.
                int validResult = checkDataValid(o1, o2);
                if (validResult != SKIP) {
                    return validResult;
                }
                // 特定相册按相对位置排序
                validResult = compareBucketId(o1, o2, PhotoShareUtils.CAMERA_RELATIVE_BUCKET_ID);
                if (validResult != SKIP) {
                    return validResult;
                }

                validResult = compareBucketId(o1, o2,
                        PhotoShareUtils.SCREEN_SHOT_RELATIVE_BUCKET_ID);
                if (validResult != SKIP) {
                    return validResult;
                }

                validResult = compareBucketId(o1, o2,
                        PhotoShareUtils.BLUETOOTH_SHARE_RELATIVE_BUCKET_ID);
                if (validResult != SKIP) {
                    return validResult;
                }

                validResult = compareBucketId(o1, o2,
                        PhotoShareUtils.HUAWEI_SHARE_RELATIVE_BUCKET_ID);
                if (validResult != SKIP) {
                    return validResult;
                }

                validResult = compareBucketId(o1, o2,
                        PhotoShareUtils.WLAN_DIRECT_RELATIVE_BUCKET_ID);
                if (validResult != SKIP) {
                    return validResult;
                }

                // 按照sideStatus,sortIndex,time排序
                validResult = compareAlbumInfo(o1, o2);
                if (validResult != SKIP) {
                    return validResult;
                }
                // 构造score: sideStatus权重最高，其次sortIndex，time作为小数部分
                double score1 = o1.getSideStatus() * SIDE_VALUE + o1.getSortIndex() +
                        (double) o1.getCreateTime() / TIME_UNIT;
                double score2 = o2.getSideStatus() * SIDE_VALUE + o2.getSortIndex() +
                        (double) o2.getCreateTime() / TIME_UNIT;
                if (DistributedConstant.IS_DEBUG) {
                    debugInfo(o1, o2, score1, score2);
                }
                // The higher score sorts first. Equal scores fall back to putting the larger
                // createTime first.
                return score1 != score2 ? (score1 > score2 ? FRONT : BACK)
                        : Long.compare(o2.getCreateTime(), o1.getCreateTime());
            }
        });
        return albumItems;
    }

    /**
     * 比较bucketId
     *
     * @param o1 album1
     * @param o2 album2
     * @param bucketId 指定bucketId
     * @return int
     */
    final int compareBucketId(final GalleryAlbum o1, final GalleryAlbum o2, long bucketId) {
        // Returns FRONT when only o1 is in the bucket and BACK when only o2 is. If both or neither
        // are in it, the result is SKIP so later rules decide. The id is compared as a decimal
        // string against the album's relative bucket id, ignoring case.
        if (String.valueOf(bucketId).equalsIgnoreCase(o1.getRelativeBucketId()) &&
                String.valueOf(bucketId).equalsIgnoreCase(o2.getRelativeBucketId())) {
            return SKIP;
        } else if (String.valueOf(bucketId).equalsIgnoreCase(o1.getRelativeBucketId())) {
            return FRONT;
        } else if (String.valueOf(bucketId).equalsIgnoreCase(o2.getRelativeBucketId())) {
            return BACK;
        }
        return SKIP;
    }

    /**
     * 比较相册信息
     *
     * @param o1 album1
     * @param o2 album2
     * @return int
     */
    final int compareAlbumInfo(final GalleryAlbum o1, final GalleryAlbum o2) {
        if (o1.getSideStatus() == o2.getSideStatus() && o1.getSortIndex() == o2.getSortIndex()
                && o1.getCreateTime() == o2.getCreateTime()) {
            // 三个参数都相等,则相等
            return EQUAL;
        }
        return SKIP;
    }

    /**
     * debug信息
     *
     * @param o1 album1
     * @param o2 album2
     * @param score1 album1.score
     * @param score2 album2.score
     */
    final void debugInfo(final GalleryAlbum o1, final GalleryAlbum o2, final double score1,
                         final double score2) {
        String album1 = o1.getValues().getAsString("albumName");
        String album2 = o2.getValues().getAsString("albumName");
        long time1 = o1.getCreateTime();
        long time2 = o2.getCreateTime();
        LOG.i(album1 + " sideStatus:" + o1.getSideStatus()
                + ", sortIndex:" + o1.getSortIndex()
                + ", time:" + time1 + ", value:" + score1);
        LOG.i(album2 + " sideStatus:" + o2.getSideStatus()
                + ", sortIndex:" + o2.getSortIndex()
                + ", time:" + time2 + ", value:" + score2);

        // print info
        StringBuilder info = new StringBuilder();
        // Equal scores take the else branch, so a tie is logged as album2 ranking higher.
        if (score1 > score2) {
            info.append(album1).append(" > ").append(album2);
        } else {
            info.append(album2).append(" > ").append(album1);
        }
        LOG.i(info.toString());
    }

    /**
     * 判空
     *
     * @param o1 album1
     * @param o2 album2
     * @return int
     */
    final int checkDataValid(final GalleryAlbum o1, final GalleryAlbum o2) {
        // Nulls sort after non-null albums: a null o1 returns BACK, a null o2 returns FRONT, and
        // two nulls compare equal.
        if (o1 == null && o2 == null) {
            return EQUAL;
        } else if (o1 == null) {
            return BACK;
        } else if (o2 == null) {
            return FRONT;
        }
        return SKIP;
    }
}
