/*
 * Runs searches over the gallery's on-disk Lucene index. One Directory and one DirectoryReader are
 * held in static fields, opened lazily by createIndexSearch and released by closeIndexSearcher;
 * every search wraps a fresh IndexSearcher around that shared reader. The voiceSearch overloads
 * return either top documents or a hit count. getSuggestWord gathers per-segment hits with
 * TagCollector, hands each suggest field to a TagSearchThread on a four-thread pool, waits on an
 * Account for up to one second, then turns the per-field lists in SUGGEST_GROUP_DOCS_MAP into
 * SuggestItems.
 */
package com.huawei.gallery.search.service;

import android.content.Context;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.search.SearchService;
import com.huawei.gallery.search.model.TagCollector;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.LeafReader;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.AlreadyClosedException;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

public class LuceneHelper {
    private static final String TAG = LogTags.getSearchTag(LuceneHelper.class.getSimpleName());
    /**
     * Suggested values for each suggest field index.
     */
    public static final HashMap<Integer, List<String>> SUGGEST_GROUP_DOCS_MAP =
            new HashMap<Integer, List<String>>(1);

    // Date label field
    private static boolean sIsLastYearExist = false;
    private static boolean sIsThisYearExist = false;
    private static boolean sIsLastMonthExist = false;
    private static boolean sIsLastWeekExist = false;
    private static boolean sIsThisMonthExist = false;

    /**
     * Index location, resolved once and reused for every later open.
     */
    private static File mGalleryIndexDir = null;
    private static Directory mDirectory = null;
    /**
     * Opened once and shared by every searcher; a DirectoryReader is a point-in-time view, so
     * index changes become visible only after closeIndexSearcher and a new createIndexSearch.
     */
    private static DirectoryReader mDirectoryReader = null;
    /**
     * The array position of each field is its template index in getSuggestWord and its key in
     * SUGGEST_GROUP_DOCS_MAP.
     */
    private static final String[] SUGGEST_FIELD = {"month", "people_name", "local_locality",
            "local_sub_locality", "local_thoroughfare", "tag_type", "tag_name"};
    public LuceneHelper() {
    }

    /**
     * Closes the reader before the directory it reads from, each in its own try so a failure on
     * the first still lets the second close; a field is set to null only when its close succeeds.
     */
    public static void closeIndexSearcher() {
        GalleryLog.d(TAG, "closeIndexSearcher");
        try {
            if (mDirectoryReader != null) {
                mDirectoryReader.close();
                mDirectoryReader = null;
            }
        } catch (IOException | AlreadyClosedException e) {
            GalleryLog.e(TAG, "create IndexSearcher failed" + e.toString());
        }
        try {
            if (mDirectory != null) {
                mDirectory.close();
                mDirectory = null;
            }
        } catch (IOException | AlreadyClosedException e) {
            GalleryLog.e(TAG, "create IndexSearcher failed" + e.toString());
        }
    }

    public static IndexSearcher createIndexSearch() {
        return createIndexSearch(null);
    }

    /**
     * Each of the three resources is created only when its field is null, so repeated calls reuse
     * them. On an IOException or AlreadyClosedException everything is closed, so the next call
     * starts fresh, and null is returned.
     */
    public static IndexSearcher createIndexSearch(Context context) {
        GalleryLog.d(TAG, "createIndexSearch");
        Context localContext = context;
        if (localContext == null) {
            localContext = GalleryUtils.getContext();
        }
        try {
            if (mGalleryIndexDir == null) {
                // Plain string concatenation, with no separator inserted between the files
                // directory and the index file name.
                mGalleryIndexDir = new File(localContext.getFilesDir() + SearchService.getIndexFile());
            }
            if (mDirectory == null) {
                mDirectory = FSDirectory.open(mGalleryIndexDir.toPath());
            }
            if (mDirectoryReader == null) {
                mDirectoryReader = DirectoryReader.open(mDirectory);
            }
            return new IndexSearcher(mDirectoryReader);
        } catch (IOException | AlreadyClosedException e) {
            closeIndexSearcher();
            GalleryLog.e(TAG, "create IndexSearcher failed" + e.toString());
        }
        return null;
    }

    // Sorts results by date taken, newest first.
    private static Sort getSearchSort() {
        SortField sortField = new SortField("datetaken",
                SortField.Type.LONG, true);

        return new Sort(sortField);
    }

