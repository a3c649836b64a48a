/*
 * Stands in for the search bundle feature when no search support is present: every query returns
 * an empty Optional, a new empty HashMap or an empty string, isSupportHwSearch answers false, and
 * every void method returns without doing anything. It holds no state and reads none of its
 * arguments, so its methods can be called in any order, any number of times, and with null
 * arguments.
 */
package com.huawei.gallery.feature.search;

import android.content.Context;
import android.os.Bundle;
import android.widget.SearchView;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.app.GalleryAppImpl;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.MediaSource;
import com.android.gallery3d.data.Path;
import com.huawei.gallery.storage.GalleryStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Every result is empty rather than null, so code written against ISearchBundleFeature can use
 * this class without null checks on return values.
 */
public class NullSearchBundleFeature implements ISearchBundleFeature {
    @Override
    public Optional<ISearchHelper> createSearchHelper() {
        return Optional.empty();
    }

    @Override
    public Map<Integer, String> getBatchIndexJsonStrValue(Context context, List<Integer> itemIndexs, String deviceId,
            String deviceName) {
        // A fresh mutable map on each call, so entries one caller adds are never seen by another;
        // getGeneralizedResult follows the same rule.
        return new HashMap();
    }

    @Override
    public Optional<MediaSource> createDistributeSearchMediaSource(GalleryApp app) {
        return Optional.empty();
    }

    @Override
    public Optional<MediaObject> newSearchResultTimeBucketAlbum(Path path, GalleryApp application, String searchString,
            String allString, int id) {
        return Optional.empty();
    }

    @Override
    public Optional<MediaObject> newSearchResultTimeBucketAlbum(Path path, GalleryApp application) {
        return Optional.empty();
    }

    @Override
    public Optional<MediaObject> newRealSearchTimeBucketAlbum(Path path, GalleryApp application, String searchString,
            String allString, int id) {
        return Optional.empty();
    }

    @Override
    public boolean isSupportHwSearch(Context context) {
        // False for any context, including null, since the argument is not read.
        return false;
    }

    @Override
    public Map<String, List<String>> getGeneralizedResult(Context context, String searchWord) {
        return new HashMap();
    }

    /**
     * Leaves the SearchView's text and state as they are; pickLimit has no effect.
     */
    @Override
    public void setMainSearchViewText(Context context, SearchView searchView, int pickLimit) {
    }

    @Override
    public void updateSearchStatusByGroupTag(Context context, String groupTag) {
    }

    /**
     * The start, stop, unbind broadcast and receiver methods do nothing, so they need no pairing,
     * and a stop without a start has no effect.
     */
    @Override
    public void startSearchService(Context context) {
    }

    @Override
    public void stopSearchService(Context context) {
    }

    @Override
    public void sendUnbindSearchServiceBroadcast(Context context) {
    }

    @Override
    public void registerUnbindServiceReceiver(GalleryAppImpl app) {
    }

    @Override
    public void unRegisterUnbindServiceReceiver(GalleryAppImpl app) {
    }

    /**
     * The index deletion, clearing, update and hide methods below do nothing, and the lists passed
     * to them are neither read nor changed.
     */
    @Override
    public void deleteFileIndex(Context context, int itemIndex) {
    }

    @Override
    public void batchDeleteFileIndex(Context context, ArrayList<Integer> itemIds) {
    }

    @Override
    public void deleteInvalidOuterStorageIndex(Context context, ArrayList<GalleryStorage> galleryStorageList) {
    }

    @Override
    public void clearHdcDataIndex(Context context) {
    }

    @Override
    public void clearCloudDataIndex(Context context) {
    }

    @Override
    public void startSearchTimeBucketAlbumActivity(Context activity, Bundle data) {
    }

    @Override
    public String getSearchServiceImplClassName() {
        // Empty string, not null, so a caller can test the result with isEmpty; getLocalDeviceId
        // and getSuggestionWord follow the same rule.
        return "";
    }

    @Override
    public void startSearchMainActivity(Context activity) {
    }

    @Override
    public void startServiceBackground(Context context) {
    }

    @Override
    public void updateComment(Context context, String path, String comment) {
    }

    @Override
    public void updateTitle(Context context, String path, String title) {
    }

    @Override
    public void setItemHide(Context context, ArrayList<Integer> hideItemIds, boolean hide) {
    }

    @Override
    public void setAlbumHide(Context context, String albumId, boolean hide) {
    }

    @Override
    public String getLocalDeviceId() {
        return "";
    }

    @Override
    public String getSuggestionWord(Context context) {
        return "";
    }
}
