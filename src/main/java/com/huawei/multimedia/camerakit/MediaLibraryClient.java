/*
 * Client for a media library service reached through a bound Android service, plus change
 * registration through PhotoData. The constructor starts the bind. LibraryServiceConnection later
 * fills mBinder, coreService and bound, and each thumbnail method wraps mBinder itself if
 * coreService is still null before delegating to a new AppBusinessHandler. Image, audio, video and
 * file changes go through one MediaObserver per type registered with PhotoData. Device, album,
 * album list and remote file types are only recorded in registeredTypes, which
 * TypeFilteringListener checks for service-side events. Several fields are package-private because
 * the connection and listener classes read and write them directly.
 */
package com.huawei.multimedia.camerakit;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;

import com.huawei.media.medialibrary.IMediaLibraryListener;
import com.huawei.media.medialibrary.IMediaLibraryService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import ohos.media.medialibrary.adapter.AContext;
import ohos.media.medialibrary.adapter.changeNotice.MediaObserver;
import ohos.media.medialibrary.adapter.util.LogUtil;
import ohos.media.medialibrary.common.constant.Constant;
import ohos.media.medialibrary.common.data.MediaChangeType;
import ohos.media.medialibrary.engine.AppBusinessHandler;
import ohos.media.medialibrary.engine.PhotoData;
import ohos.media.medialibrary.thumbnail.operation.ret.BatchResult;

/**
 * wrapper MediaLibraryClient
 */
public class MediaLibraryClient {
    private static int clientVersion = 991310020;

    private static int retryCount = 5;

    private static int timeoutMs = 1000;

    /**
     * the interface of ServiceCallback, service connect or disconnect will call the method.
     */
    public interface ServiceCallback {

        /**
         * be called when connect success
         */
        void onServiceConnected();

        /**
         * be called when the service is disconnected
         */
        void onServiceDisconnected();
    }

    /**
     * the max size of per batch in thumb
     */
    public static int batchSize = Constant.ASSERTS_PER_BATCH;

    /**
     * Set by registerChangeListener to a TypeFilteringListener around the caller's listener;
     * LibraryListener forwards service events to it and skips them while it is null.
     */
    ChangeListener changeListener = null;

    /**
     * Holds only "device", "album_list", "album" and "remote_file"; registerType removes a type
     * before adding it, so each appears at most once.
     */
    List<String> registeredTypes = new ArrayList<>();

    /**
     * Non-null while an image observer is registered with PhotoData; the other three observer
     * fields follow the same rule.
     */
    private MediaObserver imageObserver = null;

    private MediaObserver audioObserver = null;

    private MediaObserver videoObserver = null;

    private MediaObserver fileObserver = null;

    /**
     * Set on connect and cleared on disconnect by LibraryServiceConnection; thumbnail methods
     * refill it from mBinder when it is null.
     */
    IMediaLibraryService coreService = null;

    IBinder mBinder = null;

    /**
     * Non-null from bindCoreService until disconnect; while it is set, bindCoreService does
     * nothing.
     */
    ServiceConnection serviceConnection = null;

    boolean bound = false;

    /**
     * One stub for the client's lifetime, so the same object is registered on connect and
     * unregistered on disconnect.
     */
    IMediaLibraryListener listenerStub = new LibraryListener(this);

    private PhotoData photoData;

    private AContext context;

    ServiceCallback serviceCallback;

    /**
     * May be null; it picks which bindService overload is used.
     */
    private Executor executor;

    /**
     * MediaLibraryClient constructor
     *
     * @param context The Context about app
     * @param serviceCallback The connection status of the callback object to be listened to
     * @param executor The executor service
     */
    MediaLibraryClient(AContext context, ServiceCallback serviceCallback, Executor executor) {
        this.context = context;
        this.serviceCallback = serviceCallback;
        this.executor = executor;
        // context and executor must be assigned before this call, since bindCoreService reads
        // both.
        bindCoreService();
        // photoData is assigned after the bind call; registerType and unregisterType depend on it.
        photoData = PhotoData.getInstance(this.context);
    }

    /**
     * Builds a MediaChangeEvent; LibraryListener passes 0 for device add, 1 for device remove and
     * -1 for the other notices.
     */
    final ChangeEvent createChangeEvent(String type, String relativePath, int changeType) {
        return new MediaChangeEvent(type, relativePath, changeType);
    }

    /**
     * Register media type change monitoring
     *
     * @param mediaTypeList The list of the media type to monitor
     *                      ("image", "video", "audio", "file", "device", "album_list", "album", "remote_file")
     * @param callback The callback when the monitored type changes
     */
    public void registerChangeListener(String[] mediaTypeList, ChangeListener callback) {
        LogUtil.info("MediaLibrary", "MediaLibrary registerChange enter");

        // An empty list returns before changeListener is replaced, so the previous listener stays;
        // a null array throws NullPointerException here.
        if (mediaTypeList.length == 0) {
            return;
        }

        // Each non-empty call replaces the filtering listener. Service events then go to the
        // latest callback for all recorded types, while each observer keeps the callback it was
        // created with.
        changeListener = new TypeFilteringListener(this, callback);
        for (String mediaType : mediaTypeList) {
            // Unknown type names fall to the default branch and are ignored.
            registerType(mediaType, callback);
        }
    }

