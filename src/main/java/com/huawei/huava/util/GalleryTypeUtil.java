/*
 * Classifies media items in two ways: whether an item is a local video, and, for cloud-only
 * videos, whether an HDC flag is set. The second check returns one of three int codes.
 */
package com.huawei.huava.util;

import com.android.gallery3d.data.GalleryMediaItem;
import com.android.gallery3d.data.MediaItem;

/**
 * Re-Architecture 工具类
 */
public class GalleryTypeUtil {
    public static final int REMOTE_ONLY_NONE = 0;
    public static final int REMOTE_ONLY_CLOUD = 1;
    public static final int REMOTE_ONLY_HDC = 2;

    private GalleryTypeUtil() {
    }

    /**
     * 判断是否为本地视频
     *
     * @param item MediaItem
     * @return 是否为本地视频
     */
    public static boolean isLocalVideo(MediaItem item) {
        // Needs a GalleryMediaItem with a positive local media id and media type 4. Null and any
        // other MediaItem subtype give false.
        return item instanceof GalleryMediaItem
                && ((GalleryMediaItem) item).getLocalMediaId() > 0
                && item.getMediaType() == 4;
    }

    /**
     * 判断item是否为不同来源的online视频，只包含Cloud和HDC分别给1和2的值，用于区分
     *
     * @param item MediaItem
     * @return 是否为不同来源的online视频
     */
    public static int getRemoteOnlyVideoIdentified(MediaItem item) {
        // Null items, items whose media type is not 4 and items that are not cloud-only all map to
        // REMOTE_ONLY_NONE. The HDC check runs only after these pass.
        if (item == null || (item.getMediaType() != 4)
                || !item.isOnlyCloudItem()) {
            return REMOTE_ONLY_NONE;
        }
        if (!item.isContainHdc()) {
            return REMOTE_ONLY_CLOUD;
        } else {
            return REMOTE_ONLY_HDC;
        }
    }
}
