/*
 * Reads the on-disk Lucene search index to work out what the search page can suggest. beginLoad
 * runs two passes in order. First, loadNavigationTagList queries an IndexSearchManager for five
 * date ranges and records a yes/no flag for each. Second, getHighFreqTermsList opens the index
 * directory directly and ranks the terms of the holiday, tag_id, local_locality and
 * tag_type/tag_name fields by how many documents contain them. Getters return only what the last
 * load stored, so before any load every flag is false and every list is empty. The lists are
 * CopyOnWriteArrayLists, so an iteration already running sees a snapshot while a reload clears and
 * refills them.
 */
package com.huawei.gallery.search.model;

import android.content.Context;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.fyusion.sdk.R;
import com.huawei.gallery.search.IndexSearchManager;
import com.huawei.gallery.search.SearchService;
import com.huawei.gallery.search.service.IndexLoader;
import com.huawei.gallery.search.service.SearchTools;
import com.huawei.gallery.util.ListUtil;
import com.huawei.gallery.util.ResourceUtils;

import java.io.IOException;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.Fields;
import org.apache.lucene.index.MultiFields;
import org.apache.lucene.index.Terms;
import org.apache.lucene.index.TermsEnum;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.BytesRef;

public class LocalIndexLoader implements IndexLoader {
    private static final String TAG = LogTags.getAppTag("LocalIndexLoader");

    private Context mContext;

    /**
     * These five flags are set by loadNavigationTagList and read by isTimeExistInIndex. Each is
     * false until a search finds at least one matching document.
     */
    private boolean mIsLastYearExist = false;

    private boolean mIsThisYearExist = false;

    private boolean mIsLastMonthExist = false;

    private boolean mIsLastWeekExist = false;

    private boolean mIsThisMonthExist = false;

    /**
     * Unlike the other lists, this one is replaced rather than cleared. That happens only on
     * Chinese builds, and only when the scan finds at least one holiday term; otherwise the
     * earlier contents remain.
     */
    private CopyOnWriteArrayList<String> mTopHolidayList = new CopyOnWriteArrayList<String>();

    private CopyOnWriteArrayList<String> mTopTagIdList = new CopyOnWriteArrayList<String>();

    /**
     * Backs isThingsListEmpty and getThingsList. It holds terms from both tag_type and tag_name,
     * ranked together in one queue.
     */
    private CopyOnWriteArrayList<String> mTopTagTypeList = new CopyOnWriteArrayList<String>();

    private CopyOnWriteArrayList<String> mTopLocationList = new CopyOnWriteArrayList<String>();

    public LocalIndexLoader(Context context) {
        mContext = context;
    }

    @Override
    public void beginLoad() {
        try {
            loadNavigationTagList(mContext);
            getHighFreqTermsList(mContext);
        } catch (IOException e) {
            GalleryLog.d(TAG, "beginLoad ioexception.");
        }
    }

    @Override
    public Map<String, MediaItem> getTopKeyMediaItemMap() {
        return null;
    }

    @Override
    public List<String> getHolidayList() {
        return mTopHolidayList;
    }

    @Override
    public boolean isTimeExistInIndex(String time) {
        // A null or empty time always answers false.
        if (TextUtils.isEmpty(time)) {
            GalleryLog.d(TAG, "isTimeExistInIndex time is null or empty.");
            return false;
        }

        boolean isExist = false;
        // Each comparison uses the localized suggestion text, so time must match the current
        // locale's resource exactly. Each matching string maps to the flag whose query
        // getSuggestTimeQuery built from that same resource.
        if (ResourceUtils.getString(mContext, R.string.search_suggestion_timeitem_lastyear).equals(time)) {
            return mIsLastYearExist;
        }

        if (ResourceUtils.getString(mContext, R.string.search_suggestion_timeitem_thisyear).equals(time)) {
            return mIsThisYearExist;
        }

        if (ResourceUtils.getString(mContext, R.string.search_suggestion_timeitem_lastmonth).equals(time)) {
            return mIsLastMonthExist;
        }

        if (ResourceUtils.getString(mContext, R.string.search_suggestion_timeitem_lastweek).equals(time)) {
            return mIsLastWeekExist;
        }

        // Four digits (the first one 1-9), a dot, then one or two month digits, such as a year
        // followed by ".3" or ".03". Any such text returns the flag computed for the current
        // yyyy.MM.
        if (time.matches("[1-9][0-9]{3}\\.[0-9]{1,2}")) {
            return mIsThisMonthExist;
        }

        return isExist;
    }

