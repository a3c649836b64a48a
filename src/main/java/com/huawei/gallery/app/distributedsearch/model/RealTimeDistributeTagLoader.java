/*
 * Produces search suggestion tags from the distributed index by running a group search with the
 * history tag's distributed query and converting each recommendation into a SuggestTagData. A
 * search session is begun on the service proxy under the ODMF search group id and the app package
 * name. Every return after beginSearch passes that session back to endSearch with the same group
 * id and package name. AI searches, a missing proxy or session, and an empty result each give an
 * empty list.
 */
package com.huawei.gallery.app.distributedsearch.model;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.distributedsearch.DistributedFieldsAccessingObject;
import com.huawei.gallery.app.distributedsearch.DistributedSearchHelper;
import com.huawei.gallery.app.distributedsearch.utils.DistributeSearchOutterUtil;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.model.RealTimeSearchParam;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.model.RealTimeSearchTagLoader;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.model.SuggestTagData;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.model.TagSearchHistory;
import com.huawei.gallery.util.ListUtil;
import com.huawei.nb.searchmanager.client.SearchServiceProxy;
import com.huawei.nb.searchmanager.client.SearchSession;
import com.huawei.nb.searchmanager.client.model.Recommendation;

import java.util.ArrayList;
import java.util.List;

public class RealTimeDistributeTagLoader implements RealTimeSearchTagLoader {
    private static final String TAG = LogTags.getDistributeSearchTag("RealTimeDistributeTagLoader");

    @Override
    public List<SuggestTagData> getSearchResult(RealTimeSearchParam searchParam, TagSearchHistory historyTag,
            boolean isHmm) {
        // A null searchParam does not count as an AI search, so the group search still runs.
        if (searchParam != null && searchParam.isAiSearch()) {
            GalleryLog.d(TAG, "getSearchResult ai seahch, not recommendation.");
            return new ArrayList<SuggestTagData>();
        }
        SearchServiceProxy searchServiceProxy = DistributedSearchHelper.getInstance().getSearchServiceProxy();
        if (searchServiceProxy == null) {
            GalleryLog.d(TAG, "getSearchResult invalid search service proxy.");
            return new ArrayList<SuggestTagData>();
        }
        SearchSession searchSession = searchServiceProxy
                .beginSearch(DistributeSearchOutterUtil.getOdmfSearchGroupId(), GalleryUtils.getAppPackageName());
        if (searchSession == null) {
            GalleryLog.d(TAG, "getSearchResult invalid search session.");
            // endSearch is still called with the null session, using the same group id and package
            // name that beginSearch used.
            searchServiceProxy.endSearch(DistributeSearchOutterUtil.getOdmfSearchGroupId(),
                    GalleryUtils.getAppPackageName(), searchSession);
            return new ArrayList<SuggestTagData>();
        }
        // historyTag must not be null, because its distributed query is the only input to the
        // group search.
        GalleryLog.d(TAG, "distributed query json str:" + historyTag.getDistributedQuery());

        List<Recommendation> recommendationList = searchSession
                .groupSearch(historyTag.getDistributedQuery(), 10000);

        // Both a null and an empty recommendation list end the session and give an empty result.
        if (ListUtil.isEmpty(recommendationList)) {
            GalleryLog.d(TAG, "getSearchResult null group search result.");
            searchServiceProxy.endSearch(DistributeSearchOutterUtil.getOdmfSearchGroupId(),
                    GalleryUtils.getAppPackageName(), searchSession);
            return new ArrayList<SuggestTagData>();
        }
        GalleryLog.d(TAG, "recommendationList size:" + recommendationList);

        // Sized to the recommendation count, since each recommendation yields exactly one tag.
        List<SuggestTagData> dataList = new ArrayList<SuggestTagData>(recommendationList.size());
        int size = recommendationList.size();

        for (int i = 0; i < size; i++) {
            Recommendation recommendation = recommendationList.get(i);
            GalleryLog.d(TAG,
                    "distribute:" + recommendation.getField() + " local:" + DistributedFieldsAccessingObject
                            .getLocalFromDistribute(recommendation.getField()));
            // Each tag keeps the recommendation's value and count. Its field is the distributed
            // field name translated to the local one by DistributedFieldsAccessingObject.
            dataList.add(new SuggestTagData(recommendation.getValue(),
                    DistributedFieldsAccessingObject.getLocalFromDistribute(recommendation.getField()),
                    recommendation.getCount()));
        }
        searchServiceProxy.endSearch(DistributeSearchOutterUtil.getOdmfSearchGroupId(),
                GalleryUtils.getAppPackageName(), searchSession);
        return dataList;
    }

}