    private void registerType(String type, ChangeListener callback) {
        switch (type) {
            case "image":
                // Unregistering first means re-registering a type replaces its observer rather
                // than leaving the old one attached.
                unregisterType("image");
                // The observer gets the caller's listener directly, not the type filter, along
                // with a null handler.
                imageObserver = new ImageObserver(this, null, callback);
                photoData.registerChangeObserver(MediaChangeType.IMAGE, imageObserver);
                break;
            case "audio":
                unregisterType("audio");
                audioObserver = new AudioObserver(this, null, callback);
                photoData.registerChangeObserver(MediaChangeType.AUDIO, audioObserver);
                break;
            case "video":
                unregisterType("video");
                videoObserver = new VideoObserver(this, null, callback);
                photoData.registerChangeObserver(MediaChangeType.VIDEO, videoObserver);
                break;
            case "file":
                unregisterType("file");
                fileObserver = new FileObserver(this, null, callback);
                photoData.registerChangeObserver(MediaChangeType.FILE, fileObserver);
                break;
            case "device":
            case "album_list":
            case "album":
            case "remote_file":
                // Removing before adding keeps one entry per type even when the list repeats a
                // type.
                unregisterType(type);
                registeredTypes.add(type);
                break;
            default:
                break;
        }
    }

    /**
     * Unregistering a type that is not registered, or an unknown one, does nothing;
     * LibraryServiceConnection calls this for each recorded type on disconnect.
     */
    final void unregisterType(String type) {
        switch (type) {
            case "image":
                if (imageObserver == null) {
                    return;
                }
                photoData.unregisterChangeObserver(imageObserver);
                imageObserver = null;
                break;
            case "audio":
                if (audioObserver == null) {
                    return;
                }
                photoData.unregisterChangeObserver(audioObserver);
                audioObserver = null;
                break;
            case "video":
                if (videoObserver == null) {
                    return;
                }
                photoData.unregisterChangeObserver(videoObserver);
                videoObserver = null;
                break;
            case "file":
                if (fileObserver == null) {
                    return;
                }
                photoData.unregisterChangeObserver(fileObserver);
                fileObserver = null;
                break;
            case "device":
            case "album_list":
            case "album":
            case "remote_file":
                registeredTypes.remove(type);
                break;
            default:
                break;
        }
    }

    private void bindCoreService() {
        // A connection object already exists, so a second bind is skipped.
        if (serviceConnection != null) {
            return;
        }
        serviceConnection = new LibraryServiceConnection(this);
        Intent intent = new Intent(IMediaLibraryService.class.getName());
        // The service component lives in the package that getPackageName picks from the SDK level.
        intent.setComponent(new ComponentName(getPackageName(), "com.huawei.media.medialibrary.MediaLibraryService"));
        // A null executor uses the overload that takes the ServiceConnection and flags; otherwise
        // the overload that runs callbacks on the executor is used.
        boolean bindResult = executor == null
                ? context.getContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
                : context.getContext().bindService(intent, Context.BIND_AUTO_CREATE, executor, serviceConnection);
        // The bind result is only logged, and serviceConnection stays set whatever it is.
        LogUtil.info("MediaLibrary", " bindCoreServer " + bindResult);
    }

    private String getPackageName() {
        int version = Build.VERSION.SDK_INT;
        LogUtil.info("MediaLibrary", "SDK_INT version " + version);
        // Build.VERSION_CODES.Q is 29: SDK 29 or lower gives com.android.providers.media, and SDK
        // 30 gives com.android.providers.media.module.
        return version <= Build.VERSION_CODES.Q ? "com.android.providers.media" : "com.android.providers.media.module";
    }

    /**
     * hasThumbnail
     *
     * @param thumbnailKey thumbnailKey
     * @return boolean
     */
    public boolean hasThumbnail(String thumbnailKey) {
        // Before the first connect mBinder is null, and an AIDL Stub.asInterface returns null for
        // a null binder, so coreService stays null then.
        if (coreService == null) {
            coreService = IMediaLibraryService.Stub.asInterface(mBinder);
        }
        AppBusinessHandler appBusinessHandler = new AppBusinessHandler();
        return appBusinessHandler.hasThumbnail(thumbnailKey, coreService);
    }

    /**
     * putThumbnails
     *
     * @param thumbnailKeyList thumbnailKeyList
     * @param photoThumbnailData photoThumbnailData
     * @return put result list
     */
    public List<ThumbnailResult> putThumbnails2(String[] thumbnailKeyList, List<byte[]> photoThumbnailData) {
        if (coreService == null) {
            // Logs whether the binder is null before wrapping it.
            LogUtil.info("MediaLibrary", "Instance coreService, " + (mBinder == null));
            coreService = IMediaLibraryService.Stub.asInterface(mBinder);
        }
        LogUtil.info("MediaLibrary", "coreService, " + (coreService == null));
        AppBusinessHandler appBusinessHandler = new AppBusinessHandler();

        // Each BatchResult becomes one ThumbnailResult in the returned list; the helpers below
        // only wrap and append.
        List<BatchResult> batchResultList = appBusinessHandler.putThumbnails(thumbnailKeyList, photoThumbnailData,
                context, coreService);
        List<ThumbnailResult> putResults = new ArrayList<>();
        batchResultList.stream().map(batchResult -> toPutResult(batchResult))
                .forEach(putResult -> addPutResult(putResults, putResult));
        return putResults;
    }

