/*
 * Implements the gallery's search feature interface, mostly by passing calls straight on. Index
 * maintenance and service start/stop go to static SearchServiceImpl helpers, cross-device index
 * data goes to DistributedSearchUtil and DistributeSearchOutterUtil, and the unbind broadcast goes
 * to UnbindServiceReceiver. Search activities are opened through explicit intents; the time-bucket
 * page classes are looked up by name once, when the class loads, and a failed lookup turns later
 * start requests into a logged no-op. Other members build search-result album objects, set the
 * search view hint, or read the local index for a suggestion word. One SearchHelperImpl is created
 * on first request and then reused.
 */
package com.huawei.gallery.search.featureimpl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.SearchView;

import com.android.gallery3d.R;
import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.app.GalleryAppImpl;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.MediaSource;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.RealSearchTimeBucketAlbum;
import com.android.gallery3d.data.SearchResultTimeBucketAlbum;
import com.android.gallery3d.util.ConstantUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.SearchMainActivity;
import com.huawei.gallery.app.distributedsearch.data.DistributedSearchMediaSource;
import com.huawei.gallery.app.distributedsearch.utils.DistributeSearchOutterUtil;
import com.huawei.gallery.app.distributedsearch.utils.DistributedSearchUtil;
import com.huawei.gallery.feature.search.ISearchBundleFeature;
import com.huawei.gallery.feature.search.ISearchHelper;
import com.huawei.gallery.search.SearchServiceImpl;
import com.huawei.gallery.search.broadcast.UnbindServiceReceiver;
import com.huawei.gallery.search.model.LocalIndexLoader;
import com.huawei.gallery.storage.GalleryStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class SearchFeatureImpl implements ISearchBundleFeature {
    private static final String TAG = LogTags.getAppTag("SearchFeatureImpl");

    /**
     * Stays null when the class lookup in the static block fails, and
     * startSearchTimeBucketAlbumActivity then declines to start.
     */
    private static Class<?> SEARCH_VOICE_TIME_BUCKET_PAGE_CLASS = null;
    private static Class<?> SEARCH_TIME_BUCKET_PAGE_CLASS = null;

    /**
     * Built by the first createSearchHelper call and handed out again on every later call.
     */
    private SearchHelperImpl mSearchHelper;

    static {
        // reflect: voice search page class
        try {
            // Runs once, at class load. A ClassNotFoundException is only logged, so the app keeps
            // running with this field left null.
            SEARCH_VOICE_TIME_BUCKET_PAGE_CLASS = Class.forName("com.huawei.gallery.app.SearchTimeBucketPage");
        } catch (ClassNotFoundException e) {
            GalleryLog.w(TAG, "ClassNotFoundException: " + e.getMessage());
        }

        // reflect: SearchTimeBucketPage class
        try {
            SEARCH_TIME_BUCKET_PAGE_CLASS = Class.forName("com.huawei.gallery.app.SearchTimeBucketPage");
        } catch (ClassNotFoundException e) {
            GalleryLog.w(TAG, "ClassNotFoundException: " + e.getMessage());
        }
    }

    @Override
    public void setAlbumHide(Context context, String albumId, boolean hide) {
        // This and the index methods below pass their arguments unchanged to the SearchServiceImpl
        // method of the same purpose; this class adds no checks.
        SearchServiceImpl.setAlbumHide(context, albumId, hide);
    }

    @Override
    public void setItemHide(Context context, ArrayList<Integer> hideItemIds, boolean hide) {
        SearchServiceImpl.setItemHide(context, hideItemIds, hide);
    }

    @Override
    public void deleteInvalidOuterStorageIndex(Context context, ArrayList<GalleryStorage> galleryStorageList) {
        SearchServiceImpl.deleteInvalidOuterStorageIndex(context, galleryStorageList);
    }

    @Override
    public void updateSearchStatusByGroupTag(Context context, String groupTag) {
        SearchServiceImpl.updateSearchStatusByGroupTag(context, groupTag);
    }

    @Override
    public void updateComment(Context context, String path, String comment) {
        // updateComment passes 4 and updateTitle passes 5 as the first argument to
        // updateSingleIndex. Otherwise both send the same path-and-text pair.
        SearchServiceImpl.updateSingleIndex(context, 4, path, comment);
    }

    @Override
    public void updateTitle(Context context, String path, String title) {
        SearchServiceImpl.updateSingleIndex(context, 5, path, title);
    }

    @Override
    public void deleteFileIndex(Context context, int itemIndex) {
        SearchServiceImpl.deleteFileIndex(context, itemIndex);
    }

    @Override
    public void batchDeleteFileIndex(Context context, ArrayList<Integer> itemIds) {
        SearchServiceImpl.batchDeleteFileIndex(context, itemIds);
    }

    @Override
    public String getSearchServiceImplClassName() {
        return SearchServiceImpl.class.getName();
    }

    @Override
    public void startSearchService(Context context) {
        // The false flag is the only thing that separates this start from startServiceBackground,
        // which passes true. clearHdcDataIndex also uses false.
        SearchServiceImpl.startServiceDelay(context, false);
    }

    @Override
    public void stopSearchService(Context context) {
        SearchServiceImpl.stopService(context);
    }

    @Override
    public void startSearchMainActivity(Context context) {
        // A null context returns silently, whereas the time-bucket start logs a warning.
        if (context == null) {
            return;
        }
        Intent intent = new Intent("com.huawei.gallery.action.SEARCH_MAIN");
        intent.setClass(context, SearchMainActivity.class);
        GalleryUtils.startActivityCatchSecurityEx(context, intent);
    }

    /**
     * Opens the search result album (the media path of the data) by its days, as a page of this
     * feature; a voice search gets the voice page.
     */
    @Override
    public void startSearchTimeBucketAlbumActivity(Context context, Bundle data) {
        // The voice flag is read before the null checks, so a null bundle simply selects the
        // non-voice class. The method then stops for a null context, a null bundle or a null
        // class.
        Class<?> pageClass = data != null && data.getBoolean("key_from_voice_search", false)
                ? SEARCH_VOICE_TIME_BUCKET_PAGE_CLASS : SEARCH_TIME_BUCKET_PAGE_CLASS;
        if (context == null || data == null || pageClass == null) {
            GalleryLog.w(TAG, "startSearchTimeBucketAlbumActivity no page to start.");
            return;
        }
        Intent intent = new Intent(context, pageClass);
        // The caller's extras are copied first, so the two flags set below overwrite any caller
        // values stored under the same keys.
        intent.putExtras(data);
        intent.putExtra(ConstantUtils.KEY_IS_FROM_SEARCH, true);
        intent.putExtra(ConstantUtils.KEY_NORMAL_TIME_BUCKET_MODE, true);
        GalleryUtils.startActivityCatchSecurityEx(context, intent);
    }

    @Override
    public void startServiceBackground(Context context) {
        SearchServiceImpl.startServiceDelay(context, true);
    }

    @Override
    public void clearCloudDataIndex(Context context) {
        SearchServiceImpl.deleteCloudDataIndexes(context);
    }

    /**
     * The HDC rows are already gone from the gallery's table when this is called: the service's
     * full pass (clearInvalidIndex) drops the documents of deleted rows.
     */
    @Override
    public void clearHdcDataIndex(Context context) {
        SearchServiceImpl.startServiceDelay(context, false);
    }

    @Override
    public void registerUnbindServiceReceiver(GalleryAppImpl context) {
        if (context != null) {
            String packageName = context.getPackageName();
            // Registers only in the process whose name (from GalleryUtils.getProcessName) equals
            // the package name. The app's other processes skip registration.
            if (packageName.equals(GalleryUtils.getProcessName())) {
                UnbindServiceReceiver.getInstance().registerUnbindServiceReceiver(context);
            }
        }
    }

    @Override
    public void unRegisterUnbindServiceReceiver(GalleryAppImpl context) {
        if (context != null) {
            String packageName = context.getPackageName();
            // Uses the same process check as registration, so unregistering happens only in the
            // process that could have registered.
            if (packageName.equals(GalleryUtils.getProcessName())) {
                UnbindServiceReceiver.getInstance().unRegisterUnbindServiceReceiver(context);
            }
        }
    }

    @Override
    public void sendUnbindSearchServiceBroadcast(Context context) {
        UnbindServiceReceiver.sendUnbindSearchServiceBroadcast(context);
    }

    @Override
    public Optional<ISearchHelper> createSearchHelper() {
        // There is no locking, and the Optional returned is never empty.
        if (mSearchHelper == null) {
            mSearchHelper = new SearchHelperImpl();
        }
        return Optional.of(mSearchHelper);
    }

    /**
     * Each record already names the local device (d_device_id, d_device_name), which is the device
     * its callers pass.
     */
    @Override
    public Map<Integer, String> getBatchIndexJsonStrValue(Context context, List<Integer> itemIndexs,
            String deviceId, String deviceName) {
        return DistributedSearchUtil.getDistributedUnIndexItemList(context, itemIndexs);
    }

    public String getIndexJsonStrValue(Context context, int itemIndex) {
        return DistributedSearchUtil.getDistributedUnIndexItemCursor(context, itemIndex);
    }

    @Override
    public boolean isSupportHwSearch(Context context) {
        return DistributedSearchUtil.isSupportHwSearch(context);
    }

    @Override
    public Optional<MediaSource> createDistributeSearchMediaSource(GalleryApp app) {
        // Each call builds a new DistributedSearchMediaSource; no instance is cached, unlike the
        // search helper.
        return Optional.of(new DistributedSearchMediaSource(app));
    }

    @Override
    public String getLocalDeviceId() {
        return DistributeSearchOutterUtil.getLocalDeviceId();
    }

    /**
     * The word the search bar offers to try: the first of the index's things, else of its places;
     * "" while the index holds neither. Reads the index, so callers run it off the main thread.
     */
    @Override
    public String getSuggestionWord(Context context) {
        // A fresh loader starts with empty lists. If beginLoad fails to read the index, the lists
        // stay empty and the method returns "".
        LocalIndexLoader indexLoader = new LocalIndexLoader(context);
        indexLoader.beginLoad();
        // Things take priority over places. For example, things ["Cat", "Dog"] give "Cat". Empty
        // things with places ["Paris"] give "Paris". If both are empty, the empty place list is
        // chosen and the check below returns "".
        List<String> words = indexLoader.isThingsListEmpty() ? indexLoader.getLocationList()
                : indexLoader.getThingsList();
        return words.isEmpty() ? "" : words.get(0);
    }

    /**
     * This version's index keeps no generalized (broader) words for a search word.
     */
    @Override
    public Map<String, List<String>> getGeneralizedResult(Context context, String searchWord) {
        return new HashMap<>();
    }

    @Override
    public void setMainSearchViewText(Context context, SearchView searchView, int pickLimit) {
        if (context == null || searchView == null) {
            GalleryLog.d(TAG, "setMainSearchViewText invalid search view.");
            return;
        }

        int searchtipId;
        // A positive pickLimit selects the hint that asks the user to select. Zero or a negative
        // value selects the plain search hint.
        if (pickLimit > 0) {
            searchtipId = R.string.search_main_activity_hint_to_select;
        } else {
            searchtipId = R.string.search_main_activity_hint;
        }
        searchView.setQueryHint(context.getString(searchtipId));
    }

    @Override
    public Optional<MediaObject> newSearchResultTimeBucketAlbum(Path path, GalleryApp application, String searchString, String allString, int id) {
        // Each factory wraps a newly built album in a non-empty Optional, passing the path and
        // application through unchanged.
        return Optional.of(new SearchResultTimeBucketAlbum(path, application, searchString, allString, id));
    }

    @Override
    public Optional<MediaObject> newSearchResultTimeBucketAlbum(Path path, GalleryApp application) {
        return Optional.of(new SearchResultTimeBucketAlbum(path, application));
    }

    @Override
    public Optional<MediaObject> newRealSearchTimeBucketAlbum(Path path, GalleryApp application, String searchString,
                                                                  String allString, int id) {
        return Optional.of(new RealSearchTimeBucketAlbum(path, application, searchString, allString, id));
    }
}
