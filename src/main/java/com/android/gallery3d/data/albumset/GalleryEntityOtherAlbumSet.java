/*
 * Builds the "other albums" group: common entity albums sorted out by a normal child set and a
 * gray child set, with a divider entry between them. The normal and gray sets, looked up by path
 * through the data manager, decide membership through their bardianRecognition rules. The grouped
 * list is built either by pulling recognised albums out of a caller-supplied list or by asking
 * each child set for its own sub-sets. The resulting albums, held in the inherited mAlbums, feed
 * the album count, the joined name summary and a bulk delete; every public accessor over mAlbums
 * is synchronized.
 */
package com.android.gallery3d.data.albumset;

import android.net.Uri;

import com.android.gallery3d.R;
import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.BucketHelper;
import com.android.gallery3d.data.ListAlbumPreloadingData;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.album.GalleryCommonEntityAlbum;
import com.android.gallery3d.data.album.GalleryEntityAlbum;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.android.hwalbumfilter.GarbageAlbum;
import com.huawei.gallery.media.GalleryAlbum;

import java.util.ArrayList;
import java.util.List;

public class GalleryEntityOtherAlbumSet extends AlbumSet {
    private static final String TAG = LogTags.getAppTag(GalleryEntityOtherAlbumSet.class.getSimpleName());

    /**
     * Upper bound on how many leading albums getmAlbumOtherNamesconnect joins into its summary
     * string.
     */
    private static final int OTHER_ALBUM_MAX = 5;
    private static final int DEFAULT_BUFFER_SIZE = 8;
    private static final int DEFAULT_LIST_SIZE = 16;

    public GalleryEntityOtherAlbumSet(Path path, GalleryApp application) {
        super(path, application);
    }

    @Override
    protected Uri[] getWatchUris() {
        return new Uri[]{GalleryAlbum.URI, GalleryCommonEntityAlbumSet.URI};
    }

    @Override
    public boolean isLeafAlbum() {
        return true;
    }

    @Override
    public boolean isSupportSelected() {
        return false;
    }

    @Override
    public boolean canNotDrag() {
        return true;
    }

    @Override
    public String getSubName() {
        return "";
    }

    /**
     * Prefers an already cached object so no listener is added twice; only when the set has to be
     * created is this set registered as a content listener, so its reloads follow changes in that
     * child. Returns null if the path resolves to nothing or to a non-AlbumSet.
     */
    private AlbumSet getAlbumSet(String path) {
        MediaObject obj = mApplication.getDataManager().peekMediaObject(Path.fromString(path)).orElse(null);
        AlbumSet albumSet = null;
        if (obj instanceof AlbumSet) {
            albumSet = (AlbumSet) obj;
        }

        if (albumSet == null) {
            obj = mApplication.getDataManager().getMediaObject(Path.fromString(path)).orElse(null);
            if (obj instanceof AlbumSet) {
                albumSet = (AlbumSet) obj;
                albumSet.addContentListener(this);
            }
        }
        return albumSet;
    }

    /**
     * Moves each common entity album that the set at path recognises out of allAlbums and into the
     * result. Walks backwards so a removal never shifts an index still to be visited, and puts
     * each match in front, so the result keeps the order of allAlbums.
     */
    private List<MediaSet> getSubMediaSets(String path, ArrayList<MediaSet> allAlbums) {
        List<MediaSet> other = new ArrayList<>(DEFAULT_LIST_SIZE);
        AlbumSet set = getAlbumSet(path);
        if (set == null) {
            return other;
        }
        for (int i = allAlbums.size() - 1; i >= 0; i--) {
            MediaSet albumTmp = allAlbums.get(i);
            if (!(albumTmp instanceof GalleryCommonEntityAlbum)) {
                continue;
            }
            if (set.bardianRecognition((GalleryEntityAlbum) albumTmp)) {
                allAlbums.remove(albumTmp);
                other.add(0, albumTmp);
            }
        }
        return other;
    }

