/*
 * Runs one Lucene search with one collector per group field and counts how many times each value
 * of each field occurs in the matching documents, then turns those counts into SuggestTagData
 * lists. Stored values are split on '|', so one document can count toward several values. When
 * extra query text is given, only values whose lowercase form contains it are kept. Each collector
 * keeps at most its ten largest groups. Fields that FieldUtil.isSearchTagField accepts are merged
 * by word across collectors, and these merged entries are listed after the entries of all other
 * fields.
 */
package com.huawei.gallery.app.realtimesearch.realtimesuggestiontag;

import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.model.SuggestTagData;
import com.huawei.gallery.search.util.FieldUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.search.Collector;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MultiCollector;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Scorer;
import org.apache.lucene.search.SimpleCollector;
import org.apache.lucene.search.grouping.GroupSelector;
import org.apache.lucene.search.grouping.TermGroupSelector;
import org.apache.lucene.util.BytesRef;

public class MultiGroupingSearch {
    private static final String TAG = LogTags.getSearchTag("MultiGroupingSearch");
    /**
     * Keeps the fields in the order they were passed in. That order sets the order of the
     * collectors and of the non-tag results.
     */
    private final List<String> mGroupFields = new ArrayList();
    /**
     * One TermGroupSelector per field, reused by every search. If the constructor list names a
     * field twice, the field is grouped twice and both collectors share the last selector put in
     * the map.
     */
    private final Map<String, GroupSelector> mGroupSelectorMap = new HashMap();

    public MultiGroupingSearch(List<String> list) {
        // A null list leaves both collections empty, so searchAndGroupMultiFields then returns
        // null.
        if (list == null) {
            GalleryLog.d("MultiGroupingSearch", "[MultiGroupingSearch] groupFieldList is null.");
            return;
        }
        for (String field : list) {
            this.mGroupFields.add(field);
            this.mGroupSelectorMap.put(field, new TermGroupSelector(field));
        }
    }

    public List<SuggestTagData> searchAndGroupMultiFields(IndexSearcher indexSearcher, Query query, String extraQueryText) throws IOException {
        // Returns null when no fields were given or the query is null. A failed search returns an
        // empty list instead.
        if (this.mGroupFields.size() <= 0 || query == null) {
            return null;
        }
        return groupByMultiFields(indexSearcher, query, extraQueryText);
    }

    private List<SuggestTagData> groupByMultiFields(IndexSearcher indexSearcher, Query query, String extraQueryText) throws IOException {
        boolean isAutoCompletion;
        ArrayList collectors = new ArrayList();
        for (String groupField : this.mGroupFields) {
            GroupSelector groupSelector = this.mGroupSelectorMap.get(groupField);
            // Any non-null extraQueryText switches the collector into filtering mode.
            if (extraQueryText == null) {
                isAutoCompletion = false;
            } else {
                isAutoCompletion = true;
            }
            collectors.add(new AllGroupsWithGroupDocNumCollector(groupSelector, groupField, isAutoCompletion, extraQueryText));
        }
        // MultiCollector passes every matching document to all collectors in a single pass over
        // the index.
        Collector multiCollector = MultiCollector.wrap(collectors);
        try {
            indexSearcher.search(query, multiCollector);
        } catch (IOException e) {
            GalleryLog.e(TAG, "search failed IOException");
            return new ArrayList();
        } catch (Exception e) {
            GalleryLog.e(TAG, "search failed Exception");
            return new ArrayList();
        }
        ArrayList result = new ArrayList();
        ArrayList<SuggestTagData> searchTagList = new ArrayList<>();
        // Maps a suggest word to its slot in searchTagList, so a word seen again adds to the first
        // entry, which keeps the first field's name. Example: 'beach' counted 3 under one tag
        // field and 2 under another becomes one entry with count 5.
        HashMap wordIndexMap = new HashMap();
        Iterator collectorIterator = collectors.iterator();
        while (collectorIterator.hasNext()) {
            AllGroupsWithGroupDocNumCollector collector = (AllGroupsWithGroupDocNumCollector) collectorIterator.next();
            if (FieldUtil.isSearchTagField(collector.getGroupField())) {
                // Tag fields are merged by suggest word, summing their counts
                Iterator dataIterator = collector.dumpTopToSuggestTagDataList().iterator();
                while (dataIterator.hasNext()) {
                    SuggestTagData suggestTagData = (SuggestTagData) dataIterator.next();
                    if (wordIndexMap.containsKey(suggestTagData.getSuggestWord())) {
                        searchTagList.get((Integer) wordIndexMap.get(suggestTagData.getSuggestWord())).appendCount(suggestTagData.getCount());
                    } else {
                        searchTagList.add(suggestTagData);
                        wordIndexMap.put(suggestTagData.getSuggestWord(), searchTagList.size() - 1);
                    }
                }
            } else {
                // Non-tag fields are not merged: the same word under two such fields gives two
                // entries.
                result.addAll(collector.dumpTopToSuggestTagDataList());
            }
        }
        result.addAll(searchTagList);
        return result;
    }

