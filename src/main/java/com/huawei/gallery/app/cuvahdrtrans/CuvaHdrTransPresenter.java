/*
 * Starts transcodes from an action's params, using a selection manager for grid mode or the
 * current item, media set, data loader and finish callback for photo-browser mode. It shows a wait
 * dialog through the view and delegates the work to a CuvaHdrTransController. In photo-browser
 * mode the loader is frozen for the duration of the transcode. When the transcode finishes with a
 * Path, the presenter calls the callback, unfreezes the loader and waits up to 3 s for
 * notifyPhotoFinish before signalling a data change. The presenter observes the lifecycle, so
 * ON_DESTROY unfreezes the loader and stops the controller.
 */
package com.huawei.gallery.app.cuvahdrtrans;

import android.net.Uri;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.ui.SelectionManager;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.actionbar.ActionManager;
import com.huawei.gallery.app.AlbumDataLoader;
import com.huawei.gallery.contracts.ActionContract;
import com.huawei.gallery.contracts.PhotoBrowserContract;
import com.huawei.gallery.presenter.SimpleActionPresenter;

import java.util.Optional;

/**
 * cuva hdr trans presenter.
 */
public class CuvaHdrTransPresenter extends SimpleActionPresenter
    implements LifecycleObserver {
    static final String TAG = LogTags.getAppTag(CuvaHdrTransPresenter.class.getSimpleName());
    /**
     * It is set only when setView receives a CuvaHdrTransView. While it is null, doAction returns
     * false.
     */
    CuvaHdrTransView mTransView;
    /**
     * This holds the loader from the last photo-browser action, so stop can unfreeze it.
     */
    private PhotoBrowserContract.Model mModel = null;
    /**
     * This is the monitor shared by notifyPhotoFinish and the timed wait in
     * convertHdrUpdateFinishProcess.
     */
    private final Object mCuvaHdrTransObject = new Object();
    private final CuvaHdrTransController mCuvaHdrTransController;

    /**
     * cuva trans Presenter.
     *
     * @param app GalleryApp
     * @param actionManager ActionManager
     * @param lifeCycle LifecycleOwner
     * @param activity FragmentActivity
     */
    public CuvaHdrTransPresenter(GalleryApp app, ActionManager actionManager, LifecycleOwner lifeCycle,
                                 FragmentActivity activity) {
        super(app, actionManager);
        // With a null owner, nothing calls stop automatically on destroy.
        if (lifeCycle != null) {
            lifeCycle.getLifecycle().addObserver(this);
        }
        mCuvaHdrTransController = new CuvaHdrTransController(activity);
    }

    @Override
    public void setView(ActionContract.View view) {
        super.setView(view);
        if (view instanceof CuvaHdrTransView) {
            mTransView = (CuvaHdrTransView) view;
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void stop() {
        // Before the controller stops, this releases a loader that a photo-browser transcode may
        // have left frozen.
        if (mModel != null && mModel instanceof AlbumDataLoader) {
            ((AlbumDataLoader) mModel).unfreeze();
        }
        mCuvaHdrTransController.stop();
    }

    @Override
    public boolean doAction(ActionManager.Params params) {
        if (null == mTransView || null == params) {
            return false;
        }
        // A non-null selection manager selects grid mode, and the other keys are then not read.
        SelectionManager manager = (SelectionManager) params.get(
            "selection-manager");
        if (manager != null) {
            doTransForGrid(manager);
        } else {
            MediaItem item = (MediaItem) params.get("key-current-item");
            MediaSet set = (MediaSet) params.get("key-current-mediaset");
            mModel = (PhotoBrowserContract.Model) params.get("key-data-loader");
            CuvaTransFinishCallback callback =
                (CuvaTransFinishCallback) params.get("key-finish-callback");
            // The media set is not checked here and may be null.
            if (null == item || !(mModel instanceof AlbumDataLoader) || callback == null) {
                GalleryLog.error(TAG, "invalid params");
                return false;
            }
            doTransForPhotoBrowser(item, set, (AlbumDataLoader) mModel, callback);
        }
        return true;
    }

    /**
     * notify the waiting finish process that the photo is updated.
     */
    public void notifyPhotoFinish() {
        // This wakes a thread blocked in the 3 s wait. A notify sent while nothing is waiting has
        // no effect on a later wait.
        synchronized (mCuvaHdrTransObject) {
            GalleryLog.debug(TAG, "mCuvaHdrTransObject notify all");
            mCuvaHdrTransObject.notifyAll();
        }
    }

    private void doTransForGrid(SelectionManager manager) {
        mTransView.showWaitDialog();
        // To do cuva convert hdr, in selection mode. result:none.
        mCuvaHdrTransController.doTrans(manager, mApp.getDataManager(), new CuvaHdrProcessMutiUpdater() {
            @Override
            public void setProcess(int totalFiles, int fileIndex, int process) {
                Optional.ofNullable(mTransView).ifPresent(
                    transView -> transView.updateProcess(totalFiles, fileIndex, process));
            }

            @Override
            public void onFinish() {
                Optional.ofNullable(mTransView).ifPresent(CuvaHdrTransView::dismissDialog);
            }
        });
    }

    private void doTransForPhotoBrowser(MediaItem item, MediaSet set, AlbumDataLoader loader,
                                        CuvaTransFinishCallback callback) {
        mTransView.showSingleWaitDialog();
        // It is paired with unfreeze in onFinish(Uri), in convertHdrUpdateFinishProcess with a
        // non-null path, or in stop. A null path leaves the loader frozen until stop.
        loader.freeze();
        // To do cuva convert hdr, in photoBrowser scene. result:dummy-data.
        mCuvaHdrTransController.doTrans(item, set, new CuvaHdrProcessUpdater() {
            @Override
            public void setProcess(int process) {
                GalleryLog.debug(TAG, "mConvertVideoDialog update process: " + process);
                Optional.ofNullable(mTransView).ifPresent(
                    transView -> transView.updateProcess(process));
            }

            @Override
            public void onFinish(Path path) {
                convertHdrUpdateFinishProcess(path, loader, callback);
            }

            @Override
            public void onFinish(Uri uri) {
                callback.onFinish(uri);
                loader.unfreeze();
                Optional.ofNullable(mTransView).ifPresent(CuvaHdrTransView::dismissDialog);
            }
        });
    }

    /**
     * This blocks the calling thread for up to 3000 ms while it waits for notifyPhotoFinish.
     */
    final void convertHdrUpdateFinishProcess(Path path, AlbumDataLoader loader,
                                             CuvaTransFinishCallback callback) {
        if (path != null) {
            callback.onFinish(path);
            loader.unfreeze();

            synchronized (mCuvaHdrTransObject) {
                GalleryLog.debug(TAG, "mCuvaHdrTransObject waitWithoutInterrupt start");
                // 3s for waiting photo update.
                Utils.waitWithoutInterrupt(mCuvaHdrTransObject, 3000L);
                GalleryLog.debug(TAG, "mCuvaHdrTransObject waitWithoutInterrupt end");
            }
            // This runs after the wait ends, whether it was notified or timed out.
            callback.notifyDataChange();
        }
        Optional.ofNullable(mTransView).ifPresent(CuvaHdrTransView::dismissDialog);
    }
}
