/*
 * Builds one combined, sorted album list from four source album sets and reshapes it with virtual
 * divider albums, depending on a sortable flag. getSubMediaSets gathers the sources through
 * initMergeSet and getAlbumSet. It then runs sortAlbums, filterAlbums, sortAlbums again and
 * mergeAlbums, in that order. sortAlbums refills mSortMap with per-album section data from
 * AlbumSortHelper, and the section checks in filterAlbums and mergeAlbums, as well as
 * getSectionCount, read that map, so they depend on a sort having run first. When the set is not
 * sortable, mergeAlbums replaces the albums that isOtherAlbum flags with a single entry for the
 * "other" album set.
 */
package com.android.gallery3d.data.albumset;

import android.net.Uri;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.GallerySource;
import com.android.gallery3d.data.ListAlbumPreloadingData;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.album.VirtualFunctionalAlbum;
import com.android.gallery3d.data.utils.AlbumSortHelper;
import com.android.gallery3d.util.AlbumListUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.GalleryShareFileInfo;
import com.huawei.gallery.media.GalleryShareInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class GalleryAllSortableAlbumSet extends AlbumSet {
    private static final String TAG = LogTags.getAppTag("GalleryAllSortableAlbum");
    private static final int DEFAULT_LIST_SIZE = 10;
    /**
     * Source album sets queried on each getSubMediaSets call; initMergeSet rebuilds the list every
     * time, and its order sets the concatenation order before sorting.
     */
    final List<AlbumSet> mMergeSet = new ArrayList<>(DEFAULT_LIST_SIZE);
    /**
     * Section and sort data per album, filled as a side effect of AlbumSortHelper.compare during
     * sortAlbums and cleared at the start of each sortAlbums call. A lookup returns null for an
     * album that was not in the last sorted list.
     */
    final HashMap<MediaSet, AlbumSortHelper.AlbumSortData> mSortMap =
            new HashMap<>(DEFAULT_LIST_SIZE);

    /**
     * Chooses between the sortable path (system, more and other dividers added, gray albums
     * removed, nothing folded) and the default path (more divider added when needed, other-section
     * albums folded into one entry).
     */
    private boolean mIsSortable = false;

    public GalleryAllSortableAlbumSet(Path path, GalleryApp application) {
        super(path, application);
    }

    /**
     * Call this method to change sortable/unsortable list
     *
     * @param value value for sortable list
     */
    public synchronized void setSortable(boolean value) {
        mIsSortable = value;
    }

    @Override
    protected Uri[] getWatchUris() {
        return new Uri[]{GalleryShareInfo.URI, GalleryShareFileInfo.URI, GalleryAlbum.URI,
                AlbumSortHelper.URI,
                GalleryCommonEntityAlbumSet.URI, GalleryCommonVirtualAlbumSet.URI};
    }

    @Override
    protected boolean delayInit() {
        return false;
    }

    @Override
    public String getName() {
        return "";
    }

    /**
     * Looks in the data manager cache first and creates the set only when no AlbumSet is cached
     * there. Only a set obtained on the creation path gets this object as a content listener.
     * Returns null when neither lookup yields an AlbumSet.
     */
    AlbumSet getAlbumSet(String pathStr) {
        AlbumSet mediaSet = null;
        Path path = Path.fromString(pathStr);
        // Locking on the Path object serializes the peek-then-create sequence for callers that
        // hold the same Path instance.
        synchronized (path) {
            MediaObject object = mApplication.getDataManager().peekMediaObject(path).orElse(null);
            if (object instanceof AlbumSet) {
                mediaSet = (AlbumSet) object;
            }
            if (mediaSet == null) {
                object = mApplication.getDataManager().getMediaObject(path).orElse(null);
                if (object instanceof AlbumSet) {
                    mediaSet = (AlbumSet) object;
                    mediaSet.addContentListener(this);
                }
            }
        }
        return mediaSet;
    }

    /**
     * Fixed source order: preferential entity albums, common virtual albums, common entity albums
     * encoded through GallerySource, then shared albums. The list is built locally and swapped in
     * with clear and addAll inside this synchronized method.
     */
    protected synchronized void initMergeSet() {
        List<AlbumSet> mergeSet = new ArrayList<>();
        mergeSet.add(getAlbumSet("/gallery/album/entity/preferential/*"));
        mergeSet.add(getAlbumSet("/gallery/album/virtual/common/*"));
        mergeSet.add(getAlbumSet(GallerySource.encodeGalleryAlbumSet("/gallery/album/entity/common/*", 1)));
        mergeSet.add(getAlbumSet("/photoshare/all"));
        mMergeSet.clear();
        mMergeSet.addAll(mergeSet);
    }

    @Override
    protected synchronized ArrayList<MediaSet> getSubMediaSets(
            ListAlbumPreloadingData data, int param) {
        ArrayList<MediaSet> albums = new ArrayList<>();
        initMergeSet();
        int mergeSetSize = mMergeSet.size();
        for (int i = 0; i < mergeSetSize; i++) {
            AlbumSet set = mMergeSet.get(i);
            TraceControllerUtils.beginSection("getSubMediaSets SystemAlbumSet " + set.getClass());
            albums.addAll(set.getSubMediaSets(data, param));
            TraceControllerUtils.endSection();
        }
        // The first sort fills mSortMap so filterAlbums can judge sections. filterAlbums may
        // append divider albums at the end, so the second sort positions them and refreshes
        // mSortMap before mergeAlbums reads it.
        sortAlbums(albums);
        filterAlbums(albums);
        sortAlbums(albums);
        mergeAlbums(data, albums);
        return albums;
    }

    @Override
    protected void mergeAlbums(ListAlbumPreloadingData data, ArrayList<MediaSet> albums) {
        // In sortable mode nothing is folded, so the list keeps every album that filterAlbums
        // left.
        if (albums == null || mIsSortable) {
            return;
        }
        int size = albums.size();
        boolean hasOtherAlbum = false;
        // Walking backward keeps the indices of not-yet-visited entries valid while entries are
        // removed.
        for (int i = size - 1; i >= 0; i--) {
            MediaSet mediaSet = albums.get(i);
            AlbumSortHelper.AlbumSortData data1 = mSortMap.get(mediaSet);
            if (isOtherAlbum(mediaSet, data1)) {
                albums.remove(mediaSet);
                hasOtherAlbum = true;
            }
        }
        // The pull-black set is queried only when no album was folded, because otherwise the other
        // entry is already needed. Example: with no section 4 or 5 albums but one pull-black
        // sub-album, the other set is still appended.
        if (!hasOtherAlbum) {
            TraceControllerUtils.beginSection("mergeAlbums.LOCAL_PULL_BACK_ALBUMSET_STRING");

            AlbumSet localAlbumSet = getAlbumSet("/local/pullblack");
            ArrayList<MediaSet> subSet = localAlbumSet.getSubMediaSets(data, 0);
            hasOtherAlbum = subSet.size() > 0;
            TraceControllerUtils.endSection();
        }
        if (hasOtherAlbum) {
            // The contains check keeps the other entry from being added twice.
            AlbumSet set = getAlbumSet("/gallery/album/all/sortable/other");
            if (!albums.contains(set)) {
                albums.add(set);
            }
        }
    }

    /**
     * True for albums in section 4 or 5. A VirtualFunctionalAlbum qualifies only when its type is
     * 19. Missing sort data yields false, so albums absent from mSortMap are never folded.
     */
    protected boolean isOtherAlbum(MediaSet mediaSet, AlbumSortHelper.AlbumSortData data) {
        if (mediaSet == null || data == null) {
            GalleryLog.debug(TAG, "set = " + mediaSet + ", data = " + data);
            return false;
        }
        boolean isGrayVirtualAlbum = false;

        boolean isVirtualAlbum = mediaSet instanceof VirtualFunctionalAlbum;
        if (isVirtualAlbum) {
            VirtualFunctionalAlbum albumSet = (VirtualFunctionalAlbum) mediaSet;
            isGrayVirtualAlbum = albumSet.getType() == 19;

        }

        boolean isOtherSection = data.getSectionIndex() == 4
                || data.getSectionIndex() == 5;
        return !(isVirtualAlbum && !isGrayVirtualAlbum) && isOtherSection;
    }

    /**
     * Same rule as isOtherAlbum, but it also accepts section 3. It decides whether the more
     * divider is needed in unsortable mode.
     */
    boolean isMoreAlbum(MediaSet mediaSet, AlbumSortHelper.AlbumSortData data) {
        if (mediaSet == null || data == null) {
            GalleryLog.debug(TAG, "set = " + mediaSet + ", data = " + data);
            return false;
        }
        boolean isGrayVirtualAlbum = false;
        boolean isVirtualAlbum = mediaSet instanceof VirtualFunctionalAlbum;
        if (isVirtualAlbum) {
            VirtualFunctionalAlbum albumSet = (VirtualFunctionalAlbum) mediaSet;
            isGrayVirtualAlbum = albumSet.getType() == 19;

        }

        boolean isMoreAlbum = data.getSectionIndex() == 4
                || data.getSectionIndex() == 5
                || data.getSectionIndex() == 3;

        return !(isVirtualAlbum && !isGrayVirtualAlbum) && isMoreAlbum;
    }

    /**
     * True for non-virtual albums in section 5. Without sort data, it falls back to
     * AlbumListUtils.isBlockAlbumSet on the set.
     */
    protected boolean isGrayAlbum(MediaSet mediaSet, AlbumSortHelper.AlbumSortData data) {
        if (mediaSet == null || data == null) {
            GalleryLog.debug(TAG, "set = " + mediaSet + ", data = " + data);
            return AlbumListUtils.isBlockAlbumSet(mediaSet);
        }
        boolean isVirtualAlbum = mediaSet instanceof VirtualFunctionalAlbum;
        boolean isGrayAlbum = data.getSectionIndex() == 5;
        return !isVirtualAlbum && isGrayAlbum;
    }

    private boolean isVirtualAlbum(MediaSet mediaSet) {
        return mediaSet instanceof VirtualFunctionalAlbum;
    }

    /**
     * Every VirtualFunctionalAlbum is dropped first, including dividers added on an earlier pass.
     * Then only the dividers the current mode needs are added back.
     */
    @Override
    protected synchronized void filterAlbums(ArrayList<MediaSet> albums) {
        if (albums == null) {
            return;
        }
        removeAlbum(albums, object -> isVirtualAlbum(object));
        if (mIsSortable) {
            addSortableVirtualAlbum(albums);
            removeUnSortableAlbum(albums);
        } else {
            addUnSortableVirtualAlbum(albums);
        }
    }

    /**
     * The system album, more and other dividers are added whenever they are absent, because their
     * predicate and flag are both true. The personal divider is never added here, because both its
     * predicate and its flag are false.
     */
    private void addSortableVirtualAlbum(ArrayList<MediaSet> albums) {
        addVirtualAlbum(albums, "/virtual/guide/divide/systemalbum",
                14, object -> true, true);
        addVirtualAlbum(albums, "/virtual/guide/divide/personal",
                23, object -> false, false);
        addVirtualAlbum(albums, "/virtual/guide/divide/more",
                25, object -> true, true);
        addVirtualAlbum(albums, "/virtual/guide/divide/other",
                24, object -> true, true);
    }

    /**
     * Drops gray albums (see isGrayAlbum). This relies on mSortMap from the sort that preceded
     * filterAlbums.
     */
    private void removeUnSortableAlbum(ArrayList<MediaSet> albums) {
        removeAlbum(albums, object -> {
            AlbumSortHelper.AlbumSortData data = mSortMap.get(object);
            return isGrayAlbum(object, data);
        });
    }

    /**
     * The more divider is added only if at least one album passes isMoreAlbum.
     */
    private void addUnSortableVirtualAlbum(ArrayList<MediaSet> albums) {
        addVirtualAlbum(albums, "/virtual/guide/divide/more",
                25, object -> {
                    AlbumSortHelper.AlbumSortData data = mSortMap.get(object);
                    return isMoreAlbum(object, data);
                });

    }

    /**
     * This overload adds the album only when at least one entry satisfies suitable.
     */
    void addVirtualAlbum(ArrayList<MediaSet> albums, String path, int type, Suitable suitable) {
        addVirtualAlbum(albums, path, type, suitable, false);
    }

    /**
     * Appends the set at path when showVirtualAlbum is true or any entry satisfies suitable,
     * unless a VirtualFunctionalAlbum of the same type is already in the list. Example: with the
     * flag false and no suitable entry, nothing is added. With one suitable entry and no album of
     * that type, the set is fetched and appended at the end, and the next sort positions it.
     */
    void addVirtualAlbum(ArrayList<MediaSet> albums, String path, int type, Suitable suitable,
            boolean showVirtualAlbum) {

        int size = albums.size();
        boolean addVirtualAlbum = showVirtualAlbum;
        boolean hasVirtualAlbum = false;
        for (int i = size - 1; i >= 0; i--) {
            MediaSet mediaSet = albums.get(i);
            if (suitable.isSuitable(mediaSet)) {
                addVirtualAlbum = true;
            }
            if (mediaSet instanceof VirtualFunctionalAlbum
                    && ((VirtualFunctionalAlbum) mediaSet).getType() == type) {
                hasVirtualAlbum = true;
            }
        }
        if (addVirtualAlbum && !hasVirtualAlbum) {
            // getMediaObject creates the object if it is not cached. An empty or non-MediaSet
            // result is skipped.
            MediaObject object = mApplication.getDataManager()
                    .getMediaObject(Path.fromString(path)).orElse(null);
            if (object instanceof MediaSet) {
                albums.add((MediaSet) object);
            }
        }
    }

    /**
     * Removes every entry matching suitable, walking backward so the pending indices stay valid.
     */
    void removeAlbum(ArrayList<MediaSet> albums, Suitable suitable) {
        int size = albums.size();
        for (int i = size - 1; i >= 0; i--) {
            MediaSet mediaSet = albums.get(i);
            if (suitable.isSuitable(mediaSet)) {
                albums.remove(mediaSet);
            }
        }
    }

    @Override
    protected synchronized void sortAlbums(ArrayList<MediaSet> albums) {
        // The map is cleared first so that entries for albums removed since the last sort do not
        // linger.
        mSortMap.clear();
        // only one element, we need to compare the element to itself in order to get the sectionIndex
        if (albums == null || albums.isEmpty()) {
            return;
        }
        if (albums.size() == 1) {
            AlbumSortHelper.compare(albums.get(0), albums.get(0), mSortMap);
        } else {
            Collections.sort(albums,
                    (set1, set2) -> AlbumSortHelper.compare(set1, set2, mSortMap));
        }
    }

    /**
     * Counts entries of mAlbums whose mSortMap data has the given section. Albums without map data
     * are not counted, so the result reflects the most recent sortAlbums call.
     */
    public synchronized int getSectionCount(int sectionIndex) {
        int count = 0;
        for (MediaSet mediaSet : mAlbums) {
            AlbumSortHelper.AlbumSortData data = mSortMap.get(mediaSet);
            if (data != null && data.getSectionIndex() == sectionIndex) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void oneFakeChange() {
        if (mNotifier != null) {
            mNotifier.fakeChange();
        }
    }

    /**
     * Predicate used by addVirtualAlbum and removeAlbum. Every caller in this class supplies it as
     * a lambda.
     */
    interface Suitable {
        boolean isSuitable(MediaSet set);
    }
}