    /**
     * toPutResult and the matching wrap and append helpers for delete, reference and remove
     * results are identical wrappers.
     */
    private static ThumbnailResult toPutResult(BatchResult batchResult) {
        return new ThumbnailResult(batchResult);
    }

    private static void addPutResult(List<ThumbnailResult> putResults, ThumbnailResult putResult) {
        putResults.add(putResult);
    }


    /**
     * getThumbnail
     *
     * @param thumbnailKey thumbnailKey
     * @return the instance of ParcelFileDescriptor
     */
    public ParcelFileDescriptor getThumbnail(String thumbnailKey) {
        if (coreService == null) {
            coreService = IMediaLibraryService.Stub.asInterface(mBinder);
        }
        AppBusinessHandler appBusinessHandler = new AppBusinessHandler();
        return appBusinessHandler.getThumbnail(thumbnailKey, coreService);
    }

    /**
     * deleteThumbnails
     *
     * @param thumbnailKeyList thumbnailKeyList
     * @return delete result list
     */
    public List<ThumbnailResult> deleteThumbnails(String[] thumbnailKeyList) {
        if (coreService == null) {
            coreService = IMediaLibraryService.Stub.asInterface(mBinder);
        }
        AppBusinessHandler appBusinessHandler = new AppBusinessHandler();
        // Delete, setReferences and removeReferences follow the same wrap-then-convert path as
        // putThumbnails2, without the context argument.
        List<BatchResult> batchResultList = appBusinessHandler.deleteThumbnails(thumbnailKeyList, coreService);
        List<ThumbnailResult> delResults = new ArrayList<>();
        batchResultList.stream().map(batchResult -> toDeleteResult(batchResult))
                .forEach(delResult -> addDeleteResult(delResults, delResult));
        return delResults;
    }

    private static ThumbnailResult toDeleteResult(BatchResult batchResult) {
        return new ThumbnailResult(batchResult);
    }

    private static void addDeleteResult(List<ThumbnailResult> delResults, ThumbnailResult delResult) {
        delResults.add(delResult);
    }

    /**
     * setReferences
     *
     * @param thumbnailKeyList thumbnailKeyList
     * @return set result list
     */
    public List<ThumbnailResult> setReferences(String[] thumbnailKeyList) {
        if (coreService == null) {
            coreService = IMediaLibraryService.Stub.asInterface(mBinder);
        }
        AppBusinessHandler appBusinessHandler = new AppBusinessHandler();
        List<BatchResult> batchResultList = appBusinessHandler.setReferences(thumbnailKeyList, coreService);
        List<ThumbnailResult> refResults = new ArrayList<>();
        batchResultList.stream().map(batchResult -> toReferenceResult(batchResult))
                .forEach(refResult -> addReferenceResult(refResults, refResult));
        return refResults;
    }

    private static ThumbnailResult toReferenceResult(BatchResult batchResult) {
        return new ThumbnailResult(batchResult);
    }

    private static void addReferenceResult(List<ThumbnailResult> refResults, ThumbnailResult refResult) {
        refResults.add(refResult);
    }

    /**
     * removeReferences
     *
     * @param thumbnailKeyList thumbnailKeyList
     * @return remove result list
     */
    public List<ThumbnailResult> removeReferences(String[] thumbnailKeyList) {
        if (coreService == null) {
            coreService = IMediaLibraryService.Stub.asInterface(mBinder);
        }
        AppBusinessHandler appBusinessHandler = new AppBusinessHandler();
        List<BatchResult> batchResultList = appBusinessHandler.removeReferences(thumbnailKeyList, coreService);
        List<ThumbnailResult> removeResults = new ArrayList<>();
        batchResultList.stream().map(batchResult -> toRemoveResult(batchResult))
                .forEach(removeResult -> addRemoveResult(removeResults, removeResult));
        return removeResults;
    }

    private static ThumbnailResult toRemoveResult(BatchResult batchResult) {
        return new ThumbnailResult(batchResult);
    }

    private static void addRemoveResult(List<ThumbnailResult> removeResults, ThumbnailResult removeResult) {
        removeResults.add(removeResult);
    }

    /**
     * getPathByThumbnailKey
     *
     * @param thumbnailKeyList thumbnailKeyList
     * @return the path list
     */
    public List<String> getPathByThumbnailKey(String[] thumbnailKeyList) {
        if (coreService == null) {
            coreService = IMediaLibraryService.Stub.asInterface(mBinder);
        }
        AppBusinessHandler appBusinessHandler = new AppBusinessHandler();
        // The handler's path list is returned without conversion.
        return appBusinessHandler.getPathByThumbnailKey(thumbnailKeyList, coreService);
    }
}