    /**
     * Takes the albums out of allAlbums instead of querying the child sets, so allAlbums loses
     * every album placed here; result is sorted normal albums, then an optional divider, then the
     * gray albums in allAlbums order.
     */
    protected synchronized ArrayList<MediaSet> getSubMediaSets(ListAlbumPreloadingData preloadingData, ArrayList<MediaSet> allAlbums, int options) {
        ArrayList<MediaSet> subMediaSets = new ArrayList<>(DEFAULT_LIST_SIZE);
        TraceControllerUtils.beginSection("GalleryEntityOtherAlbumSet getSubMediaSets NORMAL_ALBUM");
        subMediaSets.addAll(getSubMediaSets("/gallery/album/other/normal", allAlbums));
        TraceControllerUtils.endSection();
        TraceControllerUtils.beginSection("GalleryEntityOtherAlbumSet getSubMediaSets GRAY_ALBUM");
        TraceControllerUtils.endSection();
        // -1 marks "not known yet" so that a real size of zero from the preloading data can be
        // told apart and still suppress the divider.
        int pullBlackSize = -1;
        TraceControllerUtils.beginSection("GalleryEntityOtherAlbumSet getSubMediaSets PULL_BLACK_ALBUM");
        if (preloadingData != null) {
            pullBlackSize = preloadingData.getPullBlackSize();
            GalleryLog.debug(TAG, "pullBlackSize from preloadingData is " + pullBlackSize);
        }
        // The preloading data may not carry a pull-black size yet
        if (pullBlackSize < 0) {
            GalleryLog.debug(TAG, "pullBlackSize not initialize, refresh pullBlackSize");
            // Falls back to asking the pull-black set directly; the helper returns an empty list
            // rather than null, so a missing set counts as zero.
            ArrayList<MediaSet> others = getSubMediaSets("/local/pullblack", preloadingData, options);
            if (others != null) {
                pullBlackSize = others.size();
            }
        }
        TraceControllerUtils.endSection();

        // Only the normal albums are sorted; the divider and gray albums are appended afterwards
        // so they stay at the end in their own order.
        sortAlbums(subMediaSets);
        List<MediaSet> grayAlbums = getSubMediaSets("/gallery/album/other/gray", allAlbums);
        // The divider is added when there are gray albums or when pullBlackSize is nonzero, which
        // includes the case where it stayed at -1.
        if (grayAlbums.size() > 0 || pullBlackSize != 0) {
            subMediaSets.add(mApplication.getDataManager().getMediaSet("/virtual/guide/divide/grayalbum").orElse(null));
        }
        subMediaSets.addAll(grayAlbums);
        return subMediaSets;
    }

    @Override
    protected synchronized ArrayList<MediaSet> getSubMediaSets(ListAlbumPreloadingData preloadingData, int options) {
        ArrayList<MediaSet> subMediaSets = new ArrayList<>(DEFAULT_LIST_SIZE);
        ArrayList<MediaSet> others;
        TraceControllerUtils.beginSection("GalleryEntityOtherAlbumSet getSubMediaSets NORMAL_ALBUM");
        others = getSubMediaSets("/gallery/album/other/normal", preloadingData, options);
        if (others != null) {
            subMediaSets.addAll(others);
        }
        TraceControllerUtils.endSection();

        TraceControllerUtils.beginSection("GalleryEntityOtherAlbumSet getSubMediaSets GRAY_ALBUM");
        TraceControllerUtils.endSection();

        // Here a missing pull-black set counts as zero, so unlike the other overload the divider
        // never appears because of an unknown size.
        int pullBlackSize = 0;
        TraceControllerUtils.beginSection("GalleryEntityOtherAlbumSet getSubMediaSets PULL_BLACK_ALBUM");
        others = getSubMediaSets("/local/pullblack", preloadingData, options);
        pullBlackSize = (others != null) ? others.size() : 0;
        TraceControllerUtils.endSection();

        sortAlbums(subMediaSets);
        List<MediaSet> grayAlbums = getSubMediaSets("/gallery/album/other/gray", preloadingData, options);
        // grayAlbums comes from the private helper, which returns an empty list instead of null.
        if ((grayAlbums != null && grayAlbums.size() > 0) || pullBlackSize != 0) {
            subMediaSets.add(mApplication.getDataManager().getMediaSet("/virtual/guide/divide/grayalbum").orElse(null));
        }
        subMediaSets.addAll(grayAlbums);
        return subMediaSets;
    }

    @Override
    protected boolean needFilter(GalleryEntityAlbum album) {
        // Excludes albums whose dirty flag is 4 or whose side status is 2.
        return album.getDirty() == 4 || album.getSideStatus() == 2;
    }

    @Override
    public String getName() {
        return mApplication.getResources().getString(R.string.other_album);
    }

    @Override
    public synchronized int getMediaItemCount() {
        return mAlbums == null ? 0 : mAlbums.size();
    }

