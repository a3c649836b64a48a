/*
 * Lists the albums a remote device shares as a MediaSet whose children are DistributeShareAlbum
 * objects. Service connections, screen changes and its notifier mark it for reload. reload() reads
 * every album through a DistributeAlbumWindow, reuses or creates each album on its path and
 * reloads it. It then swaps the list under mLock. Child albums report changes back through
 * onContentDirty.
 */
package com.android.gallery3d.data;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.datainterface.ContentListener;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.distributed.data.client.SharedData;
import com.huawei.gallery.distributeshare.DistributedDataSdkHelper;
import com.huawei.gallery.distributeshare.alldevices.DeviceAlbumSetJumper;
import com.huawei.gallery.feature.distributeshare.OnDataServiceConnectListener;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

public class DistributeShareAlbumSet extends MediaSet implements ContentListener,
        DeviceAlbumSetJumper.OnScreenChangedListener, OnDataServiceConnectListener {
    private static final int TYPE_ALL = -1;
    private static final MyPrinter LOG =
            new MyPrinter(LogTags.getDistributeSharedTag("DistributeShareAlbumSet"));
    private GalleryApp mApplication;
    private List<DistributeShareAlbum> mAlbums;
    private String mDeviceId;
    private boolean mIsLoading;
    private final Object mLock = new Object();
    private final DistributeShareNotifier mNotifier;
    /**
     * Both flags start true so that the first reload loads data.
     */
    private AtomicBoolean mScreenChanged = new AtomicBoolean(true);
    private AtomicBoolean mServiceChanged = new AtomicBoolean(true);

    public DistributeShareAlbumSet(Path path, GalleryApp application, String deviceId) {
        super(path, nextVersionNumber());
        mAlbums = new ArrayList<>();
        mApplication = application;
        mDeviceId = deviceId;
        mNotifier = new DistributeShareNotifier(this, TYPE_ALL);
        DistributedDataSdkHelper.getsInstance().getSdkListenerHolder().addServiceListener(this);
        DeviceAlbumSetJumper.addListener(this);
    }

    @Override
    public void onServiceConnected() throws Exception {
        // Notifies only on the first event since the last reload; later events before the next
        // reload find the flag already true.
        if (mServiceChanged.compareAndSet(false, true)) {
            notifyContentChanged();
        }
    }

    @Override
    public void onScreenChanged() {
        if (mScreenChanged.compareAndSet(false, true)) {
            notifyContentChanged();
        }
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    @Override
    public int getSubMediaSetCount(ListAlbumPreloadingData listAlbumPreloadingData) {
        return getSubMediaSetCount();
    }

    @Override
    public int getSubMediaSetCount() {
        synchronized (mLock) {
            return mAlbums.size();
        }
    }

    @Override
    public Optional<MediaSet> getSubMediaSet(int index) {
        synchronized (mLock) {
            // An index out of range gives Optional.empty() instead of throwing.
            if (ListUtil.indexOutOfRange(mAlbums, index)) {
                return Optional.empty();
            }
            return Optional.ofNullable(mAlbums.get(index));
        }
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public synchronized boolean isLoading() {
        synchronized (mLock) {
            return mIsLoading;
        }
    }

    @Override
    public long reload() {
        TraceControllerUtils.beginSection("DistributeShareAlbumSet.reload");
        List<DistributeShareAlbum> albumList = new ArrayList<>();
        boolean contentDirty = mNotifier.isDirty();
        // Both flags are cleared up front and unconditionally, so events arriving during the load
        // set them again and cause another reload.
        boolean contentServiceChanged = mServiceChanged.compareAndSet(true, false);
        boolean screenChanged = mScreenChanged.compareAndSet(true, false);
        if (contentDirty || contentServiceChanged || screenChanged) {
            mIsLoading = true;
            LOG.d("reload Distribute shared album set data when dirty");
            // On any exception the album list and data version stay unchanged, and because the
            // flags were already cleared, a retry waits for the next event or dirty notice;
            // finally always clears mIsLoading.
            try (DistributeAlbumWindow window = new DistributeAlbumWindow(mDeviceId)) {
                int albumCount = window.getCount();
                LOG.i("album count=" + albumCount);
                // A count of 0 still reaches the swap below, so the set becomes empty and its
                // version is bumped.
                if (albumCount > 0) {
                    List<GalleryAlbum> albums = window.getItems(0, albumCount);
                    Path setPath = Path.fromString("/distribute/album").getChild(mDeviceId);
                    for (GalleryAlbum album : albums) {
                        DistributeShareAlbum distributeShareAlbum =
                                createOrUpdate(album, setPath);
                        albumList.add(distributeShareAlbum);
                    }
                }
                // The list is built outside the lock and swapped inside it, so readers see either
                // the old list or the new one.
                synchronized (mLock) {
                    LOG.i("update albums " + albumList.size());
                    mAlbums.clear();
                    mAlbums.addAll(albumList);
                }
                mDataVersion = nextVersionNumber();
                mIsLoading = false;
            } catch (SecurityException e) {
                LOG.d("load albumset failed by SecurityException");
            } catch (Exception e) {
                LOG.d("load albumset failed.");
            } finally {
                mIsLoading = false;
            }
        }
        TraceControllerUtils.endSection();
        return mDataVersion;
    }

    /**
     * Reads the latest album info before taking the path lock, then updates an existing album or
     * replaces whatever other object holds the path. Either way the album is reloaded at once so
     * that its cache and version reflect the changes.
     */
    private DistributeShareAlbum createOrUpdate(GalleryAlbum album, Path setPath) {
        String albumId = album.getRelativeBucketId();
        Path albumPath = setPath.getChild(albumId);
        MediaObject object = albumPath.getObject();
        DistributeShareAlbum resultAlbum = null;
        boolean isLatestAlbum = (object instanceof DistributeShareAlbum);
        SharedData latestAlbumData =
                isLatestAlbum ? ((DistributeShareAlbum) object).getLatestAlbumInfo().orElse(null) : null;
        synchronized (albumPath) {
            if (isLatestAlbum) {
                resultAlbum = (DistributeShareAlbum) object;
                resultAlbum.updateAlbum(album, latestAlbumData);
            } else {
                if (object != null) {
                    albumPath.clearObject();
                }
                TraceControllerUtils.beginSection("DistributeShareAlbumSet.createAlbum");
                resultAlbum = new DistributeShareAlbum(albumPath, mApplication,
                        mDeviceId, albumId, album);
                // Only new albums register this set, so their content changes reach onContentDirty
                // and mark this set for reload.
                resultAlbum.addContentListener(this);
                TraceControllerUtils.endSection();
            }
            TraceControllerUtils.beginSection("DistributeShareAlbumSet.triggerAlbumReload");
            resultAlbum.reload();
            TraceControllerUtils.endSection();
        }
        return resultAlbum;
    }

    @Override
    public void onContentDirty() {
        notifyContentChanged();
    }
}
