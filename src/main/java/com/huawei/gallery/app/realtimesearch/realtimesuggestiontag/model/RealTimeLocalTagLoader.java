/*
 * Loads suggestion tags from the local Lucene index. getSearchResult checks the parameters, opens
 * an IndexSearchManager and turns either the typed text or the history's text into tokens. It then
 * hands off to group, which builds the query and asks MultiGroupingSearch to group the hits by the
 * searchable fields. In the second scene the history's total query alone drives the grouping.
 * Otherwise the history's base query and the parsed words are combined, and an IOException during
 * grouping is logged and becomes an empty list.
 */
package com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.model;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.MultiGroupingSearch;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.utils.RealTimeSearchHelper;
import com.huawei.gallery.search.IndexSearchManager;
import com.huawei.gallery.search.service.SearchTools;
import com.huawei.gallery.util.ListUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;

/**
 * local search result loader
 */
public class RealTimeLocalTagLoader implements RealTimeSearchTagLoader {
    private static final String TAG = LogTags.getLocalSearchTag("RealTimeLocalTagLoader");

    public RealTimeLocalTagLoader() {
    }

    /**
     * A null param gives null. AI search, a missing searcher or a failed grouping give an empty
     * list. A result that never received any tag data yields whatever getTagData holds, which may
     * be null.
     */
    @Override
    public List<SuggestTagData> getSearchResult(RealTimeSearchParam searchParam,
            TagSearchHistory tagSearchHistory, boolean secondScene) {
        if (searchParam == null) {
            GalleryLog.d(TAG, "getSearchResult invalid param.");
            return null;
        }
        if (searchParam.isAiSearch()) {
            GalleryLog.d(TAG, "getSearchResult in ai search, no tag suggest return.");
            return new ArrayList<>();
        }
        String userText = searchParam.getSearchText();
        IndexSearchManager searchManager = new IndexSearchManager();
        searchManager.open();
        IndexSearcher indexSearcher = searchManager.getIndexSearcher();
        if (indexSearcher == null) {
            GalleryLog.d(TAG, "getSearchResult search is null.");
            return new ArrayList<>();
        }
        // The second scene tokenizes the history's string form instead of the typed text, so
        // tagSearchHistory is dereferenced here and must be non-null.
        String[] words;
        if (secondScene) {
            words = RealTimeSearchHelper.analyzeToken(tagSearchHistory.toString());
        } else {
            words = RealTimeSearchHelper.analyzeToken(userText);
        }
        RealTimeSearchMainResult mainResults = null;
        try {
            mainResults = group(searchParam, tagSearchHistory, indexSearcher, words, secondScene);
        } catch (IOException e) {
            GalleryLog.d(TAG, "getSearchResult IOException:" + e.toString());
        }
        // close comes after the catch, so the index manager is closed whether group returned
        // normally or threw an IOException.
        searchManager.close();
        return mainResults == null ? new ArrayList<>() : mainResults.getTagData();
    }

    /**
     * Both branches group over the SEARCHING_FIELDS group names minus the excluded ones; only the
     * query and the extra word argument differ.
     */
    private RealTimeSearchMainResult group(RealTimeSearchParam searchParam, TagSearchHistory history,
            IndexSearcher search, String[] words, boolean isSecondScene) throws IOException {
        RealTimeSearchMainResult results = new RealTimeSearchMainResult();
        if (isSecondScene) {
            List<String> noteGroups = new ArrayList<String>(SEARCHING_FIELDS.getValueList().size());
            for (String groupFiled : SEARCHING_FIELDS.getValueList()) {
                if (isExcludedFiledsInAllMode(groupFiled)) {
                    continue;
                }
                GalleryLog.d(TAG, "group in second scene is not need group in title.");
                noteGroups.add(groupFiled);
            }
            // In the second scene the words are not used; grouping runs on the history's total
            // query with a null word.
            MultiGroupingSearch multiGroup = new MultiGroupingSearch(noteGroups);
            List<SuggestTagData> multiGroup1 = multiGroup.searchAndGroupMultiFields(search, history.getTotalQuery(), null);
            results.appendTagData(multiGroup1);
            return results;
        }
        // Both pieces are MUST clauses, so a hit has to match the history base and the parsed
        // words; a missing piece is simply left out. Example: with no base query and the words
        // {"cat"}, the query holds only the parsed-words clause.
        Query mainQuery = history.getBaseQuery();
        Query secondQuery = SearchTools.getQueryParseAll(words, searchParam.getAppendQuery());
        BooleanQuery.Builder queryBuilder = new BooleanQuery.Builder();
        if (mainQuery != null) {
            queryBuilder.add(mainQuery, BooleanClause.Occur.MUST);
        }
        if (!ListUtil.isEmpty(words) && secondQuery != null) {
            queryBuilder.add(secondQuery, BooleanClause.Occur.MUST);
        }
        BooleanQuery query = queryBuilder.build();
        List<String> allGroups = new ArrayList<String>(SEARCHING_FIELDS.getValueList().size());
        for (String groupFiled : SEARCHING_FIELDS.getValueList()) {
            if (isExcludedFiledsInAllMode(groupFiled)) {
                continue;
            }
            GalleryLog.d(TAG, "group in second scene is not need group in title.");
            allGroups.add(groupFiled);
        }
        MultiGroupingSearch multiGroup = new MultiGroupingSearch(allGroups);
        // With no words, grouping runs only when a base query exists, and the combined query is
        // not used; with neither, results stays without tag data.
        if (ListUtil.isEmpty(words)) {
            if (mainQuery != null) {
                List<SuggestTagData> multiFields = multiGroup.searchAndGroupMultiFields(search, mainQuery, null);
                results.appendTagData(multiFields);
            }
        } else {
            // Only the first token is passed along with the combined query.
            List<SuggestTagData> multiFields = multiGroup.searchAndGroupMultiFields(search, query, words[0]);
            results.appendTagData(multiFields);
        }
        return results;
    }

    /**
     * Compared against the group names (the mapped values), so title, album name and tag id are
     * never grouped in either scene.
     */
    private boolean isExcludedFiledsInAllMode(String filed) {
        return "group_title".equals(filed)
                || "album_name_group".equals(filed)
                || "tag_id_group".equals(filed);
    }
}
