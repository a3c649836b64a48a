/*
 * Assembles the "other" album list from sets fetched by fixed paths: normal other albums, gray
 * albums, and pull-black albums, which only contribute a count. The result holds the sorted normal
 * albums, then a divider set when gray or pull-black albums exist, then the gray albums. Sub sets
 * fetched through getAlbumSet report changes back to this set. The count and name-summary methods
 * read mAlbums as filled by the base class.
 */
package com.android.gallery3d.data;

import android.net.Uri;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.TraceControllerUtils;
import com.fyusion.sdk.R;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;

import huawei.android.hwalbumfilter.GarbageAlbum;

import java.util.ArrayList;
import java.util.List;

public class GalleryEntityOtherAlbumSet extends AlbumSet {
    private static final String TAG = LogTags.getAppTag("GalleryEntityOtherAlbumSet");

    public GalleryEntityOtherAlbumSet(Path path, GalleryApp application) {
        super(path, application);
    }

    /**
     * Watches the album table and the common entity album set's URI.
     */
    @Override
    protected Uri[] getWatchUris() {
        // watch two parts, as listed in their subsets. Their subsets include
        // common albums. normal,gray and pullback are subset of other album set
        return new Uri[] { GalleryAlbum.URI, GalleryCommonEntityAlbumSet.URI };
    }

    /**
     * Reuses a cached set first. Only when none is cached is one fetched with getMediaObject, and
     * only that branch registers this set as its listener. Returns null when the path does not
     * resolve to an AlbumSet.
     */
    private AlbumSet getAlbumSet(String path) {
        AlbumSet albumSet = null;
        MediaObject object = mApplication.getDataManager()
                .peekMediaObject(Path.fromString(path));
        if (object instanceof AlbumSet) {
            albumSet = (AlbumSet) object;
        }
        if (null == albumSet) {
            object = mApplication.getDataManager().getMediaObject(Path.fromString(path));
            if (object instanceof AlbumSet) {
                albumSet = (AlbumSet) object;
                albumSet.addContentListener(this);
            }
        }
        return albumSet;
    }

    /**
     * Removes matches from the caller's list and inserts each at the front of the result, so the
     * original order is kept. For example, [A,B,C] with A and C matching gives [A,C] and leaves
     * [B].
     */
    private List<MediaSet> getSubMediaSets(String path, ArrayList<MediaSet> mediaSets) {
        List<MediaSet> matchSets = new ArrayList<MediaSet>(16);
        AlbumSet albumSet = getAlbumSet(path);
        if (albumSet == null) {
            return matchSets;
        }
        for (int i = mediaSets.size() - 1; i >= 0; i--) {
            MediaSet set = mediaSets.get(i);
            if (set instanceof GalleryCommonEntityAlbum) {
                GalleryCommonEntityAlbum album = (GalleryCommonEntityAlbum) set;
                if (albumSet.bardianRecognition(album)) {
                    mediaSets.remove(set);
                    matchSets.add(0, set);
                }
            }
        }
        return matchSets;
    }

    /**
     * Splits an already loaded list: normal matches are taken out first, so the gray pass only
     * sees what is left. A negative pull-black size, including the -1 used when no preloading data
     * is given, triggers a fresh query of the pull-black set.
     */
    protected synchronized ArrayList<MediaSet> getSubMediaSets(ListAlbumPreloadingData preloadingData,
            ArrayList<MediaSet> mediaSets, int index) {
        ArrayList<MediaSet> subMediaSetList = new ArrayList<MediaSet>(16);

        TraceControllerUtils.beginSection("GalleryEntityOtherAlbumSet getSubMediaSets NORMAL_ALBUM");
        subMediaSetList.addAll(getSubMediaSets("/gallery/album/other/normal", mediaSets));
        TraceControllerUtils.endSection();
        TraceControllerUtils.beginSection("GalleryEntityOtherAlbumSet getSubMediaSets GRAY_ALBUM");
        // don't need request media again
        TraceControllerUtils.endSection();
        TraceControllerUtils.beginSection("GalleryEntityOtherAlbumSet getSubMediaSets PULL_BLACK_ALBUM");
        int pullBlackSize = -1;
        if (null != preloadingData) {
            pullBlackSize = preloadingData.getPullBlackSize();
            GalleryLog.d(TAG, "pullBlackSize from preloadingData is " + pullBlackSize);
        }
        if (pullBlackSize < 0) {
            GalleryLog.d(TAG, "pullBlackSize not initialize, refresh pullBlackSize");
            AlbumSet blackSet = getAlbumSet("/local/pullblack");
            pullBlackSize = blackSet.getSubMediaSets(preloadingData,index).size();
        }
        TraceControllerUtils.endSection();

        // Only the normal part is sorted; the divider and gray albums are appended afterwards in
        // their found order.
        sortAlbums(subMediaSetList);

        List<MediaSet> grayList = getSubMediaSets("/gallery/album/other/gray", mediaSets);
        // need "grayAlbum" name to show
        if (grayList.size() > 0 || 0 != pullBlackSize) {
            // The divider is added on a nonzero pull-black count even with no gray albums, so 0
            // gray and 2 pull-black gives a divider followed by nothing.
            MediaSet divide = mApplication.getDataManager().getMediaSet("/virtual/guide/divide/grayalbum");
            subMediaSetList.add(divide);
        }
        subMediaSetList.addAll(grayList);

        return subMediaSetList;
    }

