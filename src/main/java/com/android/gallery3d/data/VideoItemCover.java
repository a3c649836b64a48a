/*
 * Presents a video's AI story cover as a media item. VideoItemCover wraps the source video item,
 * reports that item's MIME type and size, and hands image requests to VideoCoverRequest. The
 * request queries the video's story rows, optionally narrowed to one group, and keeps the row with
 * the largest joined_duration. It parses that row's coverData JSON into cover entries, picks an
 * entry by request type, decodes the entry's image file and crops it around the face rectangle.
 * getPeopleCount separately counts matching story rows through a content resolver query and caches
 * the capped result.
 */
package com.android.gallery3d.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.graphics.RectF;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ThreadPool;
import com.google.gson.Gson;
import com.huawei.gallery.bridge.AiBridge;
import com.huawei.gallery.feature.galleryvision.basemodel.VideoCoverData;
import com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel.VideoAiStoryColumn;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.photomore.video.AIVideoStory;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

public class VideoItemCover extends MediaItem {
    private static final MyPrinter LOG = new MyPrinter(LogTags.getAppTag("VideoItemCover"));

    private static final int DEFAULT = -1;
    private static final int LIST_MIN_SIZE = 2;

    private GalleryApp mApplication;
    private MediaItem mOriginItem;
    /**
     * Starts at -1 so getPeopleCount knows no query has run; any negative value stored later also
     * makes the next call query again.
     */
    private int mPeopleCount = DEFAULT;
    /**
     * Passed on to VideoCoverRequest, where -1 means the stories are not filtered by group.
     */
    private int mGroupId;

    public VideoItemCover(Path path, GalleryApp app, MediaItem itemVideo,
            int groupId) {
        super(path, nextVersionNumber());
        mApplication = Utils.checkNotNull(app);
        mOriginItem = itemVideo;
        mGroupId = groupId;
    }

    public int getPeopleCount() {
        // The query binds the original video's id, and the result is reused on later calls once
        // setPeopleCount has stored zero or more. For example, three matching rows are stored and
        // returned as 1.
        if (mPeopleCount < 0) {
            setPeopleCount(GalleryDatabaseUtils.queryCount(mApplication.getContentResolver(),
                    VideoAiStoryColumn.URI,
                    "hash IN ( SELECT hash FROM gallery_media WHERE  _id = ? ) "+
                            "AND summary_duration >= 10000000 AND "
                            + "(process_state = '3' OR "
                            + "process_state = '4')", new String[] {
                            String.valueOf(mOriginItem.getId())
                    }));
        }
        return mPeopleCount;
    }

    private void setPeopleCount(int count) {
        // Counts above one are capped at one
        mPeopleCount = count > 1 ? 1 : count;
    }

    @Override
    public ThreadPool.Job<Bitmap> requestImage(int type) {
        // A new job is built on every call; the type decides which cover entry and crop margin
        // getVideoCoverBitmap uses, and unsupported types end in a null bitmap.
        return new VideoCoverRequest(mApplication, this, mOriginItem, type, mGroupId);
    }

    @Override
    public ThreadPool.Job<BitmapRegionDecoder> requestLargeImage() {
        // Callers get a null job here and must not expect a region decoder for a cover.
        LOG.e("Cannot request large image to cover !");
        return null;
    }

    @Override
    public String getMimeType() {
        return mOriginItem.getMimeType();
    }

    /**
     * Width and height are the source video's, not those of the cropped cover bitmap.
     */
    @Override
    public int getWidth() {
        return mOriginItem.getWidth();
    }

    @Override
    public int getHeight() {
        return mOriginItem.getHeight();
    }

    public static class VideoCoverRequest extends ImageCacheRequest {

        private String mFilePath;
        private MediaItem mMediaItem;
        private int mGroupId;

        VideoCoverRequest(GalleryApp application, MediaItem cover, MediaItem itemVideo,
                int type, int groupId) {
            // The cache info pairs the cover item with the video's file path and modification
            // time, so a modified video file gives different cache info.
            super(application, new CacheInfo(cover, itemVideo.getFilePath(),
                    itemVideo.getDateModifiedInSec(), type, MediaItem.getTargetSize(type),
                    -1));
            mMediaItem = itemVideo;
            mFilePath = itemVideo.getFilePath();
            mGroupId = groupId;
        }

