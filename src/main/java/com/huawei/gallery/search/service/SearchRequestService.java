/*
 * Bound service that takes voice search requests over a binder interface, runs a photo search and
 * sends the outcome to a registered callback. onCreate starts a thread that connects the
 * distributed search helper. handleEvent parses the intent's JSON into a SearchCondition and
 * starts a search. When distributed search is supported, that search waits for the connection;
 * otherwise it runs the step-based VoiceSearchManger search. Two listener classes take the hit
 * count, send one or more JSON responses to the callback and, when there are hits, open a result
 * activity. Connection state is shared across threads through mIsConnecting, guarded by SYNC_OBJ.
 */
package com.huawei.gallery.search.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.huawei.gallery.app.SearchMainActivity;
import com.huawei.gallery.app.SearchTimeBucketAlbumActivity;
import com.huawei.gallery.app.distributedsearch.DistributedSearchHelper;
import com.huawei.gallery.app.distributedsearch.utils.DistributedSearchUtil;
import com.huawei.gallery.search.model.SearchParam;
import com.huawei.gallery.search.util.SearchCondition;
import com.huawei.gallery.search.util.SearchData;
import com.huawei.gallery.search.util.SearchUtil;
import com.huawei.gallery.search.util.VoiceSearchManger;
import com.huawei.hivoice.ISettingsService;
import com.huawei.hivoice.ISettingsServiceCallback;
import com.huawei.nb.searchmanager.client.connect.ServiceConnectCallback;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchRequestService extends Service implements com.huawei.nb.searchmanager.client.connect.ServiceConnectCallback {
    private static final String TAG = LogTags.getSearchTag("SearchRequestService");
    /**
     * Client callback; responses are sent only while it is non-null, and a new registration
     * replaces the old one.
     */
    private ISettingsServiceCallback mCallback = null;
    private SearchRequestBinder mBinder = null;
    private SearchStateListener mListener;
    /**
     * Condition parsed from the most recent request; the retry path changes it, and both the
     * response choice and the result activity are built from it.
     */
    private SearchCondition mSearchCondition;
    /**
     * Domain string from the request; together with the hit count it selects which response is
     * returned.
     */
    private String mSearchFrom;
    /**
     * Set before a connect attempt and cleared by onConnect or onDisconnect; volatile so
     * waitConnect can read it before taking the lock.
     */
    private volatile boolean mIsConnecting = false;
    /**
     * Monitor for waitConnect and the connection callbacks; being static, it is shared by every
     * instance of the service.
     */
    private static final Object SYNC_OBJ = new Object();
    private OdmfSearchStateListener mOdmfListener;

    @Override
    public void onCreate() {
        // The binder must exist before onBind returns it; the connect attempt runs on a new thread
        // so onCreate returns without waiting for it.
        mBinder = new SearchRequestBinder();
        new Thread(new ConnectRunnable(this)).start();
    }

    @Override
    public void onDestroy() {
        GalleryLog.d(TAG, "");
        // Drops the distributed search connection opened in onCreate or analysisSearchRequest.
        DistributedSearchHelper.getInstance().disconnect();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onConnect() {
        GalleryLog.d(TAG, "onConnect. setIndexForms.");
        // Clearing the flag and notifying under the same lock lets a thread in waitConnect's loop
        // see the change and leave.
        synchronized (SYNC_OBJ) {
            mIsConnecting = false;
            GalleryLog.d(TAG, "notify.");
            SYNC_OBJ.notifyAll();
        }
    }

    @Override
    public void onDisconnect() {
        // A disconnect also releases waiters, so waitConnect returns even when no connection was
        // made.
        synchronized (SYNC_OBJ) {
            mIsConnecting = false;
            SYNC_OBJ.notifyAll();
        }
        GalleryLog.d(TAG, "DistributedIndexOperation onDisconnect.");
    }

    private void tryToConnect(ServiceConnectCallback listener) {
        GalleryLog.d(TAG, "real tryToConnect");
        // The flag is set before connect is called, so a search started meanwhile waits rather
        // than running unconnected.
        mIsConnecting = true;
        DistributedSearchHelper.getInstance().setListener(listener);
        DistributedSearchHelper.getInstance().connect();
    }

    // Blocks until onConnect() is called if a connection attempt is in progress.
    private void waitConnect() {
        if (DistributedSearchHelper.getInstance().isConnect()) {
            return;
        }
        try {
            // With no attempt in progress and no connection, it returns at once without waiting.
            if (mIsConnecting) {
                GalleryLog.d(TAG, "waiting.");
                synchronized (SYNC_OBJ) {
                    // The loop re-checks the flag after each wakeup; an interrupt ends the wait
                    // and the search proceeds anyway.
                    while (mIsConnecting) {
                        SYNC_OBJ.wait();
                    }
                }
                GalleryLog.d(TAG, "go on processing.");
            }
        } catch (InterruptedException e) {
            GalleryLog.d(TAG, "waitConnect InterruptedException:" + e.toString());
        }
    }

    /**
     * Runs tryToConnect with the service as listener, so this class's onConnect and onDisconnect
     * receive the result.
     */
    private class ConnectRunnable implements Runnable {
        private ServiceConnectCallback mListener;

        ConnectRunnable(ServiceConnectCallback listener) {
            mListener = listener;
        }

        @Override
        public void run() {
            GalleryLog.d(TAG, "before tryToConnect");
            tryToConnect(mListener);
        }
    }

    /**
     * Implements the AIDL interface returned from onBind; remote clients call these methods on
     * binder threads.
     */
    private class SearchRequestBinder extends ISettingsService.Stub {
        @Override
        public void registerCallback(ISettingsServiceCallback callback) throws RemoteException {
            GalleryLog.d(TAG, "registerCallback");
            if (mCallback != null) {
                GalleryLog.i(TAG, "callback is not null, replace.");
            }
            mCallback = callback;
        }

        @Override
        public void unregisterCallback(ISettingsServiceCallback callback) throws RemoteException {
            GalleryLog.d(TAG, "unregisterCallback");
            // The argument is ignored; whichever callback is registered is cleared.
            mCallback = null;
        }

        @Override
        public void handleEvent(Intent intent) throws RemoteException {
            GalleryLog.d(TAG, "handleEvent");
            if (intent == null) {
                GalleryLog.w(TAG, "intent is null, return.");
                return;
            }
            // A null intent is dropped without sending any response to the callback.
            analysisSearchRequest(intent);
        }
    }

    /**
     * Parses the recognition result JSON, creates fresh listeners and starts the step 0 search; on
     * a JSON error it returns before any search, and no response is sent.
     */
    private void analysisSearchRequest(Intent intent) {
        GalleryLog.d(TAG, "analysisSearchRequest");
        String result = intent.getStringExtra("recognition_result");
        mSearchFrom = intent.getStringExtra("recognition_domain");

        try {
            mSearchCondition = SearchCondition.fromJsonStr(result);
            mSearchCondition.setVoiceSearchConditionType(true);
            GalleryLog.d(TAG, mSearchCondition.toString());
        } catch (JSONException e) {
            GalleryLog.e(TAG, "string cast to json error", e);
            return;
        }

        mListener = new SearchStateListener();
        mOdmfListener = new OdmfSearchStateListener();

        // Reconnects if needed; when distributed search is used, startSearch then waits on the
        // flag set by tryToConnect.
        if (!DistributedSearchHelper.getInstance().isConnect()) {
            tryToConnect(this);
        }
        startSearch(0);
    }

    private class SearchStateListener implements VoiceSearchManger.SearchListener {
        @Override
        public void onSearchDone(SearchParam searchParam, int maxHits) {
            GalleryLog.d(TAG, "onTagSearchDone for : , maxHits : " + maxHits);
            if (maxHits <= 0 && searchParam != null && searchParam.getSearchStep() == 1) {
                GalleryLog.d(TAG, "no search result for voice search");
                returnSearchResult(maxHits);
                return;
            }

            // Nothing found in the first step: retry once with the local tags matched from the original text.
            if (maxHits <= 0 && mSearchCondition != null) {
                List<String> localTagList = SearchUtil.getValidLocalTagList(
                        SearchRequestService.this, mSearchCondition.getOriginalText());
                // A null list means no local tag matched, so the empty result is reported instead
                // of retrying.
                if (localTagList != null) {
                    mSearchCondition.addFlag(4);
                    mSearchCondition.setLocalTags(localTagList);
                    startSearch(1);
                    return;
                }
            }

            // Reports the found or not-found outcome before the response is sent.
            ReportToBigDataUtils.report(233, maxHits == 0 ? "{count:noPhoto}" : "{count:havePhoto}");
            returnSearchResult(maxHits);
            if (maxHits <= 0) {
                GalleryLog.d(TAG, "no search result for voice search");
                return;
            } else if (maxHits > 0
                    || "huawei.gallery".equals(mSearchFrom)) {
                startSearchResultActivity(maxHits, SearchTimeBucketAlbumActivity.class);
            }
        }
    }

    /**
     * Starts the result screen with FLAG_ACTIVITY_NEW_TASK, which an activity started from a
     * Service context requires. The bundle carries the album path and a SearchData built from the
     * current condition, limited to maxHits.
     */
    private void startSearchResultActivity(int maxHits, Class activityClass) {
        Intent intent = new Intent();
        intent.setClass(this, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Bundle data = new Bundle();
        data.putBoolean("get-content", false);
        data.putString("media-path", SearchUtil.getVoiceSearchResultAlbumPath());
        SearchData searchData = new SearchData();
        searchData.updateSearchData(mSearchCondition);
        searchData.setGroupDocLimit(maxHits);
        searchData.updateMaxNum(maxHits);
        searchData.setKeyWordSearch(false);
        data.putSerializable("search-data", searchData);
        intent.putExtras(data);
        startActivity(intent);
    }

    /**
     * True when parsing gave at least one date, location or tag; this decides which no-result
     * message is sent.
     */
    private boolean isVoiceInputParsed() {
        return mSearchCondition != null
                && ((mSearchCondition.getDateTimeList() != null && mSearchCondition.getDateTimeList().size() > 0)
                || (mSearchCondition.getLocationList() != null && mSearchCondition.getLocationList().size() > 0)
                || (mSearchCondition.getTagListArray() != null && mSearchCondition.getTagListArray().length > 0));
    }

    /**
     * Sends each JSON string as its own onResult call, reusing one Bundle whose handle_result key
     * is overwritten each time; a RemoteException stops the remaining sends.
     */
    private void returnSearchResult(int maxHits) {
        if (mCallback != null) {
            try {
                Bundle data = new Bundle();
                String[] jsonStrArray = createReturnJsonStrArray(maxHits);
                for (int i = 0; i < jsonStrArray.length; i++) {
                    GalleryLog.d(TAG, jsonStrArray[i]);
                    data.putString("handle_result", jsonStrArray[i]);
                    mCallback.onResult(data);
                }
            } catch (RemoteException e) {
                GalleryLog.e(TAG, "callback warning", e);
            } catch (JSONException e) {
                GalleryLog.e(TAG, "return json create warning", e);
            }
        }
    }

    /**
     * Chooses the response from the hit count, whether the input parsed and the request domain.
     * Example: 0 hits, a parsed date and a domain other than the gallery value give two responses.
     * The first is a tip with isFinish false; the second is a finishing hyperlink carrying
     * ACTION_MAIN and this app's package name.
     */
    private String[] createReturnJsonStrArray(int maxHits) throws JSONException {
        if (maxHits > 0) {
            return new String[] {createResponseJson(0, "", "", "resultResponse",
                            true, null, null, null, null, "success").toString()};
        } else if (!isVoiceInputParsed() && maxHits <= 0 && !"huawei.gallery".equals(mSearchFrom)) {
            String notFound = getResources().getString(-2096627223);
            String[] jsonStrArray = new String[] {createResponseJson(0, notFound, notFound, "tipResponse", true, null, null, null, null, null).toString()};
            ReportToBigDataUtils.report(233, "{NoResult:fromHivoice}");
            return jsonStrArray;
        } else if (isVoiceInputParsed() && maxHits <= 0 && !"huawei.gallery".equals(mSearchFrom)) {
            String notFound = getResources().getString(-2096627221);
            String jumpTips = getResources().getString(-2096627220);
            String linkName = getResources().getString(-2096627225);
            String[] jsonStrArray = new String[] {createResponseJson(0, notFound, notFound, "tipResponse", false, null, null, null, null, null).toString(),
                    createResponseJson(0, jumpTips, jumpTips, "hyperLink", true,
                            linkName, null, Intent.ACTION_MAIN, getApplicationContext().getPackageName(), null).toString()};
            ReportToBigDataUtils.report(233, "{NoResult:fromHivoice}");
            return jsonStrArray;
        } else if (!isVoiceInputParsed() && maxHits <= 0 && "huawei.gallery".equals(mSearchFrom)) {
            String notFound = getResources().getString(-2096627224);
            String[] jsonStrArray = new String[] {createResponseJson(0, notFound, notFound, "tipResponse", true, null, null, null, null, null).toString()};
            ReportToBigDataUtils.report(233, "{NoResult:fromGallery}");
            return jsonStrArray;
        } else {
            try {
                String notFound = createContextForSplit("Search").getResources().getString(-2096627222);
                String[] jsonStrArray = new String[] {createResponseJson(0, notFound, notFound, "tipResponse", true, null, null, null, null, null).toString()};
                ReportToBigDataUtils.report(233, "{NoResult:fromGallery}");
                return jsonStrArray;
            } catch (PackageManager.NameNotFoundException e) {
                GalleryLog.e(TAG, "search feature not found");
            }
        }
        // Reached only when the Search split is missing; its single element is null, so the
        // callback still receives one result with a null handle_result.
        return new String[1];
    }

    /**
     * Builds the common response fields. A hyperLink or resultResponse object is nested only for
     * those view types, so the link and result arguments are unused otherwise.
     */
    private JSONObject createResponseJson(int errorCode, String textResponse,
                                          String ttsResponse, String viewType, boolean isFinish,
                                          String hyperLinkTips, String hyperLinkUrl, String hyperLinkAction,
                                          String hyperLinkPackageName, String resultResponse)
            throws JSONException {
        JSONObject responseJson = new JSONObject();
        responseJson.put("errorCode", errorCode);
        responseJson.put("textResponse", textResponse);
        responseJson.put("ttsResponse", ttsResponse);
        responseJson.put("viewType", viewType);
        responseJson.put("isFinish", isFinish);
        if ("hyperLink".equals(viewType)) {
            JSONObject hyperLinkJson = new JSONObject();
            hyperLinkJson.put("highLightText", hyperLinkTips);
            hyperLinkJson.put("url", hyperLinkUrl);
            hyperLinkJson.put("action", hyperLinkAction);
            hyperLinkJson.put("packageName", hyperLinkPackageName);
            responseJson.put("hyperLink", hyperLinkJson);
        } else if ("resultResponse".equals(viewType)) {
            JSONObject resultResponseJson = new JSONObject();
            resultResponseJson.put("result", resultResponse);
            responseJson.put("resultResponse", resultResponseJson);
        }
        return responseJson;
    }

    /**
     * lv becomes the search step; nothing runs until a condition and listener exist. The
     * distributed path passes only the SearchData, so lv and the group limit affect only the
     * step-based search.
     */
    private void startSearch(int lv) {
        if (mSearchCondition != null && mListener != null) {
            SearchData searchData = new SearchData(mSearchCondition);
            searchData.setKeyWordSearch(false);
            SearchParam searchParam = new SearchParam(searchData);
            searchParam.setSearchStep(lv);
            searchParam.setGroupDocsLimit(1);
            if (DistributedSearchUtil.isSupportHwSearch(getApplicationContext())) {
                GalleryLog.d(TAG, "startSearch odmf.");
                // Blocks the calling thread while a connect attempt is pending.
                waitConnect();
                VoiceSearchManger.getInstance().startOdmfSearch(this, searchData, mOdmfListener);
            } else {
                GalleryLog.d(TAG, "startSearch lucene.");
                VoiceSearchManger.getInstance().startSearch(this, searchParam, mListener);
            }
        }
    }

    /**
     * Handles distributed search results; unlike SearchStateListener it never retries, and it
     * opens SearchMainActivity when there are hits.
     */
    private class OdmfSearchStateListener implements VoiceSearchManger.OdmfSearchListener {

        @Override
        public void onSearchDone(SearchData searchData, int maxHits) {
            GalleryLog.d(TAG, "onSearchDone searchFrom:" + mSearchFrom + " hits:" + maxHits);
            if (maxHits <= 0) {
                GalleryLog.d(TAG, "no search result for voice search");
                returnSearchResult(maxHits);
                return;
            }

            returnSearchResult(maxHits);
            if (maxHits > 0 || "huawei.gallery".equals(mSearchFrom)) {
                startSearchResultActivity(maxHits, SearchMainActivity.class);
            }
        }
    }
}
