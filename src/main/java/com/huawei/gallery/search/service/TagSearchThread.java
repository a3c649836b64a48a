/*
 * Collects values for one suggestion field template from the matched documents of each index
 * segment into a fresh TagSort. It then puts TagSort's value list into the shared
 * LuceneHelper.SUGGEST_GROUP_DOCS_MAP under the template's index. mLeafReaders and mResultsList
 * line up by position: entry i of the results holds the matched doc ids for reader i. Whatever
 * path run takes, it ends by calling signal() on the shared lock.
 */
package com.huawei.gallery.search.service;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.search.model.TagSort;

import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.index.DocValues;
import org.apache.lucene.index.LeafReader;
import org.apache.lucene.index.NumericDocValues;
import org.apache.lucene.index.SortedDocValues;

public class TagSearchThread implements Runnable {
    private static final String TAG = LogTags.getSearchTag("GroupSearchThread");
    private String mThreadName;
    private TagSort mTagSort;
    private LuceneHelper.Account mlock;
    private List<LeafReader> mLeafReaders;
    private List<List<Integer>> mResultsList;
    private int mIndex;
    private ArrayList<LuceneHelper.SuggestFieldsTemplate> mSuggestFieldsTemplateList;

    /**
     * The template at index is read here for the thread name, so the list and index must already
     * be valid when the task is created; run checks them again before use.
     */
    TagSearchThread(ArrayList<LuceneHelper.SuggestFieldsTemplate> suggestFieldsTemplateList,
                    int index, List<LeafReader> leafReaders, List<List<Integer>> resultsList,
                    LuceneHelper.Account lock) {
        mThreadName = suggestFieldsTemplateList.get(index).getIndexField();
        mSuggestFieldsTemplateList = suggestFieldsTemplateList;
        mIndex = index;
        mLeafReaders = leafReaders;
        mResultsList = resultsList;
        mlock = lock;
        GalleryLog.d(TAG, " Creating :" + mThreadName);
    }

    @Override
    public void run() {
        GalleryLog.d(TAG, " Running :" + mThreadName);
        try {
            // An invalid list or index ends the task before anything is put into the map.
            if (mSuggestFieldsTemplateList == null || mIndex < 0 ||
                    mIndex >= mSuggestFieldsTemplateList.size()) {
                GalleryLog.d(TAG, "invalid list or index");
                return;
            }
            LuceneHelper.SuggestFieldsTemplate suggestFieldsTemplate
                    = mSuggestFieldsTemplateList.get(mIndex);
            if (suggestFieldsTemplate.isNeedShow()) {
                GalleryLog.d(TAG, " voiceSearchForGroupDataByDate fieldtemplate is :" +
                        suggestFieldsTemplate.getIndexField());
                long now = System.currentTimeMillis();
                mTagSort = new TagSort();
                int leaderReadersSize = mLeafReaders.size();
                // Both the "month" and the "year" template read the numeric doc values of field
                // "month"; every other field is read as sorted, single-valued doc values under its
                // own name.
                if (suggestFieldsTemplate.getIndexField().equals("month")
                        || suggestFieldsTemplate.getIndexField().equals("year"))  {
                    for (int i = 0; i < leaderReadersSize; i++) {
                        LeafReader leaderReader = mLeafReaders.get(i);
                        List<Integer> resultList = mResultsList.get(i);
                        NumericDocValues numers = DocValues.getNumeric(leaderReader, "month");
                        int resultSize = resultList.size();
                        for (int j = 0; j < resultSize; j++) {
                            // advanceExact only moves forward within a segment, so each results
                            // list must hold segment-local doc ids in ascending order; documents
                            // with no value for the field are skipped.
                            if (numers.advanceExact(resultList.get(j))) {
                                mTagSort.addValue(numers.longValue());
                            }
                        }
                    }
                } else {
                    for (int i = 0; i < leaderReadersSize; i++) {
                        LeafReader leaderReader = mLeafReaders.get(i);
                        List<Integer> resultList = mResultsList.get(i);
                        SortedDocValues sortset = DocValues.getSorted(leaderReader,
                                suggestFieldsTemplate.getIndexField());
                        int resultSize = resultList.size();
                        for (int j = 0; j < resultSize; j++) {
                            if (sortset.advanceExact(resultList.get(j))) {
                                mTagSort.addValue(sortset.binaryValue().utf8ToString());
                            }
                        }
                    }
                }
                List<String> valueList = mTagSort.getValues();
                List<String> suggestList = valueList;
                // The put happens only after every segment has been read, so an exception leaves
                // no entry for mIndex from this run.
                LuceneHelper.SUGGEST_GROUP_DOCS_MAP.put(mIndex, suggestList);
                long costTime = System.currentTimeMillis() - now;
                GalleryLog.d(TAG, " groupingSearch cost time "
                        + suggestFieldsTemplate.getIndexField() + ":" + costTime + " ms");
            }

        } catch (Exception e) {
            GalleryLog.d(TAG, " Thread :" + mThreadName + " interrupted：");
        } finally {
            // Runs on the skipped, failed and completed paths alike, so signal() is called exactly
            // once per run.
            mlock.signal();
        }
        GalleryLog.d(TAG, " Thread :" + mThreadName + " exiting.");
    }
}
