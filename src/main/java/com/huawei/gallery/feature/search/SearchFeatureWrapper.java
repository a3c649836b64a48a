/*
 * Forwards search operations to a search implementation that is loaded at run time from a feature
 * bundle. The first call loads the implementation and caches it; when loading fails or returns
 * another type, a NullSearchBundleFeature is cached in its place. Every forwarding method then
 * goes through that one instance. The wrapper also builds the main search box hint from a
 * suggestion word and connected-device state on a thread-pool job, then applies it on the view's
 * thread.
 */
package com.huawei.gallery.feature.search;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.widget.SearchView;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.app.GalleryAppImpl;
import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.MediaSource;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.ThreadPool;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.feature.BundleFeatureLoader;
import com.huawei.gallery.feature.BundleFeatureWrapper;
import com.huawei.gallery.feature.IBundleFeature;
import com.huawei.gallery.feature.distributeshare.DistributeSharePolicy;
import com.huawei.gallery.storage.GalleryStorage;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.photos.R;
import com.huawei.util.ProductShape;
import com.huawei.util.SystemPropertiesManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class SearchFeatureWrapper extends BundleFeatureWrapper {

    public static final String FEATURE_NAME = "Search";

    private ISearchBundleFeature mSearchFeatureImpl;

    public SearchFeatureWrapper(Context context) {
        super(context, FEATURE_NAME);
    }

    /**
     * Like the other plain forwarders, this reaches either the loaded implementation or the null
     * fallback.
     */
    public void setAlbumHide(Context galleryContext, String albumId, boolean isHide) {
        getBundleFeatureImplInstance().setAlbumHide(galleryContext, albumId, isHide);
    }

    public void setItemHide(Context galleryContext, ArrayList<Integer> itemIds,
            boolean isHide) {
        getBundleFeatureImplInstance().setItemHide(galleryContext, itemIds, isHide);
    }

    public void deleteInvalidOuterStorageIndex(Context galleryContext,
            ArrayList<GalleryStorage> invalidInnerStorage) {
        getBundleFeatureImplInstance().deleteInvalidOuterStorageIndex(galleryContext, invalidInnerStorage);
    }

    public void updateSearchStatusByGroupTag(Context context, String groupTag) {
        getBundleFeatureImplInstance().updateSearchStatusByGroupTag(context, groupTag);
    }

    public void updateComment(Context galleryContext, String id, String comment) {
        getBundleFeatureImplInstance().updateComment(galleryContext, id, comment);
    }

    public void updateTitle(Context galleryContext, String id, String title) {
        getBundleFeatureImplInstance().updateTitle(galleryContext, id, title);
    }

    public void deleteFileIndex(Context galleryContext, int id) {
        getBundleFeatureImplInstance().deleteFileIndex(galleryContext, id);
    }

    public void batchDeleteFileIndex(Context galleryContext, ArrayList<Integer> ids) {
        getBundleFeatureImplInstance().batchDeleteFileIndex(galleryContext, ids);
    }

    public String getSearchServiceImplClassName() {
        return getBundleFeatureImplInstance().getSearchServiceImplClassName();
    }

    public void startSearchService(Context galleryContext) {
        getBundleFeatureImplInstance().startSearchService(galleryContext);
    }

    public void stopSearchService(Context galleryContext) {
        getBundleFeatureImplInstance().stopSearchService(galleryContext);
    }

    public void startSearchMainActivity(Context galleryContext) {
        getBundleFeatureImplInstance().startSearchMainActivity(galleryContext);
    }

    public void startSearchTimeBucketAlbumActivity(Context galleryContext, Bundle bundle) {
        getBundleFeatureImplInstance().startSearchTimeBucketAlbumActivity(galleryContext, bundle);
    }

    /**
     * Skipped on home-vision product shapes, matching isSupported, which reports search as
     * unsupported there.
     */
    public void startServiceBackground(Context galleryContext) {
        if (ProductShape.isHomeVision()) {
            return;
        }
        getBundleFeatureImplInstance().startServiceBackground(galleryContext);
    }

    public void clearCloudDataIndex(Context galleryContext) {
        getBundleFeatureImplInstance().clearCloudDataIndex(galleryContext);
    }

    public void clearHdcDataIndex(Context galleryContext) {
        getBundleFeatureImplInstance().clearHdcDataIndex(galleryContext);
    }

    public void registerUnbindServiceReceiver(GalleryAppImpl galleryApplication) {
        // The trace section wraps only the receiver registration, so it shows up as one named
        // span.
        TraceControllerUtils.beginSection("SearchFeatureWrapper.registerUnbindServiceReceiver");
        getBundleFeatureImplInstance().registerUnbindServiceReceiver(galleryApplication);
        TraceControllerUtils.endSection();
    }

    public void unRegisterUnbindServiceReceiver(GalleryAppImpl galleryApplication) {
        getBundleFeatureImplInstance().unRegisterUnbindServiceReceiver(galleryApplication);
    }

    public void sendUnbindSearchServiceBroadcast(Context galleryContext) {
        getBundleFeatureImplInstance().sendUnbindSearchServiceBroadcast(galleryContext);
    }

    public Optional<ISearchHelper> createSearchHelper() {
        return getBundleFeatureImplInstance().createSearchHelper();
    }

    public Map<Integer, String> getBatchIndexJsonStrValue(Context galleryContext, List<Integer> fileIds, String key,
            String cardType) {
        return getBundleFeatureImplInstance().getBatchIndexJsonStrValue(galleryContext, fileIds, key, cardType);
    }

    public boolean isSupportHwSearch(Context galleryContext) {
        return getBundleFeatureImplInstance().isSupportHwSearch(galleryContext);
    }

    public Optional<MediaSource> createDistributeSearchMediaSource(GalleryApp galleryApp) {
        return getBundleFeatureImplInstance().createDistributeSearchMediaSource(galleryApp);
    }

    public String getLocalDeviceId() {
        return getBundleFeatureImplInstance().getLocalDeviceId();
    }

    @Override
    public boolean isSupported() {
        // mIsInstalled is inherited state; search also needs the system search flag and a product
        // shape other than home vision.
        return mIsInstalled && SystemPropertiesManager.getInstance().isSearchEnable()
                && !ProductShape.isHomeVision();
    }

    @Override
    protected synchronized ISearchBundleFeature getBundleFeatureImplInstance() {
        if (mSearchFeatureImpl != null) {
            return mSearchFeatureImpl;
        }
        IBundleFeature searchFeatureImpl = loadDynamicFeature(mHostContext,
                "com.huawei.gallery.search.featureimpl.SearchFeatureImpl").orElse(null);
        if (searchFeatureImpl instanceof ISearchBundleFeature) {
            mSearchFeatureImpl = (ISearchBundleFeature) searchFeatureImpl;
        } else {
            mSearchFeatureImpl = new NullSearchBundleFeature();
        }
        return mSearchFeatureImpl;
    }

    /**
     * A null context or view only logs. Otherwise the hint is computed on the gallery thread pool
     * and not on the caller's thread.
     */
    public void updateMainSearchViewQueryHint(GalleryContext context, SearchView searchView) {
        if (context == null || searchView == null) {
            GalleryLog.debug(FEATURE_NAME, "setMainSearchViewText invalid search view.");
            return;
        }
        MainSearchViewQueryHint mainSearchViewQueryHint = new MainSearchViewQueryHint(context, searchView);
        context.getThreadPool().submit(mainSearchViewQueryHint,  null);
    }

    /**
     * Uses the search_video_advise string with the implementation's suggestion word, or
     * search_advise_new when there is none. When at least one other device is connected,
     * inner_search_advise replaces either choice. A null context returns "".
     */
    public String getSearchQueryHint(Context context) {
        if (context == null) {
            GalleryLog.debug(FEATURE_NAME, "getSearchQueryHint, context is null.");
            return "";
        }
        String suggestionWord = getBundleFeatureImplInstance().getSuggestionWord(context);
        String queryHint = TextUtils.isEmpty(suggestionWord) ? context
                .getString(R.string.search_advise_new) : context.getString(
                R.string.search_video_advise, suggestionWord);
        int disCount = ListUtil
                .size(DistributeSharePolicy.getDistributeShareFeatureInstance()
                        .getOtherConnectedDeviceId());
        if (disCount > 0) {
            queryHint = context.getString(R.string.inner_search_advise);
        }
        return queryHint;
    }

    /**
     * Obtains the wrapper from BundleFeatureLoader built with the application context, so it can
     * be called from any component in the process.
     */
    public static SearchFeatureWrapper getInstanceInAppProcess(Context context) {
        return BundleFeatureLoader.buildSearchBundleFeatureWrapperWithAppContext(context);
    }

    public Optional<MediaObject> newSearchResultTimeBucketAlbum(Path basePath,
            GalleryApp galleryApp, String locationName, String locationKeys, int totalCount) {
        return getBundleFeatureImplInstance().newSearchResultTimeBucketAlbum(basePath, galleryApp,
                locationName, locationKeys, totalCount);
    }

    public Optional<MediaObject> newSearchResultTimeBucketAlbum(Path basePath,
            GalleryApp galleryApp) {
        return getBundleFeatureImplInstance().newSearchResultTimeBucketAlbum(basePath, galleryApp);
    }

    public Optional<MediaObject> newRealSearchTimeBucketAlbum(Path basePath,
            GalleryApp galleryApp, String locationName, String locationKeys, int oriCount) {
        return getBundleFeatureImplInstance().newRealSearchTimeBucketAlbum(basePath, galleryApp,
                locationName, locationKeys, oriCount);
    }

    public Map<String, List<String>> getGeneralizedResult(Context context, String paramName) {
        return getBundleFeatureImplInstance().getGeneralizedResult(context, paramName);
    }

    /**
     * Thread-pool job that computes the hint off the caller's thread and posts the result to the
     * SearchView. Because it is an inner class, it calls the enclosing wrapper's
     * getSearchQueryHint and so uses the same cached implementation.
     */
    private class MainSearchViewQueryHint extends BaseJob<Optional<Void>> {
        GalleryContext mContext;
        SearchView mSearchView;

        /**
         * Class constructor.
         *
         * @param context GalleryContext
         * @param searchView MainSearchView
         */
        MainSearchViewQueryHint(GalleryContext context, SearchView searchView) {
            mContext = context;
            mSearchView = searchView;
        }

        @Override
        public Optional<Void> run(ThreadPool.JobContext jc) {
            if (mContext == null) {
                GalleryLog.debug(FEATURE_NAME, "context is null.");
                return Optional.empty();
            }
            // The hint string is computed here, on the pool thread; only the view updates are
            // posted.
            String queryHint = getSearchQueryHint(mContext.getAndroidContext());
            if (mSearchView != null) {
                // SearchView.post runs the updates on the view's UI thread, which is the thread
                // that may change the view. The content description puts the search_action text
                // before the hint so that accessibility reads both.
                mSearchView.post(() -> {
                    mSearchView.setQueryHint(queryHint);
                    mSearchView.setContentDescription(new StringBuilder()
                            .append(mContext.getString(R.string.search_action))
                            .append(queryHint).toString());
                });
            }
            return Optional.empty();
        }

        @Override
        public String workContent() {
            // Label that names this job as work content for the thread pool.
            return "setMainSearchViewText";
        }
    }
}