    /**
     * Returns null for a null context or query, a non-positive maxDoc, no searcher or any failure
     * during the search; search failures are caught and logged rather than thrown. The context is
     * only checked, and the searcher is built from the application context.
     */
    public static TopDocs voiceSearch(Context context, Query query, int maxDoc) throws IOException {
        if (context == null || query == null || maxDoc <= 0) {
            GalleryLog.w(TAG, "query is null , return directly");
            return null;
        }
        TopDocs results = null;
        // limit maxDoc to 200000
        int maxDocValue = (maxDoc > 200000) ? 200000 : maxDoc;
        long startTime = System.currentTimeMillis();
        IndexSearcher indexSearcher = createIndexSearch();
        if (indexSearcher == null) {
            GalleryLog.e(TAG, " createIndexSearch error");
            return results;
        } else {
            GalleryLog.d(TAG, " createIndexSearch. cost time: "
                    + (System.currentTimeMillis() - startTime));
        }
        GalleryLog.d(TAG, " voiceSearch. maxDoc is:" + maxDocValue);
        try {
            startTime = System.currentTimeMillis();
            // A single requested hit skips the date sort, so the document returned is the
            // best-scoring one rather than the newest.
            if (maxDocValue == 1) {
                //return results without sort
                results = indexSearcher.search(query, maxDocValue);
                GalleryLog.d(TAG, " maxDoc is 1,voiceSearch. cost time: "
                        + (System.currentTimeMillis() - startTime));
                return results;
            } else {
                results = indexSearcher.search(query, maxDocValue, getSearchSort());
                GalleryLog.d(TAG, " maxDoc is not 1,voiceSearch. cost time: "
                        + (System.currentTimeMillis() - startTime));
                return results;
            }
        } catch (IOException e) {
            GalleryLog.e(TAG, "voiceSearch IOException error ");
        } catch (AlreadyClosedException e) {
            GalleryLog.e(TAG, "voiceSearch AlreadyClosedException error " + e.toString());
        } catch (Exception e) {
            GalleryLog.e(TAG, "voiceSearch Exception error");
        }
        return null;
    }


    /**
     * Returns the total number of hits for the query.
     */
    public static int voiceSearch(Context context, Query query) throws IOException {
        if (context == null || query == null) {
            GalleryLog.w(TAG, "voiceSearch: context or query is null");
            // Zero is returned for invalid arguments, a missing searcher or any exception, the
            // same value as a query with no matches.
            return 0;
        }
        IndexSearcher indexSearcher = createIndexSearch();
        if (indexSearcher == null) {
            GalleryLog.e(TAG, " createIndexSearch error");
            return 0;
        }
        int maxHitNum = 0;

        try {
            // Asks for only one top document, but totalHits counts every match; the count is
            // narrowed to int.
            TopDocs maxDocs = indexSearcher.search(query, 1);
            if (maxDocs != null && maxDocs.scoreDocs != null) {
                maxHitNum = (int) maxDocs.totalHits ;
                GalleryLog.d(TAG, "voiceSearch for maxHit:" + maxDocs.totalHits);
            } else {
                GalleryLog.e(TAG, "voiceSearch for maxHit, get null result!");
            }
        } catch (Exception e) {
            GalleryLog.e(TAG, "Exception:");
        }

        return maxHitNum;
    }

    /**
     * Returns an empty list when no searcher can be created, when the search fails or when the
     * collector's readers and hit lists differ in length.
     */
    public static ArrayList<SuggestItem> getSuggestWord(Query query) throws IOException {
        GalleryLog.d(TAG, "getSuggestWord start");
        ArrayList<SuggestItem> suggestList = new ArrayList<SuggestItem>(100);
        ExecutorService mFixedThreadPool = Executors.newFixedThreadPool(4);

        IndexSearcher indexSearcher = LuceneHelper.createIndexSearch();
        if (indexSearcher == null) {
            GalleryLog.e(TAG, " createIndexSearch error");
            return suggestList;
        }
        TagCollector collector = new TagCollector();
        // SUGGEST_GROUP_DOCS_MAP is static; clearing it here drops the values of any earlier call
        // before this call's threads start.
        SUGGEST_GROUP_DOCS_MAP.clear();

        try {
            indexSearcher.search(query, collector);
        } catch (IOException e) {
            GalleryLog.e(TAG, "search IOException");
            return suggestList;
        } catch (Exception e) {
            GalleryLog.e(TAG, "search Exception");
            return suggestList;
        }
        // hits of each leaf reader
        List<List<Integer>> allHitsIds = collector.getResultsList();
        int len = SUGGEST_FIELD.length;

        // create a list of template
        ArrayList<SuggestFieldsTemplate> fieldsTemplateList = new ArrayList<SuggestFieldsTemplate>();
        for (int i = 0; i < len; i++) {
            // Every field asks for up to 100 values and is marked to be shown.
            fieldsTemplateList.add(new SuggestFieldsTemplate(SUGGEST_FIELD[i], 100, true));
        }

        long timeFlag = System.currentTimeMillis();
        List<LeafReader> leafReaderList = collector.getLeafReaders();
        List<List<Integer>> allHitsIdsList = allHitsIds;

        int templateNum = fieldsTemplateList.size();
        if (leafReaderList.size() != allHitsIdsList.size()) {
            GalleryLog.e(TAG, "leafReaders.size() != resultsList.size()!");
            return suggestList;
        }

        // one search thread per template, waiting at most one second for all of them
        Account ac = new Account(templateNum);
        for (int i = 0; i < templateNum; i++) {
            TagSearchThread groupSearchThread = new TagSearchThread(fieldsTemplateList, i,
                    leafReaderList, allHitsIdsList, ac);
            mFixedThreadPool.execute(groupSearchThread);
         }
        // The return value is ignored: after a timeout the pool is stopped and suggestions are
        // built from whatever SUGGEST_GROUP_DOCS_MAP holds at that moment.
        ac.await(1000L);
        // shutdownNow interrupts threads still running and discards tasks not yet started; with
        // four threads and seven tasks, the last three start only as earlier ones finish.
        mFixedThreadPool.shutdownNow();
        GalleryLog.d(TAG, " groupSearchThread run end " + (System.currentTimeMillis() - timeFlag)
                + " ms");
        generateSuggestList(fieldsTemplateList, suggestList);
        return suggestList;
    }