    @Override
    protected synchronized ArrayList<MediaSet> getSubMediaSets(ListAlbumPreloadingData
            preloadingData, int index) {
        ArrayList<MediaSet> subMediaSetList = new ArrayList<MediaSet>(16);

        TraceControllerUtils.beginSection("GalleryEntityOtherAlbumSet getSubMediaSets NORMAL_ALBUM");
        AlbumSet normalSet = getAlbumSet("/gallery/album/other/normal");
        subMediaSetList.addAll(normalSet.getSubMediaSets(preloadingData, index));
        TraceControllerUtils.endSection();
        TraceControllerUtils.beginSection("GalleryEntityOtherAlbumSet getSubMediaSets GRAY_ALBUM");
        // don't need request media again
        TraceControllerUtils.endSection();
        TraceControllerUtils.beginSection("GalleryEntityOtherAlbumSet getSubMediaSets PULL_BLACK_ALBUM");

        AlbumSet blackSet = getAlbumSet("/local/pullblack");
        int pullBlackSize = blackSet.getSubMediaSets(preloadingData,index).size();
        TraceControllerUtils.endSection();

        sortAlbums(subMediaSetList);

        AlbumSet graySet = getAlbumSet("/gallery/album/other/gray");
        List<MediaSet> grayList = graySet.getSubMediaSets(preloadingData, index);

        // need "grayAlbum" name to show
        if (grayList.size() > 0 || 0 != pullBlackSize) {
            MediaSet divide = mApplication.getDataManager().getMediaSet("/virtual/guide/divide/grayalbum");
            subMediaSetList.add(divide);
        }
        subMediaSetList.addAll(grayList);

        return subMediaSetList;
    }

    @Override
    public String getName() {
        return mApplication.getResources().getString(R.string.other_album);
    }

    @Override
    public boolean isLeafAlbum() {
        return true;
    }

    @Override
    public String getSubName() {
        return "";
    }

    @Override
    public synchronized int getMediaItemCount() {
        if (null != mAlbums) {
            int totalCount = mAlbums.size();
            return totalCount;
        }
        return 0;
    }

    /**
     * GraySet and PullBlack subset are not included here.
     */
    public synchronized int getNormalAlbumSize() {
        // An entity album is skipped only when it can be pull-blacked and is also gray; entries of
        // other types are not counted.
        if (null == mAlbums) {
            return 0;
        }
        int count = 0;
        for (MediaSet mediaSet : mAlbums) {
            //check safe cast
            if (mediaSet instanceof GalleryEntityAlbum) {
                GalleryEntityAlbum album = (GalleryEntityAlbum) mediaSet;
                if (album.canPullBlack()
                        && GarbageAlbum.getInstance().isGaryAlbum(album.getLPath())) {
                    continue;
                }
                count++;
            }
        }
        return count;
    }

    /**
     * Joins up to five names with the localized comma. The first pass drops nameless or empty
     * albums among the first five of a copy and shrinks the window, so fewer names can appear even
     * when later albums qualify; the second pass skips gray albums.
     */
    public synchronized String getmAlbumOtherNamesconnect() {
        if (null == mAlbums) {
            return null;
        }

        StringBuffer APKAlbumNames = new StringBuffer(8);
        int shownValue = 5;
        int valueCount = mAlbums.size() > shownValue ? shownValue : mAlbums.size();
        List<MediaSet> sublist = new ArrayList<MediaSet>(mAlbums);
        for (int i = valueCount - 1; i >= 0; i--) {
            //firstly delete the empty value
            if (sublist.get(i) instanceof GalleryEntityAlbum) {
                GalleryEntityAlbum album = (GalleryEntityAlbum) sublist.get(i);
                if (album.getName() == null || album.isEmptyAlbum()) {
                    sublist.remove(i);
                    valueCount--;
                }
            }
        }
        boolean isFirst = true;
        for (int i = 0; i < valueCount; i++) {
            if (sublist.get(i) instanceof GalleryEntityAlbum) {
                GalleryEntityAlbum album = (GalleryEntityAlbum) sublist.get(i);
                if (album.canPullBlack()
                        && GarbageAlbum.getInstance().isGaryAlbum(album.getLPath())) {
                    continue;
                }
                if (!isFirst) {
                    APKAlbumNames.append(mApplication.getResources()
                                    .getString(R.string.other_album_comma))
                            .append(" ");
                }
                APKAlbumNames.append(album.getName());
                isFirst = false;
            }
        }
        return APKAlbumNames.toString();
    }

    @Override
    public synchronized MediaItem[] getMultiCoverMediaItem() {
        // This method allow no more cover image item.
        return new MediaItem[0];
    }

    @Override
    public synchronized void delete() {
        for (int i = getSubMediaSetCount() - 1; i >= 0; i--) {
            MediaSet mediaSet = getSubMediaSet(i);
            if (mediaSet != null) {
                mediaSet.delete();
                ReportToBigDataUtils.reportForThirdPartyGarbageAlbumDelete(
                        mediaSet.getBucketPath());
            }
        }
    }

    @Override
    protected boolean needFilter(GalleryEntityAlbum album) {
        return album.mDirty == 4 || album.mSideStatus == 2;
    }

    @Override
    public long reload() {
        // in divide side status, only bump the version when dirty or the cloud switch changed
        if (BucketHelper.isDivideSideStatus()) {
            boolean needReload = false;
            if (mIsCloudAutoUploadSwitchOpen != PhotoShareUtils.isCloudPhotoSwitchOpen()) {
                needReload = true;
                mIsCloudAutoUploadSwitchOpen = PhotoShareUtils.isCloudPhotoSwitchOpen();
            }
            if (mNotifier.isDirty() || needReload) {
                mDataVersion = nextVersionNumber();
            }
            // Without a dirty notifier or a switch change the version stays the same, so callers
            // see no new data.
            return mDataVersion;
        } else {
            return super.reload();
        }
    }

    @Override
    public boolean canNotDrag() {
        return true;
    }
}