    /**
     * Counts documents per value for one field. Its sets and maps fill during one search, so each
     * search builds new collectors.
     */
    private static class AllGroupsWithGroupDocNumCollector extends SimpleCollector {
        private final Map<BytesRef, AtomicInteger> mGroupDocNumMap;
        private final String mGroupField;
        private final GroupSelector mGroupSelector;
        private final Set<BytesRef> mGroupsSet;
        private final boolean mIsSearchKeyWordsAutoCompletion;
        private final String mExtraQueryText;

        /**
         * Only field values are read, so Lucene need not compute scores, and setScorer ignores the
         * scorer it is given.
         */
        @Override
        public boolean needsScores() {
            return false;
        }

        @Override
        public void setScorer(Scorer scorer) throws IOException {
        }

        AllGroupsWithGroupDocNumCollector(GroupSelector<BytesRef> groupSelector, String groupField, boolean isSearchKeyWordsAutoCompletion, String extraQueryText) {
            this.mGroupSelector = groupSelector;
            this.mGroupField = groupField;
            this.mIsSearchKeyWordsAutoCompletion = isSearchKeyWordsAutoCompletion;
            this.mExtraQueryText = extraQueryText;
            this.mGroupsSet = new HashSet();
            this.mGroupDocNumMap = new HashMap();
        }

        @Override // org.apache.lucene.search.SimpleCollector
        protected void doSetNextReader(LeafReaderContext leafReaderContext) throws IOException {
            this.mGroupSelector.setNextReader(leafReaderContext);
        }

        @Override // org.apache.lucene.search.Collector
        public void collect(int doc) throws IOException {
            // instanceof is false for null, so a document with no value, or a value that is not a
            // BytesRef, adds nothing.
            this.mGroupSelector.advanceTo(doc);
            if (this.mGroupSelector.currentValue() instanceof BytesRef) {
                for (BytesRef bytesRef : splitIntoSingleValuesAndFilter((BytesRef) this.mGroupSelector.currentValue())) {
                    // The first sighting of a value starts its count at 1 and each later sighting
                    // adds 1. A document that lists the same value twice, such as 'a|a', counts
                    // twice.
                    if (this.mGroupsSet.contains(bytesRef)) {
                        groupDocNumIncrement(bytesRef);
                    } else {
                        this.mGroupsSet.add(bytesRef);
                        groupDocNumCountStart(bytesRef);
                    }
                }
            }
        }

        /**
         * Creates the counter at 1 if it is missing, so this also works without a prior
         * groupDocNumCountStart.
         */
        public void groupDocNumIncrement(BytesRef bytesRef) {
            AtomicInteger atomicInteger = this.mGroupDocNumMap.get(bytesRef);
            if (atomicInteger != null) {
                atomicInteger.incrementAndGet();
            } else {
                this.mGroupDocNumMap.put(bytesRef, new AtomicInteger(1));
            }
        }

        public void groupDocNumCountStart(BytesRef bytesRef) {
            this.mGroupDocNumMap.put(bytesRef, new AtomicInteger(1));
        }

        /**
         * Returns 0 for a value that was never collected.
         */
        public int getDocCount(BytesRef bytesRef) {
            AtomicInteger atomicInteger = this.mGroupDocNumMap.get(bytesRef);
            if (atomicInteger != null) {
                return atomicInteger.get();
            }
            return 0;
        }

        public String getGroupField() {
            return this.mGroupField;
        }

        /**
         * Drops values with no positive count or whose text is empty. Ten or fewer entries are
         * returned unsorted, in hash-set order.
         */
        public List<SuggestTagData> dumpTopToSuggestTagDataList() {
            ArrayList dataList = new ArrayList();
            for (BytesRef bytesRef : this.mGroupsSet) {
                if (!(this.mGroupDocNumMap.get(bytesRef) == null || getDocCount(bytesRef) <= 0)) {
                    String word = bytesRef.utf8ToString();
                    if (!TextUtils.isEmpty(word)) {
                        dataList.add(new SuggestTagData(word, this.mGroupField, getDocCount(bytesRef)));
                    }
                }
            }
            if (dataList.size() <= 10) {
                return dataList;
            }
            // Keep only the ten groups with the most documents
            Collections.sort(dataList, new Comparator<SuggestTagData>() {
                @Override
                public int compare(SuggestTagData first, SuggestTagData second) {
                    if (first == null || second == null) {
                        return 0;
                    }
                    // Larger counts come first.
                    return (int) (second.getCount() - first.getCount());
                }
            });
            ArrayList topList = new ArrayList();
            // Example: 14 groups sorted by count give back the ten with the highest counts.
            for (int i = 0; i < 10; i++) {
                topList.add(dataList.get(i));
            }
            return topList;
        }

        private List<BytesRef> splitIntoSingleValuesAndFilter(BytesRef bytesRef) {
            // Example: 'sea|Seaside|mountain' with extra text 'sea' in filtering mode keeps 'sea'
            // and 'Seaside', because each value is lowercased with the default locale before the
            // contains check. Without extra text, all three values are kept.
            String[] values = bytesRef.utf8ToString().split("\\|");
            ArrayList valueList = new ArrayList();
            for (String value : values) {
                if (!this.mIsSearchKeyWordsAutoCompletion) {
                    valueList.add(new BytesRef(value));
                } else if (value.toLowerCase(Locale.getDefault()).contains(this.mExtraQueryText)) {
                    valueList.add(new BytesRef(value));
                }
            }
            return valueList;
        }
    }
}