    /**
     * Counts entity albums in mAlbums that are not gray, that is, albums that cannot be pulled
     * black or whose path GarbageAlbum does not report through isGaryAlbum; non-entity entries
     * such as the divider are not counted.
     */
    public synchronized int getNormalAlbumSize() {
        if (mAlbums == null) {
            return 0;
        }
        int count = 0;
        for (MediaSet mediaSet : mAlbums) {
            if (mediaSet instanceof GalleryEntityAlbum) {
                GalleryEntityAlbum galleryItem = (GalleryEntityAlbum) mediaSet;
                if (!galleryItem.canPullBlack() || !GarbageAlbum.getInstance().isGaryAlbum(galleryItem.getLPath())) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Joins the names of up to five leading non-gray albums with the localized comma plus a space;
     * returns null when mAlbums is unset and an empty string when nothing qualifies. Works on a
     * copy so mAlbums is left untouched.
     */
    public synchronized String getmAlbumOtherNamesconnect() {
        if (mAlbums == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(DEFAULT_BUFFER_SIZE);
        // For example, seven albums give a cap of 5; if the second one has a null name it is
        // removed and the cap drops to 4, so the names come from the first four entries of the
        // shortened list.
        int myAlbumSize = mAlbums.size() > OTHER_ALBUM_MAX ? OTHER_ALBUM_MAX : mAlbums.size();
        int checkedSize = myAlbumSize;
        List<MediaSet> otherAlbums = new ArrayList<>(mAlbums);
        // Remove albums without a name or without content from the leading entries.
        for (int i = 0; i < checkedSize && i < otherAlbums.size(); i++) {
            if (!(otherAlbums.get(i) instanceof GalleryEntityAlbum)) {
                continue;
            }
            GalleryEntityAlbum otherAlbum = (GalleryEntityAlbum) otherAlbums.get(i);
            // After a removal the next entry slides into index i, so i is stepped back to check
            // it; the cap shrinks with the list so the second loop never reads past the end.
            if (otherAlbum.getName() == null) {
                otherAlbums.remove(i);
                myAlbumSize--;
                checkedSize--;
                i--;
            } else if (otherAlbum.isEmptyAlbum() == true) {
                otherAlbums.remove(i);
                myAlbumSize--;
                checkedSize--;
                i--;
            }
        }

        // Gray albums inside the capped range are skipped without replacement, so fewer than five
        // names may result.
        for (int i = 0; i < myAlbumSize; i++) {
            if (!(otherAlbums.get(i) instanceof GalleryEntityAlbum)) continue;
            GalleryEntityAlbum otherAlbum = (GalleryEntityAlbum) otherAlbums.get(i);
            if (otherAlbum.canPullBlack() && (GarbageAlbum.getInstance().isGaryAlbum(otherAlbum.getLPath()))) {
                continue;
            } else if (sb.length() == 0) {
                sb.append(otherAlbum.getName());
            } else {
                sb.append(mApplication.getResources().getString(R.string.other_album_comma)).append(" ").append(otherAlbum.getName());
            }
        }
        return sb.toString();
    }

    @Override
    public synchronized MediaItem[] getMultiCoverMediaItem() {
        return new MediaItem[0];
    }

    @Override
    public synchronized void delete() {
        // Walks from the last index down so that each delete, if it shrinks the sub-set list, does
        // not shift indices still to be visited.
        for (int i = getSubMediaSetCount() - 1; i >= 0; i--) {
            MediaSet mediaSet = getSubMediaSet(i).orElse(null);
            if (mediaSet != null) {
                mediaSet.delete();
                ReportToBigDataUtils.reportForThirdPartyGarbageAlbumDelete(mediaSet.getBucketPath());
            }
        }
    }

    @Override
    public synchronized long reload() {
        // In divide-side-status mode the album list is not rebuilt here; only the data version is
        // bumped when the notifier is dirty or the sync state changed, so observers still see a
        // change.
        if (BucketHelper.isDivideSideStatus()) {
            boolean dataSyncStateChanged = isDataSyncStateChanged();
            if (mNotifier.isDirty() || dataSyncStateChanged) {
                mDataVersion = nextVersionNumber();
            }
            return mDataVersion;
        }
        return super.reload();
    }

    /**
     * Never returns null: a missing child set or a null result both become an empty list.
     */
    private ArrayList<MediaSet> getSubMediaSets(String path, ListAlbumPreloadingData preloadingData, int options) {
        ArrayList<MediaSet> subMediaSets = null;
        AlbumSet albumSet = getAlbumSet(path);
        if (albumSet != null) {
            subMediaSets = albumSet.getSubMediaSets(preloadingData, options);
        }
        return (subMediaSets == null) ? new ArrayList<>(DEFAULT_LIST_SIZE) : subMediaSets;
    }

}
