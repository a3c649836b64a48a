/*
 * Routes results from the cloud album service to registered listeners through one lazily created
 * instance shared by the whole process. Each event kind has either a single slot or a list of
 * listeners. Callers register before the matching operation, and the service side later calls the
 * matching dispatch method. A single-slot event keeps only the latest registration, while a list
 * event reaches every non-null entry. The service-bind, album-created and album-updated lists are
 * one-shot: each dispatch empties them. Every register, unregister, clear and dispatch method
 * synchronizes on the instance, so listeners run while its lock is held.
 */
package com.huawei.gallery.photoshare.cloudsdk;

import com.huawei.android.hicloud.album.service.vo.AvatarInfo;
import com.huawei.android.hicloud.album.service.vo.HttpResult;
import com.huawei.android.hicloud.album.service.vo.ShareAlbumData;
import com.huawei.android.hicloud.album.service.vo.ShareReceiverData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CloudCallbackDispatcher {
    /**
     * Created on the first getInstance call and never reset afterwards.
     */
    private static CloudCallbackDispatcher sInstance;

    /**
     * Each register call replaces a single-slot listener such as this one. The matching unregister
     * takes no argument and clears whatever listener is currently held.
     */
    private ShortLinkCreatedCallbacks mShortLinkCallback = null;
    private ShareAlbumPrivilegeModifiedCallbacks mShareAlbumPrivilegeModifiedCallback = null;
    /**
     * List-based listeners accept duplicates and nulls unless the register method checks contains.
     * remove drops only the first equal entry, so a listener registered twice must be unregistered
     * twice.
     */
    private List<ServerTimeCallbacks> mServerTimeCallbacks = new ArrayList<ServerTimeCallbacks>();
    private List<ShareAlbumCreatedCallbacks> mShareAlbumCreatedCallbacks =
            new ArrayList<ShareAlbumCreatedCallbacks>();
    private List<ShareAlbumUpdatedCallbacks> mShareAlbumUpdatedCallbacks =
            new ArrayList<ShareAlbumUpdatedCallbacks>(1);
    /**
     * This is a copy-on-write list, so the for-each in dispatchOnCheckAccount walks a snapshot. A
     * listener may unregister itself from inside onCheckAccount without disturbing the loop,
     * because the monitor is reentrant.
     */
    private List<CheckAccountCallbacks> mCheckAccountCallbacks = new CopyOnWriteArrayList<CheckAccountCallbacks>();
    private List<ShareReceiverRemovedCallbacks> mShareReceiverRemovedCallbacks =
            new ArrayList<ShareReceiverRemovedCallbacks>();
    private List<ShareResultConfirmCallbacks> mShareResultConfirmCallbacks =
            new ArrayList<ShareResultConfirmCallbacks>();
    private CancelReceivedShareCallbacks mCancelReceivedShareCallback = null;
    private List<ShareReceiverAddedCallbacks> mShareReceiverAddedCallbacks =
            new ArrayList<ShareReceiverAddedCallbacks>();
    private List<ServiceBindCallbacks> mServiceBindCallbacks =
            new ArrayList<ServiceBindCallbacks>();
    private DownloadAvatarSuccessCallbacks mDownloadAvatarSuccessCallback = null;
    private List<FetchAvatarInfoCallbacks> mAvatarInfoCallbacks = new ArrayList<FetchAvatarInfoCallbacks>();

    /**
     * Synchronized on the class, so two threads racing on the first call still get one shared
     * instance.
     */
    public synchronized static CloudCallbackDispatcher getInstance() {
        if (sInstance == null) {
            sInstance = new CloudCallbackDispatcher();
        }
        return sInstance;
    }

    public synchronized void registerShortLinkCreatedCallback(ShortLinkCreatedCallbacks cb) {
        mShortLinkCallback = cb;
    }

    public synchronized void unRegisterShortLinkCreatedCallback() {
        mShortLinkCallback = null;
    }

    public synchronized void registerServerTimeCallback(ServerTimeCallbacks cb) {
        mServerTimeCallbacks.add(cb);
    }

    /**
     * This may be called from inside onServerTimeUpdate. The dispatch iterates a copy of the list,
     * and the reentrant monitor does not block the same thread.
     */
    public synchronized void unRegisterServerTimeCallback(ServerTimeCallbacks cb) {
        mServerTimeCallbacks.remove(cb);
    }

    public synchronized void registerShareResultConfirmCallback(ShareResultConfirmCallbacks callbacks) {
        mShareResultConfirmCallbacks.add(callbacks);
    }

    public synchronized void unregistersShareResultConfirmCallback(ShareResultConfirmCallbacks callbacks) {
        mShareResultConfirmCallbacks.remove(callbacks);
    }

    public synchronized void registerDownloadAvatarSuccessCallback(DownloadAvatarSuccessCallbacks cb) {
        mDownloadAvatarSuccessCallback = cb;
    }

    public synchronized void unregisterDownloadAvatarSuccessCallback() {
        mDownloadAvatarSuccessCallback = null;
    }

    public synchronized void registerShareAlbumCreateCallback(ShareAlbumCreatedCallbacks callbacks) {
        mShareAlbumCreatedCallbacks.add(callbacks);
    }

    public synchronized void unregisterShareAlbumCreateCallback(ShareAlbumCreatedCallbacks callbacks) {
        mShareAlbumCreatedCallbacks.remove(callbacks);
    }

    public synchronized void registerShareAlbumUpdatedCallback(ShareAlbumUpdatedCallbacks callbacks) {
        mShareAlbumUpdatedCallbacks.add(callbacks);
    }

    public synchronized void unregisterShareAlbumUpdatedCallback(ShareAlbumUpdatedCallbacks callbacks) {
        mShareAlbumUpdatedCallbacks.remove(callbacks);
    }

    public synchronized void registerCancelReceivedShareCallback(CancelReceivedShareCallbacks callbacks) {
        mCancelReceivedShareCallback = callbacks;
    }

    public synchronized void unregisterCancelReceivedShareCallback() {
        mCancelReceivedShareCallback = null;
    }

    public synchronized void registerShareReceiverAddedCallback(ShareReceiverAddedCallbacks callbacks) {
        mShareReceiverAddedCallbacks.add(callbacks);
    }

    public synchronized void unregisterShareReceiverAddedCallback(ShareReceiverAddedCallbacks callbacks) {
        mShareReceiverAddedCallbacks.remove(callbacks);
    }

    public synchronized void registerCheckAccountCallback(CheckAccountCallbacks callbacks) {
        mCheckAccountCallbacks.add(callbacks);
    }

    public synchronized void unRegisterCheckAccountCallback(CheckAccountCallbacks callbacks) {
        mCheckAccountCallbacks.remove(callbacks);
    }

    public synchronized void registerShareAlbumPrivilegeModifiedCallback(ShareAlbumPrivilegeModifiedCallbacks callbacks) {
        mShareAlbumPrivilegeModifiedCallback = callbacks;
    }

    public synchronized void unRegisterShareAlbumPrivilegeModifiedCallback() {
        mShareAlbumPrivilegeModifiedCallback = null;
    }

    public synchronized void registerShareReceiverRemovedCallback(ShareReceiverRemovedCallbacks callbacks) {
        mShareReceiverRemovedCallbacks.add(callbacks);
    }

    public synchronized void unRegisterShareReceiverRemovedCallback(ShareReceiverRemovedCallbacks callbacks) {
        mShareReceiverRemovedCallbacks.remove(callbacks);
    }

    /**
     * Skips a listener that is already present by equals. Registering the same listener twice
     * before a bind therefore yields one onServiceBind call.
     */
    public synchronized void registerServiceBindCallback(ServiceBindCallbacks cb) {
        if (!mServiceBindCallbacks.contains(cb)) {
            mServiceBindCallbacks.add(cb);
        }
    }


    /**
     * Uses the same duplicate guard as service bind. Unlike that list, dispatch does not empty
     * this one, so listeners stay until unRegisterGetAvatarInfoCallback.
     */
    public synchronized void registerGetAvatarInfoCallback(FetchAvatarInfoCallbacks callbacks) {
        if (!mAvatarInfoCallbacks.contains(callbacks)) {
            mAvatarInfoCallbacks.add(callbacks);
        }
    }

    public synchronized void unRegisterGetAvatarInfoCallback(FetchAvatarInfoCallbacks callbacks) {
        mAvatarInfoCallbacks.remove(callbacks);
    }


    /**
     * Empties only the service-bind list; every other list and slot keeps its registrations.
     */
    public synchronized void clear() {
        if (!mServiceBindCallbacks.isEmpty()) {
            mServiceBindCallbacks.clear();
        }
    }

    /**
     * Calls each pending bind listener once and then empties the list. The size n is read before
     * the loop, so a listener added from inside onServiceBind is not called but is still removed
     * by the final clear. Entries must not be removed during the loop, because get(i) relies on
     * the fixed n.
     */
    public synchronized void dispatchOnServiceBind() {
        for (int i = 0, n = mServiceBindCallbacks.size(); i < n; i++) {
            ServiceBindCallbacks cb = mServiceBindCallbacks.get(i);
            if (cb != null) {
                cb.onServiceBind();
            }
        }
        // Makes bind listeners one-shot. A second dispatch with no new registrations calls nobody.
        mServiceBindCallbacks.clear();
    }

    /**
     * Passes the same result pair to every non-null listener, then drops them all. Listeners must
     * not add to or remove from this list inside the callback: the for-each over the ArrayList can
     * then throw ConcurrentModificationException.
     */
    public synchronized void dispatchOnShareAlbumCreated(HttpResult httpResult,
                                                         ShareAlbumData result) {
        for (ShareAlbumCreatedCallbacks cb : mShareAlbumCreatedCallbacks) {
            if (cb == null) {
                continue;
            }
            cb.onShareAlbumCreated(httpResult, result);
        }
        mShareAlbumCreatedCallbacks.clear();
    }

    /**
     * Follows the same one-shot rule and the same no-modification-during-callback rule as album
     * creation.
     */
    public synchronized void dispatchOnShareAlbumUpdated(HttpResult httpResult, ShareAlbumData result) {
        for (ShareAlbumUpdatedCallbacks cb : mShareAlbumUpdatedCallbacks) {
            if (cb == null) {
                continue;
            }
            cb.onShareAlbumUpdated(httpResult, result);
        }
        mShareAlbumUpdatedCallbacks.clear();
    }

    /**
     * Unlike creation and update, receiver-added listeners stay registered after dispatch. They
     * are called again for every later result until unregistered.
     */
    public synchronized void dispatchOnShareReceiverAdded(HttpResult httpResult,
                                                          ShareAlbumData albumData, List<ShareReceiverData> receiverData) {
        for (ShareReceiverAddedCallbacks cb : mShareReceiverAddedCallbacks) {
            if (cb == null) {
                continue;
            }
            cb.onShareReceiverAdded(httpResult, albumData, receiverData);
        }
    }

    /**
     * Listeners persist here as well. The same receiverDataList object goes to every listener, so
     * a listener that changes it affects the listeners after it.
     */
    public synchronized void dispatchOnShareReceiverRemoved(HttpResult httpResult,
                                                            ShareAlbumData albumData, List<ShareReceiverData> receiverDataList) {
        for (ShareReceiverRemovedCallbacks cb : mShareReceiverRemovedCallbacks) {
            if (cb == null) {
                continue;
            }
            cb.onShareReceiverRemoved(httpResult, albumData, receiverDataList);
        }
    }

    public synchronized void dispatchOnShareResultConfirmed(HttpResult httpResult,
                                                            String albumID,
                                                            String albumName, int receiverNumber) {
        for (ShareResultConfirmCallbacks cb : mShareResultConfirmCallbacks) {
            if (cb == null) {
                continue;
            }
            cb.onShareResultConfirmed(httpResult, albumID, albumName, receiverNumber);
        }
    }

    /**
     * Reads the current slot once and does nothing when it is empty. The slot is not cleared
     * afterwards, so the listener also hears every later cancel.
     */
    public synchronized void dispatchOnReceivedShareCanceled(HttpResult httpResult, ShareAlbumData data) {
        CancelReceivedShareCallbacks cb = mCancelReceivedShareCallback;

        if (cb == null) {

            return;
        }

        cb.onReceivedShareCanceled(httpResult, data);
    }

    public synchronized void dispatchOnShortLinkCreated(String url, String token) {
        ShortLinkCreatedCallbacks cb = mShortLinkCallback;
        if (cb == null) {

            return;
        }
        cb.onShortLinkCreated(url, token);
    }

    /**
     * The int modified is forwarded unchanged; this class gives it no meaning.
     */
    public synchronized void dispatchOnShareAlbumPrivilegeModified(HttpResult httpResult, String albumId, int modified) {
        ShareAlbumPrivilegeModifiedCallbacks cb = mShareAlbumPrivilegeModifiedCallback;
        if (cb == null) {
            return;
        }
        cb.onShareAlbumPrivilegeModified(httpResult, albumId, modified);
    }

    public synchronized void dispatchOnDownloadAvatarSuccess() {
        DownloadAvatarSuccessCallbacks cb = mDownloadAvatarSuccessCallback;
        if (cb == null) {
            return;
        }
        cb.downloadAvatarSuccess();
    }

    /**
     * Iterates the copy-on-write list, so listeners added or removed during the loop do not change
     * which ones this call reaches.
     */
    public synchronized void dispatchOnCheckAccount(List<String> resultList, List<ShareReceiverData> resultAddList) {
        for (CheckAccountCallbacks cb : mCheckAccountCallbacks) {
            if (cb == null) {
                continue;
            }
            cb.onCheckAccount(resultList, resultAddList);
        }
    }

    public synchronized void dispatchOnServerTimeUpdate(long resultTime) {
        // Copies the listeners first and iterates the copy, so a listener may register or
        // unregister server-time listeners inside onServerTimeUpdate; those changes apply from the
        // next dispatch. Example: with listeners A and B, if A unregisters B, B is still called
        // this time because the copy holds both.
        List<ServerTimeCallbacks> callbackArrayList = new ArrayList<ServerTimeCallbacks>(mServerTimeCallbacks.size());
        callbackArrayList.addAll(mServerTimeCallbacks);
        for (int i = 0, n = callbackArrayList.size(); i < n; i++) {
            ServerTimeCallbacks cb = callbackArrayList.get(i);
            if (cb != null) {
                cb.onServerTimeUpdate(resultTime);
            }
        }
    }

    /**
     * These listeners are not emptied after dispatch; each later avatar result reaches them again.
     */
    public synchronized void dispatchOnAvatarInfoGet(HttpResult httpResult, List<AvatarInfo> resultList) {
        for (FetchAvatarInfoCallbacks cb : mAvatarInfoCallbacks) {
            if (cb == null) {
                continue;
            }
            cb.onAvatarInfo(httpResult, resultList);
        }
    }

    public interface ServerTimeCallbacks {
        void onServerTimeUpdate(long resultTime);
    }

    public interface ShortLinkCreatedCallbacks {
        void onShortLinkCreated(String url, String token);
    }

    public interface ShareAlbumPrivilegeModifiedCallbacks {
        void onShareAlbumPrivilegeModified(HttpResult httpResult, String albumId, int modified);
    }

    public interface DownloadAvatarSuccessCallbacks {
        void downloadAvatarSuccess();
    }

    public interface ServiceBindCallbacks {
        void onServiceBind();
    }

    public interface ShareAlbumCreatedCallbacks {
        void onShareAlbumCreated(HttpResult httpResult, ShareAlbumData result);
    }

    public interface ShareAlbumUpdatedCallbacks {
        void onShareAlbumUpdated(HttpResult httpResult, ShareAlbumData result);
    }

    public interface ShareReceiverAddedCallbacks {
        void onShareReceiverAdded(HttpResult httpResult, ShareAlbumData shareAlbumData, List<ShareReceiverData> result);
    }

    public interface CheckAccountCallbacks {
        void onCheckAccount(List<String> resultList, List<ShareReceiverData> resultAddList);

        void setAddList(List<ShareReceiverData> addList);
    }

    public interface ShareReceiverRemovedCallbacks {
        void onShareReceiverRemoved(HttpResult httpResult,
                                    ShareAlbumData albumData,
                                    List<ShareReceiverData> receiverDataList);

        void setReInviteFlag(boolean flag);

        void setAddList(List<ShareReceiverData> receiverDataList);
    }


    public interface ShareResultConfirmCallbacks {
        void onShareResultConfirmed(HttpResult httpResult,
                                    String albumID,
                                    String albumName, int receiverNumber);
    }

    public interface CancelReceivedShareCallbacks {
        void onReceivedShareCanceled(HttpResult httpResult, ShareAlbumData data);
    }

    public interface FetchAvatarInfoCallbacks {
        void onAvatarInfo(HttpResult httpResult, List<AvatarInfo> resultList);
    }
}
