/*
 * Wraps one SearchServiceProxy built on the gallery context and gives the app a shared entry point
 * to the search service. Through it the app connects, opens and closes search sessions, edits the
 * index and watches for index changes. Most calls add the app package name and, where the service
 * takes one, a search or index group id from DistributeSearchOutterUtil. connect registers an
 * inner callback that logs each connect or disconnect event and forwards it to the listener most
 * recently stored by setListener. A listener set after an event has fired does not receive that
 * event.
 */
package com.huawei.gallery.app.distributedsearch;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.distributedsearch.utils.DistributeSearchOutterUtil;
import com.huawei.gallery.app.distributedsearch.utils.DistributedSearchUtil;
import com.huawei.nb.searchmanager.client.SearchServiceProxy;
import com.huawei.nb.searchmanager.client.SearchSession;
import com.huawei.nb.searchmanager.client.connect.ServiceConnectCallback;
import com.huawei.nb.searchmanager.client.listener.IIndexChangeListener;
import com.huawei.nb.searchmanager.client.model.IndexData;
import com.huawei.nb.searchmanager.client.model.IndexForm;

import java.util.List;

public class DistributedSearchHelper {

    private static final String TAG = LogTags.getAppTag("DistributedSearchHelper");

    private final SearchServiceProxy mSearchServiceProxy;

    private ServiceConnectCallback mListener;

    /**
     * The single inner callback handed to the proxy on every connect, so service events always
     * pass through the logging and forwarding in LocalConnectListener.
     */
    private LocalConnectListener mLocalListener = new LocalConnectListener();

    private static DistributedSearchHelper mInstance;

    private DistributedSearchHelper() {
        mSearchServiceProxy = new SearchServiceProxy(GalleryUtils.getContext());
    }

    /**
     * Creates the one helper lazily on the first call. The method is synchronized so concurrent
     * first calls cannot build two proxies.
     */
    public static synchronized DistributedSearchHelper getInstance() {
        if (mInstance == null) {
            mInstance = new DistributedSearchHelper();
        }
        return mInstance;
    }

    public void setListener(ServiceConnectCallback listener) {
        mListener = listener;
    }

    public SearchSession getSearchSession() {
        SearchServiceProxy searchServiceProxy = getSearchServiceProxy();
        if (searchServiceProxy == null) {
            return null;
        }
        // Sessions use the search group id, while update and delete use the index group id. A
        // session opened here should be closed by passing it to endSearch.
        return searchServiceProxy.beginSearch(DistributeSearchOutterUtil.getOdmfSearchGroupId(),
                GalleryUtils.getAppPackageName());
    }

    public void endSearch(SearchSession searchSession) {
        SearchServiceProxy searchServiceProxy = getSearchServiceProxy();
        if (searchServiceProxy == null) {
            return;
        }
        searchServiceProxy.endSearch(DistributeSearchOutterUtil.getOdmfSearchGroupId(),
                GalleryUtils.getAppPackageName(), searchSession);
    }

    public SearchServiceProxy getSearchServiceProxy() {
        return mSearchServiceProxy;
    }

    public int getIndexFormVersion(String groupId) {
        return mSearchServiceProxy.getIndexFormVersion(groupId);
    }

    public int setIndexForm(int version, List<IndexForm> list) {
        return mSearchServiceProxy.setIndexForm(GalleryUtils.getAppPackageName(), version, list);
    }

    public List<IndexData> update(List<IndexData> list) {
        return mSearchServiceProxy.update(DistributeSearchOutterUtil.getOdmfIndexGroupId(),
                GalleryUtils.getAppPackageName(), list);
    }

    public List<IndexData> delete(List<IndexData> list) {
        return mSearchServiceProxy.delete(DistributeSearchOutterUtil.getOdmfIndexGroupId(),
                GalleryUtils.getAppPackageName(), list);
    }

    /**
     * Unlike update and delete, this call takes the group id from the caller.
     * DistributedSearchUtil.getDeviceIdMap turns offerIds into the device id map passed to the
     * service.
     */
    public int clearIndex(String groupID, List<String> offerIds) {
        return mSearchServiceProxy.clearIndex(groupID, GalleryUtils.getAppPackageName(),
                DistributedSearchUtil.getDeviceIdMap(offerIds));
    }

    public void registerIndexChangeListener(final String groupID, final IIndexChangeListener indexChangeListener) {
        GalleryLog.d(TAG, "registerIndexChangeListener groupId:" + groupID
                + " indexChangeListener:" + indexChangeListener);
        mSearchServiceProxy.registerIndexChangeListener(groupID,
                GalleryUtils.getAppPackageName(), indexChangeListener);
    }

    public void unRegisterIndexChangeListener(final String groupID,
            final IIndexChangeListener indexChangeListener) {
        mSearchServiceProxy.unRegisterIndexChangeListener(groupID,
                GalleryUtils.getAppPackageName(), indexChangeListener);
    }

    public boolean isConnect() {
        return mSearchServiceProxy.hasConnected();
    }

    public void connect() {
        mSearchServiceProxy.connect(mLocalListener);
    }

    public void disconnect() {
        mSearchServiceProxy.disconnect();
    }

    private void connectExpose() {
        // Reads mListener once into a local, so the null check and the call use the same reference
        // even if setListener runs in between.
        ServiceConnectCallback listener = mListener;
        if (listener != null) {
            listener.onConnect();
        }
    }

    private void disconnectExpose() {
        // Same single read of mListener as in connectExpose, for the disconnect event.
        ServiceConnectCallback listener = mListener;
        if (listener != null) {
            listener.onDisconnect();
        }
    }

    private class LocalConnectListener implements ServiceConnectCallback {

        @Override
        public void onConnect() {
            GalleryLog.d(TAG, "onConnect local.");
            connectExpose();
        }

        @Override
        public void onDisconnect() {
            GalleryLog.d(TAG, "disconnect local.");
            disconnectExpose();
        }
    }
}