    @Override
    public boolean isTagIdListEmpty() {
        return mTopTagIdList.isEmpty();
    }

    @Override
    public List<String> getTagIdList() {
        return mTopTagIdList;
    }

    @Override
    public boolean isLocationListEmpty() {
        return mTopLocationList.isEmpty();
    }

    @Override
    public List<String> getLocationList() {
        return mTopLocationList;
    }

    @Override
    public boolean isThingsListEmpty() {
        return mTopTagTypeList.isEmpty();
    }

    @Override
    public List<String> getThingsList() {
        return mTopTagTypeList;
    }

    /**
     * Runs five date queries, each collecting up to 1000 hits, and sets a flag true when its query
     * returns at least one hit. The finally block closes the manager once the searches have
     * started. For a null context or a missing searcher it returns false before touching any flag.
     */
    private boolean loadNavigationTagList(Context context) {
        if (context == null) {
            GalleryLog.d(TAG, "loadNavigationTagList invalid context.");
            return false;
        }

        GalleryLog.d(TAG, "searh " + " loadNavigationTagList to get time,start flag: ");
        IndexSearchManager m = new IndexSearchManager();
        m.open();
        IndexSearcher searcher = m.getIndexSearcher();
        if (searcher == null) {
            GalleryLog.d(TAG, "loadNavigationTagList invalid index searcher.");
            return false;
        }

        // Resetting before searching means an IOException partway through leaves the flag that
        // failed, and every later flag, false instead of carrying values from an earlier load.
        mIsLastYearExist = false;
        mIsThisYearExist = false;
        mIsLastMonthExist = false;
        mIsLastWeekExist = false;
        mIsThisMonthExist = false;
        try {
            // Queries run in code order 0, 4, 1, 2, 3, which is last year, this year, last month,
            // last week, this month. Only whether any hit comes back matters, not the count.
            TopDocs result = searcher.search(getSuggestTimeQuery(context, 0), 1000);
            mIsLastYearExist = ((result == null) || (result.scoreDocs.length <= 0)) ? false : true;
            GalleryLog.d(TAG, "lastYear init success:" + mIsLastYearExist);

            result = searcher.search(getSuggestTimeQuery(context, 4), 1000);
            mIsThisYearExist = ((result == null) || (result.scoreDocs.length <= 0)) ? false : true;
            GalleryLog.d(TAG, "thisYear init success:" + mIsThisYearExist);

            result = searcher.search(getSuggestTimeQuery(context, 1), 1000);
            mIsLastMonthExist = ((result == null) || (result.scoreDocs.length <= 0)) ? false : true;
            GalleryLog.d(TAG, "lastMonth init success:" + mIsLastMonthExist);

            result = searcher.search(getSuggestTimeQuery(context, 2), 1000);
            mIsLastWeekExist = ((result == null) || (result.scoreDocs.length <= 0)) ? false : true;
            GalleryLog.d(TAG, "lastWeek init success:" + mIsLastWeekExist);

            result = searcher.search(getSuggestTimeQuery(context, 3), 1000);
            mIsThisMonthExist = ((result == null) || (result.scoreDocs.length <= 0)) ? false : true;
            GalleryLog.d(TAG, "lastMonth init success:" + mIsThisMonthExist);
        } catch (IOException ex) {
            GalleryLog.d(TAG, "loadNavigationTagList Exception:" + ex.getClass().getName());
        } finally {
            m.close();
        }

        GalleryLog.d(TAG, "loadNavigationTagList get time end," + "mIsLastYearExist is: " + mIsLastYearExist
                + "mIsLastMonthExist:" + mIsLastMonthExist + "mIsLastWeekExist:" + mIsLastWeekExist + "mIsThisMonthExist:" + mIsThisMonthExist);
        return true;
    }