    /**
     * Walks the templates in order and flattens the list stored under each template index into
     * SuggestItems labelled with that template's field; an index with no entry contributes
     * nothing.
     */
    private static void generateSuggestList(ArrayList<SuggestFieldsTemplate> fieldsTemplateList,
            ArrayList<SuggestItem> suggestList) {
        int len = fieldsTemplateList.size();
        for (int i = 0; i < len; i++) {
            List<String> resultGroup = SUGGEST_GROUP_DOCS_MAP.get(i);
            String indexField = fieldsTemplateList.get(i).getIndexField();
            if (resultGroup == null) {
                GalleryLog.d(TAG, " don't need to get this filed suggestList,so continue");
                continue;
            } else {
                int groupSize = resultGroup.size();
                for (int j = 0; j < groupSize; j++) {
                    String resultItem = resultGroup.get(j).trim();
                    // These fields hold several values joined by '|'. The pieces are added
                    // untrimmed, and the first blank piece ends the loop, so "cat|dog" gives cat
                    // and dog but "cat| |dog" gives only cat.
                    if ("tag_name".equals(indexField) || "tag_type".equals(indexField)
                            || "people_name".equals(indexField)) {
                        String[] resultItems = resultItem.split("\\|");
                        for (String resultSplitItem : resultItems) {
                            if (resultSplitItem == null || "".equals(resultSplitItem.trim())) {
                                break;
                            } else {
                                suggestList.add(new SuggestItem(resultSplitItem, indexField));
                            }
                        }
                    } else {
                        // Other fields are added whole, after the trim above, unless blank.
                        if (!"".equals(resultItem.trim())) {
                            suggestList.add(new SuggestItem(resultItem, indexField));
                        }
                    }
                }
            }
        }
    }

    /**
     * [FIELD] getter of SUGGEST_FIELD
     */
    public static String[] getSuggestField() {
        // Returns a copy so callers cannot reorder or change the shared field list.
        String[] suggestField = SUGGEST_FIELD.clone();
        return suggestField;
    }

    /**
     * A countdown gate built on a lock and condition: the constructor sets how many signal calls
     * are needed, and one thread waits for them with a timeout.
     */
    public static class Account {
        private final ReentrantLock lock = new ReentrantLock();
        private Condition condition = lock.newCondition();
        private boolean completed = false;
        private int num = 0;

        public Account(int num) {
            this.num = num;
        }

        /**
         * Loops because awaitNanos may return early; it gives back the time still left, and a
         * value at or below zero means the wait timed out, returning false. An interrupt restores
         * the thread's interrupt flag and also returns false.
         */
        public boolean await(long timeoutMilliSeconds) {
            long timeoutNano = TimeUnit.MILLISECONDS.toNanos(timeoutMilliSeconds);
            lock.lock();
            try {
                while (!completed) {
                    if (timeoutNano <= 0) {
                        return false;
                    }
                    timeoutNano = condition.awaitNanos(timeoutNano);
                }
                return true;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                // completed is cleared on every exit, so one completion releases only one await; a
                // further signal, with num already at or below zero, sets it again.
                completed = false;
                lock.unlock();
            }
            return false;
        }

        public void signal() {
            lock.lock();
            try {
                // With num 7, the seventh call brings it to 0 and marks completion; signal wakes
                // only one waiting thread.
                num--;
                if (num <= 0) {
                    completed = true;
                    condition.signal();
                }
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Settings of one suggest field.
     */
    public static class SuggestFieldsTemplate {
        private int resNum;
        private String indexField;
        private boolean isNeedShow;

        public SuggestFieldsTemplate(String indexField, int resNum, boolean isNeedShow) {
            this.resNum = resNum;
            this.indexField = indexField;
            this.isNeedShow = isNeedShow;
        }

        public String getIndexField() {
            return this.indexField;
        }

        public boolean isNeedShow() {
            return this.isNeedShow;
        }
    }

}
