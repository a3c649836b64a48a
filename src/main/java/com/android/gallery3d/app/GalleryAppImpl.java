package com.android.gallery3d.app;

import android.app.Application;
import android.content.Context;

import com.android.gallery3d.data.ClusterSource;
import com.android.gallery3d.data.ComboSource;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.GallerySource;
import com.android.gallery3d.data.ImageCacheService;
import com.android.gallery3d.data.LocalSource;
import com.android.gallery3d.data.PhotoShareSource;
import com.android.gallery3d.data.UriSource;
import com.android.gallery3d.data.VirtualSource;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.ThreadPool;
import com.huawei.gallery.broadcast.ClickStatusBarReceiver;
import com.huawei.gallery.feature.distributeshare.DistributeSharePolicy;
import com.huawei.gallery.feature.galleryvision.GalleryVisionPolicy;
import com.huawei.gallery.feature.map.MapsBundleFeatureWrapper;
import com.huawei.gallery.feature.search.ChangeNotifyReceiver;
import com.huawei.gallery.feature.search.SearchFeatureWrapper;
import com.huawei.gallery.fresco.FrescoUtils;
import com.huawei.gallery.phonestatus.TuringState;
import com.huawei.gallery.servicemanager.CloudManager;
import com.huawei.gallery.servicemanager.GallerySyncStatusManager;
import com.huawei.gallery.util.NotchScreenManager;
import com.huawei.himovie.fastpreviewframe.impl.utils.SDKInitUtils;
import com.huawei.vision.server.policy.PhoneState;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * The gallery's Application. It records whether this is the main process and creates, on first
 * use, the objects the whole program shares: the DataManager with its media sources, the thread
 * pool and the image cache.
 */
public class GalleryAppImpl extends Application implements GalleryApp {
    private static final String TAG = LogTags.getAppTag("GalleryAppImpl");

    private final Map<Class<?>, Object> mAppComponents = new HashMap<>();
    private DataManager mDataManager;
    private ThreadPool mThreadPool;
    private ImageCacheService mImageCacheService;

    /**
     * Records whether this is the main process and hands the application to the helpers that
     * read it from the start: the utilities' context, Fresco, the video preview SDK, the report
     * context, the notch switch and the search service's unbind receiver; starts the vision
     * manager that runs classification jobs, the charge-and-screen-off policies (TuringState, and
     * PhoneState, which starts and stops the vision service), the status bar click receiver and the
     * receiver of the search index's changes.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        boolean isMainProcess = getPackageName().equals(getProcessName());
        ProcessInfo.getInstance().setIsMainProcess(isMainProcess);
        GalleryLog.info(TAG, "onCreate, main process: " + isMainProcess);
        GalleryUtils.initialize(this);
        FrescoUtils.initialize(this);
        SDKInitUtils.initSDK(this);
        ReportToBigDataUtils.initialize(this);
        NotchScreenManager.getInstance().registerContentObserver(this);
        SearchFeatureWrapper.getInstanceInAppProcess(this).registerUnbindServiceReceiver(this);
        GalleryVisionPolicy.initVisionManager(this);
        // Before TuringState: the thermal callback reports to the last policy set up with it.
        PhoneState.getInstance().initState(this);
        TuringState.getInstance().initState(this);
        ClickStatusBarReceiver.getInstance().registerClickStatusBarRecToSystem(this);
        ChangeNotifyReceiver.register(this);
        MapsBundleFeatureWrapper.getInstanceInAppProcess(this).initMaps(this);
    }

    @Override
    public void onTerminate() {
        GalleryVisionPolicy.quitVisionManager();
        super.onTerminate();
    }

    @Override
    public Context getAndroidContext() {
        return this;
    }

    /**
     * Creates the DataManager on first use, with the sources of the gallery, of the media store
     * files, of the shared cloud albums, of the virtual entries, of the map's place albums and of
     * the sets made of other sets, the source of albums shared by other devices when the device
     * supports sharing, the source of distributed search results when the search feature offers
     * one, and last the source of any other URI.
     */
    @Override
    public synchronized DataManager getDataManager() {
        if (mDataManager == null) {
            mDataManager = new DataManager(this);
            mDataManager.addSource(new GallerySource(this));
            mDataManager.addSource(new LocalSource(this));
            mDataManager.addSource(new PhotoShareSource(this));
            mDataManager.addSource(new VirtualSource(this));
            mDataManager.addSource(new ComboSource(this));
            mDataManager.addSource(new ClusterSource(this));
            if (DistributeSharePolicy.isSupportDistributeShare(this)) {
                mDataManager.addSource(DistributeSharePolicy.getDistributeShareFeatureInstance(this)
                        .createDistributeMediaSource(this));
            }
            SearchFeatureWrapper.getInstanceInAppProcess(this)
                    .createDistributeSearchMediaSource(this).ifPresent(mDataManager::addSource);
            mDataManager.addSource(new UriSource(this));
        }
        return mDataManager;
    }

    @Override
    public synchronized ThreadPool getThreadPool() {
        if (mThreadPool == null) {
            mThreadPool = new ThreadPool();
        }
        return mThreadPool;
    }

    @Override
    public synchronized ImageCacheService getImageCacheService() {
        if (mImageCacheService == null) {
            mImageCacheService = new ImageCacheService(getAndroidContext());
        }
        return mImageCacheService;
    }

    @Override
    public Map getJobContextMap() {
        return getThreadPool().getJobContextMap();
    }

    @Override
    public boolean isMainProcess() {
        return ProcessInfo.getInstance().isMainProcess();
    }

    /**
     * The application-wide managers of the sync state, made on first request: the cloud sync
     * manager and the sync status manager the timeline shows. Empty for any other class.
     */
    @Override
    public synchronized Optional<Object> getAppComponent(Class<?> componentClass) {
        Object component = mAppComponents.get(componentClass);
        if (component == null) {
            if (componentClass == CloudManager.class) {
                component = CloudManager.getInstance(this);
            } else if (componentClass == GallerySyncStatusManager.class) {
                component = new GallerySyncStatusManager(this);
            }
            if (component != null) {
                mAppComponents.put(componentClass, component);
            }
        }
        return Optional.ofNullable(component);
    }
}