        @Override
        public Bitmap onDecodeOriginal(ThreadPool.JobContext jobContext, int type) {
            long startTime = System.currentTimeMillis();
            String where;
            String[] selectArgs;
            // A group id of -1 selects every story of the video; any other value adds the groupId
            // filter and a second bound argument.
            if(mGroupId == -1){
                where = AIVideoStory.getWhereClauseWithId(mMediaItem);
                selectArgs = new String[] { String.valueOf(mMediaItem.getId()) };
            } else {
                where = AIVideoStory.getWhereClauseWithId(mMediaItem) + " AND groupId = ? ";
                selectArgs = new String[] { String.valueOf(mMediaItem.getId()),
                        String.valueOf(mGroupId)};
            }
            // Sorting by joined_duration descending puts the story with the longest joined
            // duration at index 0, which is the only row used.
            List<AIVideoStory> videoStories = GalleryDatabaseUtils.query(
                    mApplication.getContentResolver(),
                    AIVideoStory.QUERY_CONTENT,
                    where, selectArgs, "joined_duration DESC ");
            AiBridge.print("query stories ", startTime);
            if (videoStories.isEmpty()) {
                return null;
            }
            AIVideoStory story = videoStories.get(0);
            // Gson returns null for a null or empty coverData string, which is why the array is
            // checked before it is wrapped in a list.
            VideoCoverData[] coverArray = new Gson()
                    .fromJson(story.coverData, VideoCoverData[].class);
            List<VideoCoverData> datas = coverArray == null ? null : Arrays.asList(coverArray);
            if (datas != null && !datas.isEmpty()) {
                return getVideoCoverBitmap(type, datas).orElse(null);
            } else {
                LOG.w("can't find cover");
                return null;
            }
        }

        private Optional<Bitmap> getVideoCoverBitmap(int type, List<VideoCoverData> datas) {
            long startTime = System.currentTimeMillis();
            VideoCoverData data;
            float ratio = 16f;
            float height = 9f;
            float enlarge = 0.1f;
            // Type 2 uses the first entry, with ratio and height both 1 and an enlarge factor of
            // 0.45. Type 33 uses the first entry with the 16 and 9 defaults and 0.1. Type 34 needs
            // at least LIST_MIN_SIZE entries and uses the second. Any other type yields no bitmap.
            if (type == 2) {
                if (ListUtil.isEmpty(datas)) {
                    return Optional.empty();
                }
                data = datas.get(0);
                ratio = 1f;
                height = 1f;
                enlarge = 0.45f;
            } else if (type == 33) {
                if (ListUtil.isEmpty(datas)) {
                    return Optional.empty();
                }
                data = datas.get(0);
            } else if (type == 34) {
                if (ListUtil.isEmpty(datas) || datas.size() < LIST_MIN_SIZE) {
                    return Optional.empty();
                }
                data = datas.get(1);
            } else {
                return Optional.empty();
            }

            Rect faceRect = data.getVideoFaces();
            // decodeFile returns null when the entry's file is missing or cannot be decoded, and
            // that gives an empty result.
            Bitmap srcBitmap = BitmapFactory.decodeFile(data.getFilePath());
            if (srcBitmap == null) {
                return Optional.empty();
            }
            // The four values are packed as left, top, right and bottom: ratio, source width,
            // height, source height. On a 1920 by 1080 frame with type 33 that is 16, 1920, 9,
            // 1080.
            RectF realRatio = new RectF(ratio, srcBitmap.getWidth(), height, srcBitmap.getHeight());
            Rect showRect = AiBridge.enlarge(faceRect, realRatio, enlarge);
            AiBridge.print("decode bitmap ", startTime);
            // showRect must lie inside srcBitmap, because Bitmap.createBitmap rejects a region
            // that extends past the source bounds.
            Bitmap outBitmap = Bitmap.createBitmap(srcBitmap, showRect.left, showRect.top,
                    showRect.width(), showRect.height());
            return Optional.ofNullable(outBitmap);
        }

        @Override
        public String workContent() {
            return "decode thumbnail from file: " + mFilePath;
        }
    }
}