    /**
     * Maps a code to a date query: 0 is last year, 1 last month, 2 last week, 3 the current
     * year.month, and 4 this year. The relative ranges use the same localized texts that
     * isTimeExistInIndex compares against. Any other code returns null.
     */
    private Query getSuggestTimeQuery(Context context, int keyword) {
        Query query = null;
        switch (keyword) {
            case 0:
                query = SearchTools.getDateQueryForTextSearch(context, context.getResources().getString(R.string.search_suggestion_timeitem_lastyear));
                break;
            case 1:
                query = SearchTools.getDateQueryForTextSearch(context, context.getResources().getString(R.string.search_suggestion_timeitem_lastmonth));
                break;
            case 2:
                query = SearchTools.getDateQueryForTextSearch(context, context.getResources().getString(R.string.search_suggestion_timeitem_lastweek));
                break;
            case 3:
                // The English locale keeps the digits ASCII, so the "yyyy.MM" text, for example a
                // year followed by ".03" in March, fits the pattern isTimeExistInIndex accepts.
                Locale locale = new Locale("en");
                String yearMonth = new SimpleDateFormat("yyyy.MM", locale).format(Calendar.getInstance().getTime());
                query = SearchTools.getDateQueryForTextSearch(context, yearMonth);
                break;
            case 4:
                query = SearchTools.getDateQueryForTextSearch(context, context.getResources().getString(R.string.search_suggestion_timeitem_thisyear));
                break;
            default:
                break;
        }
        return query;
    }

