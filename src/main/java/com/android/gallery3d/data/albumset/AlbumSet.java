/*
 * Base for a media set whose children are albums, held in mAlbums. The list is filled either
 * synchronously through the subclass's getSubMediaSets or in the background through an
 * AlbumsLoader. Counting calls load it on first use when delayInit allows, then filter, sort and
 * possibly merge it. reload checks a change notifier, a reload notifier and the cloud photo
 * switch; it then starts a background load or adopts the loader's finished result. Either way it
 * advances mDataVersion when something changed. Selected-album views work on a copy that drops
 * gray, photo-share, virtual functional and recycle albums.
 */
package com.android.gallery3d.data.albumset;

import android.net.Uri;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.ChangeNotifier;
import com.android.gallery3d.data.ListAlbumPreloadingData;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.ReloadNotifier;
import com.android.gallery3d.data.album.GalleryEntityAlbum;
import com.android.gallery3d.data.album.GalleryRecycleAlbum;
import com.android.gallery3d.data.album.VirtualFunctionalAlbum;
import com.android.gallery3d.data.datainterface.ContentListener;
import com.android.gallery3d.util.ConstantUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public abstract class AlbumSet extends MediaSet
  implements ContentListener
{
  private static final String TAG = LogTags.getAppTag("AlbumSet");
  /**
   * Replaced as a whole by a direct or background load result, and cleared before a restart with a
   * new reload type.
   */
  protected ArrayList<MediaSet> mAlbums = new ArrayList(32);

  protected ArrayList<MediaSet> mTempAlbums = new ArrayList(32);

  protected boolean mIsCloudAutoUploadSwitchOpen = false;

  /**
   * Reload type handed to the loader; it starts at 6, the same value the synchronous count paths
   * pass to getSubMediaSets.
   */
  private int mReloadType = 6;
  protected final GalleryApp mApplication;
  protected final ChangeNotifier mNotifier;
  protected final LoaderDelegate<ArrayList<MediaSet>> mLoader;
  private final ReloadNotifier mReloader;

  public AlbumSet(Path path, GalleryApp application)
  {
    super(path, nextVersionNumber());
    this.mNotifier = new ChangeNotifier(this, getWatchUris(), application);
    this.mApplication = application;
    this.mLoader = new AlbumsLoader(application, this);
    this.mReloader = new ReloadNotifier(this, ConstantUtils.RELOAD_URI_ALBUMSET, application);
  }

  protected ArrayList<MediaSet> getSubMediaSets(int type)
  {
    return getSubMediaSets(null, type);
  }

  public boolean isLoading()
  {
    return this.mLoader.isLoading();
  }

  public ArrayList<MediaItem> getCoverItems()
  {
    return new ArrayList(1);
  }

  protected abstract ArrayList<MediaSet> getSubMediaSets(ListAlbumPreloadingData data, int type);

  protected abstract Uri[] getWatchUris();

  /**
   * The isDirty results are discarded; the calls are made for their effect on the two notifiers
   * before the version advances.
   */
  private void resetDirty()
  {
    this.mNotifier.isDirty();
    this.mReloader.isDirty();
    this.mDataVersion = nextVersionNumber();
  }

  public int getSubMediaSetCount()
  {
    return getSubMediaSetCount(null);
  }

  public synchronized int getSubMediaSetCount(ListAlbumPreloadingData data)
  {
    boolean loaded = false;
    // Loads directly only when delayInit is false and nothing is loaded yet. With the default
    // delayInit of true, the list comes only from the background loader through reload.
    if (!delayInit()) {
      if (this.mAlbums.isEmpty()) {
        this.mAlbums = getSubMediaSets(data, 6);
        loaded = true;
        // An empty result skips resetDirty and leaves mAlbums empty, so the next count call tries
        // the direct load again.
        if (!this.mAlbums.isEmpty()) {
          resetDirty();
        }
      }
    }
    // Filtering and sorting run on every call, even when nothing was loaded, so albums whose dirty
    // state has become 4 are dropped here.
    filterAlbums(this.mAlbums);
    sortAlbums(this.mAlbums);
    // Merging runs only right after a direct load, unless a subclass forces it through forceMerge.
    if ((loaded) || (forceMerge(data)))
      mergeAlbums(data, this.mAlbums);
    return this.mAlbums.size();
  }

  protected void sortAlbums(ArrayList<MediaSet> albums) {
  }

  protected void mergeAlbums(ListAlbumPreloadingData data, ArrayList<MediaSet> albums)
  {
  }

  protected boolean forceMerge(ListAlbumPreloadingData data)
  {
    synchronized (this) {
    }
    return false;
  }

  public synchronized int getSubSelectedMediaSetCount() {
    boolean loaded = false;
    if (!delayInit())
      if (this.mAlbums.isEmpty()) {
        // Unlike getSubMediaSetCount, this resets the version before loading and whether or not
        // the load returns anything.
        resetDirty();
        this.mAlbums = getSubMediaSets(6);
        loaded = true;
      }
    filterAlbums(this.mAlbums);
    sortAlbums(this.mAlbums);
    if (loaded) {
      mergeAlbums(null, this.mAlbums);
    }
    // Counts the filtered copy, so the result can be lower than getSubMediaSetCount.
    List selectedAlbums = filerSelectAlbums();
    return selectedAlbums.size();
  }

  private List<MediaSet> filerSelectAlbums() {
    // Removals happen on a shallow clone, so mAlbums keeps every album; the empty-list fallback
    // yields zero albums.
    Object copy = this.mAlbums.clone();
    List albums = Collections.emptyList();
    if ((copy instanceof ArrayList)) {
      albums = (ArrayList)copy;
    }
    // Walks backwards so that removing an element does not shift the indexes still to be visited.
    for (int i = albums.size() - 1; i >= 0; i--) {
      MediaSet set = (MediaSet)albums.get(i);
      if ((set instanceof GalleryEntityAlbum)) {
        GalleryEntityAlbum entityAlbum = (GalleryEntityAlbum)set;
        if (entityAlbum.isGrayAlbum()) {
          albums.remove(set);
        }
      }
      if (((set instanceof PhotoShareAlbumSet)) || ((set instanceof VirtualFunctionalAlbum)) || ((set instanceof GalleryRecycleAlbum))) {
        albums.remove(set);
      }
    }
    return albums;
  }

  protected void filterAlbums(ArrayList<MediaSet> albums)
  {
    if (albums == null) {
      return;
    }
    // Walks backwards for the same reason as above: removals must not shift unvisited indexes.
    for (int i = albums.size() - 1; i >= 0; i--) {
      MediaSet set = albums.get(i);
      if ((set instanceof GalleryEntityAlbum)) {
        GalleryEntityAlbum entityAlbum = (GalleryEntityAlbum)set;
        if (needFilter(entityAlbum))
          albums.remove(set);
      }
    }
  }

  protected boolean bardianRecognition(GalleryEntityAlbum album)
  {
    return true;
  }

  protected boolean needFilter(GalleryEntityAlbum album)
  {
    // Albums whose dirty state equals 4 are removed by filterAlbums.
    return album.getDirty() == 4;
  }

  protected boolean delayInit()
  {
    // Defaults to true, so base-class counting never loads synchronously; subclasses return false
    // to load on the first count.
    return true;
  }

  public boolean isLeafAlbum() {
    return false;
  }

  /**
   * Returns empty and logs when the index is out of range.
   */
  public synchronized Optional<MediaSet> getSubMediaSet(int index)
  {
    // A null element at a valid index also yields empty, through ofNullable.
    if ((index >= 0) && (index < this.mAlbums.size())) {
      return Optional.ofNullable(this.mAlbums.get(index));
    }

    GalleryLog.d(TAG, "getSubMediaSet error. mAlbums size is " + this.mAlbums.size() + ", index is " + index);

    return Optional.empty();
  }

  public MediaSet getSubSelectedMediaSet(int index) {
    // Builds a fresh filtered copy on each call. An index taken from getSubSelectedMediaSetCount
    // names the same album only while mAlbums is unchanged, and a bad index returns null.
    List selectedAlbums = filerSelectAlbums();
    if ((index >= 0) && (index < selectedAlbums.size())) {
      return (MediaSet)selectedAlbums.get(index);
    }

    GalleryLog.d(TAG, "getSubMediaSet error. mAlbums size is " + selectedAlbums.size() + ", index is " + index);

    return null;
  }

  public long reload() {
    boolean wasSwitchOpen = this.mIsCloudAutoUploadSwitchOpen;
    // A change in the cloud photo switch is treated like a content change and forces a new load.
    boolean isSwitchOpen = PhotoShareUtils.isCloudPhotoSwitchOpen();
    boolean switchChanged = false;
    if (wasSwitchOpen != isSwitchOpen) {
      this.mIsCloudAutoUploadSwitchOpen = PhotoShareUtils.isCloudPhotoSwitchOpen();
      switchChanged = true;
    }
    int oldReloadType = this.mReloadType;
    // The reloader's dirty state is read once and kept, and its reload type is taken only when
    // that state reports dirty.
    boolean reloaderDirty = this.mReloader.isDirty();
    if (reloaderDirty) {
      this.mReloadType = this.mReloader.getReloadType();
    }
    // Any dirty source starts a background load. Otherwise the loader's finished result, if there
    // is one, is adopted.
    if ((this.mNotifier.isDirty()) || (reloaderDirty) || (switchChanged)) {
      // When delayInit is false and mAlbums is empty, no load starts here and the next count call
      // loads directly; the version still advances below.
      if ((delayInit()) || (!this.mAlbums.isEmpty())) {
        this.mLoader.startLoad(this.mReloadType);
      }
    } else if (oldReloadType != this.mReloadType) {
      this.mAlbums.clear();
      this.mLoader.startLoad(this.mReloadType);
    } else {
      boolean hasResult = true;
      // A null result means no new list is ready, so the current mAlbums stays.
      ArrayList<MediaSet> loadedResult = this.mLoader.getLoadedResult();
      if (loadedResult != null) {
        this.mAlbums = loadedResult;
        mergeAlbums(null, this.mAlbums);
        printLog("mAlbums set size is " + loadedResult.size() + ", mloader is " + this.mLoader);
      } else {
        hasResult = false;
      }
      // The version advances if a result was adopted or if a child album reports a newer version.
      // For example, with mDataVersion 10, a child whose reload returns 12 bumps it even when no
      // result arrived.
      if (isVersionChanged(hasResult)) {
        this.mDataVersion = nextVersionNumber();
      }
      return this.mDataVersion;
    }
    // Every path that reaches here returns a new version, even when no load was started.
    this.mDataVersion = nextVersionNumber();
    return this.mDataVersion;
  }

  private boolean isVersionChanged(boolean changed)
  {
    // Iterates a clone of mAlbums. It stops at the first child reporting a newer version, so the
    // remaining children are not reloaded in that pass.
    Object copy = this.mAlbums.clone();
    List albums = Collections.emptyList();
    if ((copy instanceof ArrayList)) {
      albums = (ArrayList)copy;
    }
    int size = albums.size();
    for (int i = 0; i < size; i++) {
      MediaSet set = (MediaSet)albums.get(i);
      long version = set.reload();
      if (version > this.mDataVersion) {
        return true;
      }
    }
    return changed;
  }

  public void onContentDirty() {
    notifyContentChanged();
  }

  /**
   * Background loader contract: startLoad begins work for a reload type, isLoading reports whether
   * it is running, and reload treats a null getLoadedResult as no finished list.
   */
  public static abstract interface LoaderDelegate<T extends List>
  {
    public abstract void startLoad(int reloadType);

    public abstract boolean isLoading();

    public abstract T getLoadedResult();
  }
}