    /**
     * Loads the most frequent holiday, tag id, location and thing terms from the local index.
     */
    private void getHighFreqTermsList(Context context) throws IOException {
        FSDirectory directory = null;
        DirectoryReader reader = null;
        if (context == null) {
            GalleryLog.e(TAG, "context is null");
            return;
        }

        try {
            // The path is built by plain string concatenation, so the suffix from
            // SearchService.getIndexFile() has to supply its own leading separator.
            directory = FSDirectory.open(Paths.get(context.getFilesDir() + SearchService.getIndexFile()));
            reader = DirectoryReader.open(directory);
        } catch (IOException e) {
            GalleryLog.d(TAG, "getHighFreqTermsList reader create exception:" + e.toString());
        }
        // If either open fails, nothing is loaded, every list keeps its contents, and both handles
        // are passed to closeSilently.
        if (directory == null || reader == null) {
            Utils.closeSilently(directory);
            Utils.closeSilently(reader);
            return;
        }

        // MultiFields presents the fields of all index segments as one view. A null result ends
        // the load with every list unchanged.
        Fields fields = MultiFields.getFields(reader);
        if (fields == null) {
            Utils.closeSilently(reader);
            Utils.closeSilently(directory);
            return;
        }

        // The queue is created with capacity 2000 for each field scan. fillQueue adds terms with
        // insertWithOverflow, so in a field with more distinct terms, the queue's ordering decides
        // which terms stay.
        TermStatsQueue termStatsQueue = new TermStatsQueue(2000);

        try {
            // A read failure here ends the whole load before any other list is cleared, so the
            // tag, location and thing lists keep their earlier values.
            Terms terms = fields.terms("holiday");
            if (terms != null) {
                TermsEnum termsEnum = terms.iterator();
                fillQueue(termsEnum, termStatsQueue, "holiday");
            }
        } catch (IOException e) {
            GalleryLog.e(TAG, "getHighFreqTermsList holiday Exception.");
            Utils.closeSilently(reader);
            Utils.closeSilently(directory);
            return;
        }

        // Holidays are collected only on Chinese builds, with at most 15 taken and each first
        // letter upper-cased. For example, 40 queued holiday terms yield the first 15 pops.
        if (GalleryUtils.IS_CHINESE_VERSION) {
            int queuesize = termStatsQueue.size();

            CopyOnWriteArrayList<String> tmp = new CopyOnWriteArrayList<String>();
            while (!(termStatsQueue.size() == 0) && tmp.size() < 15) {
                tmp.add(toUpperCaseFirstOne(termStatsQueue.pop().getTermText()));
            }
            if (tmp.size() > 0) {
                // Replaced only when something was popped, so an index with no holiday terms
                // leaves the earlier holiday list in place.
                mTopHolidayList = new CopyOnWriteArrayList<String>(tmp);
            }
        }

        // Cleared before the scan, so a tag_id read failure leaves this list empty while the
        // location and thing lists keep their old values.
        mTopTagIdList.clear();
        termStatsQueue = new TermStatsQueue(2000);
        try {
            Terms terms = fields.terms("tag_id");
            if (terms != null) {
                TermsEnum termsEnum = terms.iterator();
                fillQueue(termsEnum, termStatsQueue, "tag_id");
            }
        } catch (IOException e) {
            GalleryLog.e(TAG, "getHighFreqTermsList tag id Exception.");
            Utils.closeSilently(reader);
            Utils.closeSilently(directory);
            return;
        }
        int queuesize = termStatsQueue.size();

        // Tag ids are stored exactly as popped, whereas location and thing terms get their first
        // letter upper-cased.
        while (!(termStatsQueue.size() == 0)) {
            String fieldValue = termStatsQueue.pop().getTermText();
            mTopTagIdList.add(fieldValue);
        }
        GalleryLog.d(TAG, "Local top tagId size:" + ListUtil.size(mTopTagIdList));

        mTopLocationList.clear();
        termStatsQueue = new TermStatsQueue(2000);
        try {
            Terms terms = fields.terms("local_locality");
            if (terms != null) {
                TermsEnum termsEnum = terms.iterator();
                fillQueue(termsEnum, termStatsQueue, "local_locality");
            }
        } catch (IOException ex) {
            GalleryLog.e(TAG, "getHighFreqTermsList Exception " + " :");
            Utils.closeSilently(reader);
            Utils.closeSilently(directory);
            return;
        }

        queuesize = termStatsQueue.size();

        while (!(termStatsQueue.size() == 0)) {
            String fieldValue = toUpperCaseFirstOne(termStatsQueue.pop().getTermText());
            mTopLocationList.add(fieldValue);
        }

        mTopTagTypeList.clear();
        termStatsQueue = new TermStatsQueue(2000);
        try {
            // Both fields feed one queue, so tag_type and tag_name terms compete for the same 2000
            // slots and come out as a single thing list.
            Terms terms = fields.terms("tag_type");
            if (terms != null) {
                TermsEnum termsEnum = terms.iterator();
                fillQueue(termsEnum, termStatsQueue, "tag_type");
            }
            terms = fields.terms("tag_name");
            if (terms != null) {
                TermsEnum termsEnum = terms.iterator();
                fillQueue(termsEnum, termStatsQueue, "tag_name");
            }
        } catch (IOException ex) {
            GalleryLog.e(TAG, "getHighFreqTermsList Exception " + " :");
            Utils.closeSilently(reader);
            Utils.closeSilently(directory);
            return;
        }
        queuesize = termStatsQueue.size();

        while (!(termStatsQueue.size() == 0)) {
            String fieldValue = toUpperCaseFirstOne(termStatsQueue.pop().getTermText());
            mTopTagTypeList.add(fieldValue);
        }

        // On success the reader is closed before the directory it reads from. Each error path
        // above also closes both.
        Utils.closeSilently(reader);
        Utils.closeSilently(directory);
    }

    /**
     * Walks the whole enumeration and pairs each term with its document frequency, which is the
     * number of documents containing it. The queue decides which entries survive.
     */
    private void fillQueue(TermsEnum termsEnum, TermStatsQueue tiq, String field) throws IOException {

        BytesRef term = null;
        while ((term = termsEnum.next()) != null) {

            TermStats termstats = new TermStats(field, term.utf8ToString(), termsEnum.docFreq());
            tiq.insertWithOverflow(termstats);
        }
    }

    /**
     * Upper-cases only the first character: "paris" becomes "Paris", "x" becomes "X", and "Rome"
     * and "" come back unchanged. The capacity 100 is only an initial size; longer strings still
     * fit.
     */
    private String toUpperCaseFirstOne(String s) {
        if (s.isEmpty()) {
            return s;
        }
        if (Character.isUpperCase(s.charAt(0))) {
            return s;
        } else if (s.length() > 1) {
            return (new StringBuilder(100)).append(Character.toUpperCase(s.charAt(0))).append(s.substring(1)).toString();
        } else if (s.length() == 1) {
            return (new StringBuilder(100)).append(Character.toUpperCase(s.charAt(0))).toString();
        }
        return s;
    }
}
