/*
 * Keeps a gallery search index up to date as an Android service, and offers static helpers that
 * turn media rows, dates and tags into index fields. Each start request becomes a message: what is
 * the intent's command, arg2 is the running start count and obj is the intent. handleMessage waits
 * for any earlier working thread, then hands the message to the IndexOperationStrategy chosen in
 * onCreate. Afterwards it finishes the round and stops the service, and the message from the
 * latest start broadcasts an unbind request. onCreate also binds an NLP service and imports custom
 * label data when that service reports none.
 */
package com.huawei.gallery.search;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MediaSetUtils;
import com.android.gallery3d.util.TraceControllerUtils;
import com.fyusion.sdk.R;
import com.huawei.gallery.app.distributedsearch.DistributedIndexOperation;
import com.huawei.gallery.app.distributedsearch.utils.DistributeSearchOutterUtil;
import com.huawei.gallery.app.distributedsearch.utils.DistributedSearchUtil;
import com.huawei.gallery.classify.ClassifyTypeDefine;
import com.huawei.gallery.classify.ImageCollectionFile;
import com.huawei.gallery.feature.livephoto.LivePhotoPolicy;
import com.huawei.gallery.feature.photorectify.PhotoRectifyPolicy;
import com.huawei.gallery.feature.search.SearchFeatureUtils;
import com.huawei.gallery.feature.search.SearchFeatureWrapper;
import com.huawei.gallery.media.database.MergedMedia;
import com.huawei.gallery.media.database.SpecialFileList;
import com.huawei.gallery.media.services.StorageService;
import com.huawei.gallery.search.service.IndexOperationStrategy;
import com.huawei.gallery.search.util.SearchUtil;
import com.huawei.gallery.service.AsyncService;
import com.huawei.gallery.storage.GalleryStorageManager;
import com.huawei.gallery.util.BurstUtils;
import com.huawei.gallery.util.ListUtil;
import com.huawei.hiai.nlu.service.INLPService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.WildcardQuery;
import org.json.JSONObject;

public class SearchService extends AsyncService {
    public static final String INDEX_FILE_RELATIVE_PATH = "/index_v10.1.1";
    private static final String TABLE_OCR = "t_ocr_result";
    private static final String COLUMN_OCR_TEXT = "ocr_text";
    private static final String COLUMN_HASH = "hash";
    private static final Uri URI_OCR
            = MergedMedia.URI.buildUpon().appendPath(TABLE_OCR).build();
    private static final String TAG = LogTags.getSearchTag("SearchService");
    private static final int ERROR_CODE_DAY_OF_WEEK = -1;
    private static final int WEEK_DAYS_NUM = 7;
    private static final int DELAY_FOR_START = 3000;
    private static final int MSG_ALL_TASK = -1;
    private static final int MSG_UPDATE_SHOW_HIDE_ALBUM = 1;
    private static final int MSG_DELETE_INX = 2;
    private static final int MSG_DELETE_CLOUD_INX = 3;
    private static final int MSG_UPDATE_COMMENT = 4;
    private static final int MSG_UPDATE_TITLE = 5;
    private static final int MSG_DELETE_OUTER_INDEX = 6;
    private static final int MSG_BATCH_DELETE_INX = 9;
    private static final int MSG_UPDATE_HIDE = 10;
    /**
     * Fixed column positions in the cursor returned for un-indexed items; MetaData reads by these
     * positions, so they must follow the provider's column order. Positions 10, 11, 20 and 21 are
     * not read.
     */
    private static final int INDEX_ID = 0;
    private static final int INDEX_DATA = 1;
    private static final int INDEX_BUCKET_DISPLAY_NAME = 2;
    private static final int INDEX_TITLE = 3;
    private static final int INDEX_MIME_TYPE = 4;
    private static final int INDEX_MEDIA_TYPE = 5;
    private static final int INDEX_SHOW_DATE_TAKEN = 6;
    private static final int INDEX_DATE = 7;
    private static final int INDEX_STATUS = 8;
    private static final int INDEX_UPDATE_TIME = 9;
    private static final int INDEX_BUCKET_ID = 12;
    private static final int INDEX_LOCAL_MEDIA_ID = 13;
    private static final int INDEX_SPECIAL_FILE_LIST = 14;
    private static final int INDEX_LOCATION_KEY = 15;
    private static final int INDEX_CATEGORY_ID = 16;
    private static final int INDEX_HASH = 17;
    private static final int INDEX_UNIQUE_ID = 18;
    private static final int INDEX_RELATIVE_BUCKET_ID = 19;
    private static final int INDEX_RECTIFY_OFFSET = 22;
    private static final int INDEX_SPECIAL_FILE_TYPE = 23;
    private static final int INDEX_CAM_EXIF_FLAG = 24;
    private static final int INDEX_CAM_PERCEPTION = 25;
    private static final int INDEX_DESCRIPTION = 26;
    /**
     * Guards only sHandler, which startServiceDelay and stopService may reach from different
     * threads.
     */
    private static final Object LOCK = new Object();
    private static Handler sHandler;
    private static SearchService sInstance;
    /**
     * Static, so it outlives any one service object; handleMessage joins it before taking over and
     * then stores its own thread here.
     */
    private static Thread sWorkingThread = null;
    /**
     * Chosen once in onCreate; every index operation in handleMessage, forceStop and onDestroy
     * goes through it.
     */
    private IndexOperationStrategy mOperationStrategy;
    private INLPService mCustomDataII;
    private ServiceConnection mConnection;
    /**
     * True only when bindService reported success, so doUnBindService never unbinds a connection
     * that was never made.
     */
    private boolean mShouldUnBinder;
    /**
     * Incremented on each onStartCommand and passed on as the start id, so it counts the starts
     * seen by this object.
     */
    private int mStartCount = 0;

    public static void startSearchService(Intent intent) {
        getInstance().startAsyncService(intent);
    }

    /**
     * fileNmae must not be null. The name is upper-cased first, so a lower-case "_cover.jpg"
     * ending also matches. Names without that ending, or without a BURST_PATTERN match, give null;
     * otherwise the pattern's first group is returned.
     */
    public static String getBurstId(String fileNmae) {
        fileNmae = fileNmae.toUpperCase(Locale.getDefault());
        if (!fileNmae.endsWith("_COVER.JPG")) {
            return null;
        }
        Matcher matcher = BurstUtils.BURST_PATTERN.matcher(fileNmae);
        boolean match = matcher.find();
        if (!match) {
            return null;
        }
        return matcher.group(1);
    }

    /**
     * Holds one un-indexed media row as read from the cursor, plus the OCR text looked up by hash
     * and an application label taken from the file name.
     */
    public static class MetaData {
        private static final Uri URI = StorageService.GALLERY_MEDIA_NO_NOTIFY_URI;
        int id;
        String data;
        String bucketDisplayName;
        String bucketId;
        String title;
        String mimeType;
        String mediaType;
        String date;
        long searchDataStatus;
        long showDateTaken;
        long lastUpdateTime;
        long locationKey;
        int localMediaId;
        int specialFileList;
        String hash;
        String uniqueId;
        String relativeBucketId;
        String ocrText;
        int categoryId;
        String appName;
        int mRectifyOffset;
        int mSpecialFileType;
        int camExifFlag;
        String camPerception;
        String mDescription;

        /**
         * Reads the cursor's current row without moving it. Each row also costs one OCR query
         * through getOcrText, so building a batch issues one extra query per item.
         */
        MetaData(Context context, Cursor cursor) {
            id = cursor.getInt(INDEX_ID);
            data = cursor.getString(INDEX_DATA);
            bucketDisplayName = cursor.getString(INDEX_BUCKET_DISPLAY_NAME);
            title = cursor.getString(INDEX_TITLE);
            mimeType = cursor.getString(INDEX_MIME_TYPE);
            mediaType = cursor.getString(INDEX_MEDIA_TYPE);
            date = cursor.getString(INDEX_DATE);
            searchDataStatus = cursor.getLong(INDEX_STATUS);
            showDateTaken = cursor.getLong(INDEX_SHOW_DATE_TAKEN);
            lastUpdateTime = cursor.getLong(INDEX_UPDATE_TIME);
            locationKey = cursor.getLong(INDEX_LOCATION_KEY);
            bucketId = cursor.getString(INDEX_BUCKET_ID);
            localMediaId = cursor.getInt(INDEX_LOCAL_MEDIA_ID);
            specialFileList = cursor.getInt(INDEX_SPECIAL_FILE_LIST);
            categoryId = cursor.getInt(INDEX_CATEGORY_ID);
            hash = cursor.getString(INDEX_HASH);
            uniqueId = cursor.getString(INDEX_UNIQUE_ID);
            relativeBucketId = cursor.getString(INDEX_RELATIVE_BUCKET_ID);
            ocrText = getOcrText(context, hash);
            mRectifyOffset = cursor.getInt(INDEX_RECTIFY_OFFSET);
            mSpecialFileType = cursor.getInt(INDEX_SPECIAL_FILE_TYPE);
            camExifFlag = cursor.getInt(INDEX_CAM_EXIF_FLAG);
            camPerception = cursor.getString(INDEX_CAM_PERCEPTION);
            mDescription = cursor.getString(INDEX_DESCRIPTION);
            appName = "";
            if (TextUtils.isEmpty(data)) {
                return;
            }
            // For "/p/Screenshot_com.example.app.png", firstPos falls before "com" and lastPos
            // before "png", so the candidate is "com.example.app". If either mark is missing, or
            // nothing lies between them, appName stays empty.
            int firstPos = data.lastIndexOf("_");
            int lastPos = data.lastIndexOf(".");
            if (firstPos == -1 || lastPos == -1 || lastPos <= firstPos + 1) {
                return;
            }
            // The part between the last "_" and the extension may be a package name.
            String tmp = data.substring(firstPos + 1, lastPos);
            // The candidate must look like a dotted package name. For "/a_b/c.jpg" it would be
            // "b/c"; the slash shows the underscore was in a directory name, so no lookup is made.
            if (TextUtils.isEmpty(tmp) || !tmp.contains(".") || tmp.contains("/")) {
                return;
            }
            PackageManager pm = context.getPackageManager();
            try {
                ApplicationInfo info = pm.getApplicationInfo(tmp, PackageManager.GET_META_DATA);
                appName = pm.getApplicationLabel(info).toString();
            } catch (PackageManager.NameNotFoundException e) {
                GalleryLog.e(SearchService.TAG, "NameNotFoundException: " + e.getMessage());
            }
        }
    }

    /**
     * Calendar counts Sunday as 1 to Saturday as 7. Sunday is moved to 7 and the rest are shifted
     * down by one, then one more is taken off. So Monday gives 0, Saturday 5 and Sunday 6. Text
     * that does not parse as yyyy-MM-dd gives ERROR_CODE_DAY_OF_WEEK (-1).
     */
    public static int dayForWeek(String indexTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(format.parse(indexTime));
        } catch (Exception e) {
            GalleryLog.e(TAG, "Exception when dayForWeek ");
            return ERROR_CODE_DAY_OF_WEEK;
        }
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        if (week == Calendar.SUNDAY) {
            week = WEEK_DAYS_NUM;
        } else {
            week = week - 1;
        }
        return week - 1;
    }

    /**
     * Formats epoch milliseconds as a localized date that includes the year.
     */
    public static String getLocalDate(Context context, long date) {
        return DateUtils.formatDateTime(context, date,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
    }

    /**
     * Adds the camera perception tag parsed from the file to a "|"-separated tag list, without
     * duplicates. With tagName "sky|sea" and a parsed tag "night" the result is "sky|sea|night".
     * An empty tagName gives just "night". If the tag is already listed, or none can be parsed,
     * tagName comes back unchanged.
     */
    public static String appendPerceptionTag(Context context, int dataTag,
            String filePath, String tagName) {
        // A non-positive dataTag or an empty path skips the file parsing altogether.
        if (dataTag <= 0 || TextUtils.isEmpty(filePath)) {
            return tagName;
        }
        String perceptionTag = SearchUtil.parseCamPerceptionTag(context, filePath);
        if (TextUtils.isEmpty(perceptionTag)) {
            return tagName;
        }

        ArrayList<String> camPerceptionTagList;
        if (!TextUtils.isEmpty(tagName)) {
            camPerceptionTagList = new ArrayList<>(Arrays.asList(tagName.split("\\|")));
        } else {
            camPerceptionTagList = new ArrayList<>();
        }
        if (camPerceptionTagList.contains(perceptionTag)) {
            return tagName;
        }
        camPerceptionTagList.add(perceptionTag);
        StringBuilder builder = new StringBuilder();
        int size = camPerceptionTagList.size();
        for (int i = 0; i < size; i++) {
            builder.append(camPerceptionTagList.get(i));
            if (i < size - 1) {
                builder.append("|");
            }
        }
        return builder.toString();
    }

    /**
     * Resolves a bucket to a localized album name. Camera and screenshot buckets, on internal or
     * outer storage, use their fixed string ids; any other bucket is mapped through MediaSetUtils.
     * When no positive resource id results, or bucketId is 0, the given drawableName is returned.
     */
    public static String getAlbumName(Context context, int bucketId, String drawableName) {
        if (bucketId == 0) {
            return drawableName;
        }
        int bucketNameId = 0;
        if (bucketId == MediaSetUtils.getCameraBucketId() ||
                GalleryStorageManager.getInstance().isOuterGalleryStorageCameraBucketID(bucketId)) {
            bucketNameId = MediaSetUtils.getCameraAlbumStringId();
        } else if (bucketId == MediaSetUtils.getScreenshotsBucketId() ||
                GalleryStorageManager.getInstance().isOuterGalleryStorageScreenshotsBucketID(bucketId)) {
            bucketNameId = MediaSetUtils.getScreenshotsAlbumStringId();
        } else {
            bucketNameId = MediaSetUtils.bucketId2ResourceId(bucketId, context);
        }
        return bucketNameId > 0 ? context.getResources().getString(bucketNameId) : drawableName;
    }

    /**
     * Returns "1" for black-listed files and "0" for paths whose last dot is missing or is the
     * first character; other paths go through the burst-cover check below.
     */
    public static String getDisplayStatus(int listType, String path) {
        if (listType == SpecialFileList.BLACK_LIST.getListType()) {
            return "1";
        }
        int index = path.lastIndexOf(".");
        if (index <= 0) {
            return "0";
        }
        String suffix = path.substring(index);
        String name = path.substring(0, index);
        // Drops the name's last three characters and appends "001_COVER" plus the original suffix.
        // For "/d/IMG_BURST005.jpg" the file checked is "/d/IMG_BURST001_COVER.jpg".
        String coverPath = name.substring(0, name.length() -3) + "001_COVER" + suffix;
        // "1" hides a burst frame whose cover file exists, "0" shows it.
        boolean result = BurstUtils.BURST_PATTERN_OTHERS.matcher(name).find()
                && new File(coverPath).exists();
        return result ? "1" : "0";
    }

    /**
     * Fetches one page of items still lacking an index entry. The provider gets the paging as
     * "start,count" in the limit parameter, so start 200 with count 100 sends "200,100". A null
     * context or cursor gives an empty list. An SQLiteException during reading keeps the items
     * built before it.
     */
    public static List<MetaData> queryMetaDataBatch(Context context, int start, int count) {
        if (context == null) {
            GalleryLog.d(TAG, "queryMetaDataBatch invalid context!");
            return new ArrayList<>();
        }
        ArrayList<MetaData> items = new ArrayList<>(count);
        Uri uri = SearchFeatureUtils.QUERY_UN_INDEX_ITEMS_URI.buildUpon().appendQueryParameter("limit",
                start + "," + count).appendQueryParameter("query_code", "local_based").build();
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null)) {
            if (cursor == null) {
                return items;
            }
            GalleryLog.d(TAG, "queryMetaDataBatch count:" + cursor.getCount());
            while (cursor.moveToNext()) {
                items.add(new MetaData(context, cursor));
            }
        } catch (SQLiteException e) {
            GalleryLog.d(TAG, "queryMetaDataBatch sqlite some exception.");
        }
        return items;
    }

    /**
     * Reads the first column of the first row from the un-indexed count query. A null context or
     * cursor, an empty result or an SQLiteException all give 0.
     */
    public static int queryMetaDataJobCount(Context context) {
        if (context == null) {
            GalleryLog.d(TAG, "queryMetaDataJobCount invalid context.");
            return 0;
        }
        int cnt = 0;
        try (Cursor cursor = context.getContentResolver()
                .query(SearchFeatureUtils.QUERY_UN_INDEX_COUNT_URI, null, null, null)) {
            if (cursor != null && cursor.moveToNext()) {
                cnt = cursor.getInt(0);
            }
            GalleryLog.d(TAG, "queryMetaDataJobCount count:" + cnt);
        } catch (SQLiteException e) {
            GalleryLog.d(TAG, "queryMetaDataJobCount SQLiteException.");
        }
        return cnt;
    }

    /**
     * Looks up OCR text in the merged-media OCR table by exact hash match and reads only the first
     * matching row. A null context, an empty hash, no match or an SQLiteException all give "". The
     * cursor is closed in every case.
     */
    public static String getOcrText(Context context, String hash) {
        if (context == null || TextUtils.isEmpty(hash)) {
            GalleryLog.d(TAG, "getOcrText invalid hash");
            return "";
        }
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        String ocrText = "";
        try {
            cursor = resolver.query(URI_OCR, new String[]{COLUMN_OCR_TEXT},
                    "hash = ?", new String[]{hash}, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return ocrText;
            }
            ocrText = cursor.getString(0);
        } catch (SQLiteException e) {
            GalleryLog.d(TAG, "getOcrText exception happens.");
            ocrText = "";
        } finally {
            Utils.closeSilently(cursor);
        }
        return ocrText;
    }

    /**
     * Splits a "yyyy-MM-dd" date into cumulative year, month and day keys and a localized weekday
     * name. Each field stays null when its part cannot be worked out.
     */
    public static class IndexTime {
        private String mYear;
        private String mMonth;
        private String mDay;
        private String mWeek;
        public IndexTime(Context context, String indexTime) {
            if (context == null) {
                GalleryLog.d(TAG, "IndexTime invalid context!");
                return;
            }
            if (TextUtils.isEmpty(indexTime)) {
                GalleryLog.d(TAG, "IndexTime invalid date!");
                return;
            }
            // Only results 0 to 6 index the week_name array. The -1 parse error skips the lookup,
            // so mWeek stays null.
            int dayForWeek = dayForWeek(indexTime);
            if (dayForWeek > ERROR_CODE_DAY_OF_WEEK && dayForWeek < WEEK_DAYS_NUM) {
                try {
                    // The weekday names live in the "Search" split. If that split is not
                    // installed, the lookup fails, the error is logged, and the date fields are
                    // still filled below.
                    Context searchContext = context.createContextForSplit("Search");
                    Resources resources = searchContext.getResources();
                    String[] weekNames = resources.getStringArray(R.array.week_name);
                    mWeek = weekNames[dayForWeek];
                } catch (PackageManager.NameNotFoundException e) {
                    GalleryLog.e(TAG, "search feature not found");
                }
            }
            // "YYYY-MM-DD" gives year "YYYY", month "YYYY.MM" and day "YYYY.MM.DD". Any other
            // number of "-" parts leaves all three null, even when a weekday was found.
            if (indexTime.split("-").length != 3) {
                return;
            }
            mYear = indexTime.split("-")[0];
            mMonth = indexTime.split("-")[0] +  "." + indexTime.split("-")[1];
            mDay = indexTime.split("-")[0] + "." + indexTime.split("-")[1]
                    + "." + indexTime.split("-")[2];
        }
        public String getYear() {
            return mYear;
        }

        public String getMonth() {
            return mMonth;
        }

        public String getDay() {
            return mDay;
        }

        public String getWeek() {
            return mWeek;
        }
    }

    /**
     * Resolves a classification tag into display fields. The people and relationship fields are
     * filled only for category 0.
     */
    public static class TagPeople {
        private String mTagName;
        private String mRelationShip;
        private String mPeopleName;
        private String mTagFeature;
        private String mTagType;
        public TagPeople(Context context, String tagId, int categoryId) {
            // A negative category leaves every field null.
            if (categoryId < 0) {
                return;
            }
            String tagTypeName = "";
            switch (categoryId) {
                // Category 0 additionally collects up to two lists through SearchUtil and flattens
                // them: relationships space-padded, people names joined with "|".
                case 0:
                    tagTypeName = ClassifyTypeDefine.getCategoryMainTagNameFromId(categoryId, context);
                    final int peopleListSize = 10;
                    final int relationListSize = 10;
                    ArrayList<String> peopleList = new ArrayList<>(peopleListSize);
                    ArrayList<String> relationList = new ArrayList<>(relationListSize);
                    SearchUtil.getTagNameAndRelationShip(tagId,
                            context, context.getContentResolver(), peopleList, relationList);
                    mRelationShip = SearchService.getRelationShip(relationList);
                    mTagName = ImageCollectionFile
                            .getSublabelString(tagId, context.getContentResolver());
                    mPeopleName = SearchService.getPeopleName(peopleList);
                    break;
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 15:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 13:
                case 14:
                    tagTypeName = ClassifyTypeDefine.getCategoryMainTagNameFromId(categoryId, context);
                    mTagName = ImageCollectionFile
                            .getSublabelString(tagId, context.getContentResolver());
                    break;
                // Other categories set nothing, so tagTypeName stays empty and the constructor
                // returns below.
                default:
                    break;
            }

            // Without a type name, mTagType and mTagFeature stay null. mTagName may already be
            // set, though.
            if (TextUtils.isEmpty(tagTypeName)) {
                return;
            }
            mTagType = tagTypeName;
            if (categoryId == 0) {
                mTagFeature = context.getResources().getString(R.string.set_label_category);
            } else {
                mTagFeature = context.getResources().getString(R.string.set_label_things);
            }
        }

        public String getTagName() {
            return mTagName;
        }

        public String getPeopleName() {
            return mPeopleName;
        }

        public String getRelationShip() {
            return mRelationShip;
        }

        public String getTagType() {
            return mTagType;
        }

        public String getTagFeature() {
            return mTagFeature;
        }
    }

    /**
     * Joins relationships with a leading space and a trailing space after each, so ["a", "b"]
     * gives " a b ". An empty list gives "".
     */
    public static String getRelationShip(ArrayList<String> relationList) {
        if (ListUtil.isEmpty(relationList)) {
            return "";
        }
        int listSize = relationList.size();
        final int definedRelationSize = 100;
        StringBuilder relationstr = new StringBuilder(definedRelationSize);
        if (listSize > 0) {
            relationstr.append(" ");
        }
        for (int index = 0; index < listSize; index++) {
            relationstr.append(relationList.get(index));
            relationstr.append(" ");
        }
        return relationstr.toString();
    }

    /**
     * Joins names with "|" and no padding, so ["a", "b"] gives "a|b". An empty list gives "".
     */
    public static String getPeopleName(ArrayList<String> peopleList) {
        if (ListUtil.isEmpty(peopleList)) {
            return "";
        }

        final int definedPeopleSize = 100;
        StringBuilder peoplestr = new StringBuilder(definedPeopleSize);
        int listSize = peopleList.size();
        for (int index = 0; index < listSize; index++) {
            peoplestr.append(peopleList.get(index));
            if (index < listSize - 1) {
                peoplestr.append("|");
            }
        }
        return peoplestr.toString();
    }

    /**
     * Start searchservice
     * @param context Context
     */
    public static void startServiceDelay(Context context) {
        GalleryLog.d(TAG, "start search service delay");
        TraceControllerUtils.beginSection("SearchService.startServiceDelay");
        Handler handler;
        synchronized (LOCK) {
            if (sHandler == null) {
                sHandler = new Handler(Looper.getMainLooper());
            }
            handler = sHandler;
        }
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new ServiceStarter(context), DELAY_FOR_START);
        TraceControllerUtils.endSection();
    }

    /**
     * Posted by startServiceDelay. Its intent carries no "command" extra, so decorateMsg turns it
     * into MSG_ALL_TASK and handleMessage runs the full clear, language and index pass.
     */
    private static class ServiceStarter implements Runnable {
        private Context mContext;
        ServiceStarter(Context ctx) {
            mContext = ctx;
        }
        @Override
        public void run() {
            if (mContext == null) {
                GalleryLog.e(TAG, "context is null, can't start service.");
                return;
            }
            GalleryLog.d(TAG, "ServiceStarter run startAsyncService");
            // Goes through the static singleton rather than a Context start call.
            AsyncService searchService = SearchService.getInstance();
            searchService.startAsyncService(new Intent(mContext, SearchService.class));
        }
    }

    /**
     * Cancel the delayed start and send the broadcast to unbind the search service.
     * @param context Context
     */
    public static void stopService(Context context) {
        GalleryLog.d(TAG, "stop search servcie");
        Handler handler;
        synchronized (LOCK) {
            handler = sHandler;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        SearchFeatureWrapper.getInstanceInAppProcess(context)
                .sendUnbindSearchServiceBroadcast(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Binding happens first, but its callback arrives later; the strategy is set up here
        // without waiting for it.
        doConnection();
        mOperationStrategy = DistributedSearchUtil.isSupportHwSearch(this)
                ? new DistributedIndexOperation(this) : new LocalIndexOperation(this);
        // Clears the stop flag before the index structure is set up, so work can run on this new
        // strategy.
        mOperationStrategy.setForceStop(false);
        mOperationStrategy.initIndexStructure();
        // Replaces the default handler for every thread in the process. An uncaught exception in a
        // thread without its own handler is logged, then passed to the previous default handler.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                GalleryLog.e(TAG, "crash changed to don't cry.");
                if (previousHandler != null) {
                    previousHandler.uncaughtException(thread, throwable);
                }
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        GalleryLog.d(TAG, "onStartCommand");
        // The counter, not the platform's startId, is passed on as the start id. decorateMsg
        // stores it in arg2, and handleMessage compares it with mStartCount.
        mStartCount++;
        return super.onStartCommand(intent, flags, mStartCount);
    }

    @Override
    public void onDestroy() {
        GalleryLog.d(TAG, this + " onDestroy stop service");
        // Stops the strategy before destroying it, so any running index work sees the stop flag
        // first. The handler thread is quit after that.
        doUnBindService();
        mOperationStrategy.setForceStop(true);
        mOperationStrategy.destroy();
        if (mHandlerThread != null) {
            mHandlerThread.quit();
        }
        super.onDestroy();
    }

    @Deprecated
    public static void setIndexFile(String file) {
        GalleryLog.d(TAG, "setIndexFile indexFile:" + file);
    }

    /**
     * Lazily creates one instance under the class lock; later calls return the same object.
     */
    public static synchronized AsyncService getInstance() {
        if (sInstance == null) {
            sInstance = new SearchService();
        }
        return sInstance;
    }

    @Override
    protected void sendMessage(Message msg) {
        GalleryLog.d(TAG, "SearchService sendMessage:" + msg.what);
        // A cloud-index delete cancels the running round and drops everything queued, so it runs
        // next, before older work.
        if (msg.what == MSG_DELETE_CLOUD_INX) {
            GalleryLog.i(TAG, "sendMessage MSG_DELETE_CLOUD_INX");
            forceStop();
            mServiceHandler.removeCallbacksAndMessages(null);
        }
        if (msg.obj instanceof Intent) {
            Intent extraIntent = (Intent) msg.obj;
            Bundle bundle = extraIntent.getExtras();
            // Only intents carrying this extra act on connection state. When the device service is
            // connected and search is supported, the search service is started; otherwise running
            // work is stopped and the queue is cleared.
            if (bundle != null && bundle.containsKey("is_device_service_connected")) {
                boolean isConnected = extraIntent.getBooleanExtra("is_device_service_connected", false);
                GalleryLog.d(TAG, "isConnect:" + isConnected);
                if (isConnected && SearchFeatureWrapper
                        .getInstanceInAppProcess(this).isSupported()) {
                    SearchFeatureWrapper.getInstanceInAppProcess(this).startSearchService(this);
                } else {
                    forceStop();
                    mServiceHandler.removeCallbacksAndMessages(null);
                }
            }
        }
        // Removes any queued message with the same command, so only the newest request of each
        // kind waits. Two queued title updates leave just the later one.
        mServiceHandler.removeMessages(msg.what);
        mServiceHandler.sendMessage(msg);
    }

    /**
     * Sets the stop flag and closes the current round right away, so a long update can end early.
     */
    private void forceStop() {
        GalleryLog.w(TAG, "forceStop stop jobs current run");
        mOperationStrategy.setForceStop(true);
        mOperationStrategy.finishOneRound();
    }

    @Override
    public boolean handleMessage(Message msg) {
        GalleryLog.d(TAG, "handleMessage start:" + msg.what);
        /*
         * Requests must not run concurrently, so wait for the previous working thread
         * to finish before handling this one.
         */
        Thread workingThreadNow = sWorkingThread;
        if (workingThreadNow != null && workingThreadNow != Thread.currentThread()) {
            // join to finish the working thread when different with handling thread.
            long start = System.currentTimeMillis();
            try {
                GalleryLog.w(TAG, "wait to join..., the thread is: "
                        + workingThreadNow);
                workingThreadNow.join();
            } catch (InterruptedException e) {
                GalleryLog.e(TAG, "Join thread failed");
            }
            GalleryLog.d(TAG, "Join thread done. cost time: "
                    + (System.currentTimeMillis() - start));
        }
        // Taken only after the join, so at most one thread runs index work through this path at a
        // time.
        sWorkingThread = Thread.currentThread();
        Intent intent = (Intent) msg.obj;
        GalleryLog.d(TAG, "Already connected! Local device:" +
                DistributeSearchOutterUtil.getLocalDeviceId());
        // Every command first waits on and checks the strategy, then dispatches. msg.obj is the
        // intent set by decorateMsg.
        mOperationStrategy.wait(intent);
        mOperationStrategy.initAndCheck();
        switch (msg.what) {
            case MSG_DELETE_INX:
                mOperationStrategy.deleteIndex(intent);
                GalleryLog.d(TAG, "deleteIndex done.");
                break;
            case MSG_BATCH_DELETE_INX:
                mOperationStrategy.batchDeleteIndex(intent);
                GalleryLog.d(TAG, "batchdeleteIndex done.");
                break;
            case MSG_UPDATE_COMMENT:
                mOperationStrategy.updateSingleIndex(intent, MSG_UPDATE_COMMENT);
                GalleryLog.d(TAG, "updateSingleIndex MSG_UPDATE_COMMENT done.");
                break;
            case MSG_UPDATE_TITLE:
                mOperationStrategy.updateSingleIndex(intent, MSG_UPDATE_TITLE);
                GalleryLog.d(TAG, "updateSingleIndex MSG_UPDATE_TITLE done.");
                break;
            case MSG_UPDATE_HIDE:
                mOperationStrategy.updateShowHideItem(intent);
                GalleryLog.d(TAG, "updateHideItem done.");
                break;
            case MSG_DELETE_CLOUD_INX:
                mOperationStrategy.deleteCloudIndex();
                GalleryLog.d(TAG, "deleteCloudIndex done.");
                break;
            case MSG_DELETE_OUTER_INDEX:
                mOperationStrategy.deleteInvalidOuterStorageIndex(intent);
                GalleryLog.d(TAG, "deleteInvalidOuterStorageIndex done.");
                break;
            case MSG_UPDATE_SHOW_HIDE_ALBUM:
                mOperationStrategy.updateShowHideAlbum(intent);
                GalleryLog.d(TAG, "updateHideAlbum done.");
                break;
            default:
                // Unknown commands, including MSG_ALL_TASK (-1), run three steps in order: clear
                // invalid entries, update the local language, then update the index.
                GalleryLog.d(TAG, "Begin clear, locallanguage and updateIndex.");
                TraceControllerUtils.beginSection(" SearchService.clearInvalidIndex");
                mOperationStrategy.clearInvalidIndex();
                TraceControllerUtils.endSection();
                GalleryLog.d(TAG, " clearInvalidIndex done.");
                TraceControllerUtils.beginSection("SearchService.updateLocalLanguage");
                mOperationStrategy.updateLocalLanguage();
                TraceControllerUtils.endSection();
                GalleryLog.d(TAG, "update local language done.");
                TraceControllerUtils.beginSection("SearchService.updateIndex");
                mOperationStrategy.updateIndex();
                TraceControllerUtils.endSection();
                GalleryLog.d(TAG, "updateIndex done.");
                break;
        }
        mOperationStrategy.finishOneRound();
        // Stopping uses arg2, the start count this message was given.
        stopSelf(msg.arg2);
        GalleryLog.d(TAG, "msg.arg2 " + msg.arg2 + ",mStartCount " + mStartCount);
        // Only the message carrying the newest count asks to unbind. With three starts (arg2 1, 2,
        // 3), only the third sends the broadcast, and only if no fourth start came in while it
        // ran.
        if (msg.arg2 == mStartCount) {
            SearchFeatureWrapper.getInstanceInAppProcess(this)
                    .sendUnbindSearchServiceBroadcast(this);
        }
        GalleryLog.d(TAG, "searchService stop self " + msg.arg2);
        return true;
    }

    @Override
    protected String getServiceTag() {
        return "SearchService";
    }

    @Override
    protected void decorateMsg(Message msg, Intent intent, int startId) {
        // With a null message or intent the message is left as it was.
        if (msg == null || intent == null) {
            GalleryLog.d(TAG, "message or intent is null");
            return;
        }
        // A missing "command" extra gives MSG_ALL_TASK, which selects the full pass in
        // handleMessage.
        int command = intent.getIntExtra("command", MSG_ALL_TASK);
        msg.what = command;
        msg.arg2 = startId;
        msg.obj = intent;
        GalleryLog.d(TAG, "decorateMsg what:" + msg.what + " arg2:" + msg.arg2);
    }

    /**
     * Builds a single MUST clause on field keyPathStr. Because a WildcardQuery is used, "*" and
     * "?" in keyPath act as wildcards. Either argument empty gives null, which callers must
     * handle.
     */
    public static BooleanQuery getSingleDeleteQuery(String keyPathStr, String keyPath) {
        if (keyPathStr.isEmpty() || keyPath.isEmpty()) {
            return null;
        }
        BooleanQuery.Builder builder = new BooleanQuery.Builder();
        Term term = new Term(keyPathStr, keyPath);
        WildcardQuery singleData = new WildcardQuery(term);
        builder.add(singleData, BooleanClause.Occur.MUST);
        return builder.build();
    }

    /**
     * Joins tag ids with "|": ["1", "2"] gives "1|2". An empty list gives "".
     */
    public static String getTagIdString(List<String> list) {
        if (ListUtil.isEmpty(list)) {
            return "";
        }
        return String.join("|",list);
    }

    /**
     * Collects distinct, non-empty "location_key" values in hit order. Any Throwable while loading
     * a document ends the loop, and the keys found so far are returned. A null topDocs gives an
     * empty list.
     */
    public static ArrayList<String> getLocationKeys(TopDocs topDocs, IndexSearcher searcher) {
        ArrayList<String> locationKeys = new ArrayList<>(10);
        if (topDocs == null) {
            return locationKeys;
        }
        try {
            int count = topDocs.scoreDocs.length;
            for (int index = 0; index < count; index++) {
                int docId = topDocs.scoreDocs[index].doc;
                Document doc = searcher.doc(docId);
                String locationKey = doc.get("location_key");
                if (!locationKeys.contains(locationKey) && !TextUtils.isEmpty(locationKey)) {
                    locationKeys.add(locationKey);
                }
            }
        } catch (Throwable ex) {
            GalleryLog.e(TAG, "getLocationKeys from topDocs" + ex.toString());
        }
        return  locationKeys;
    }

    /**
     * Checks in a fixed order: a rectified document first, then a live photo, then mediaType "3".
     * The first match picks the string, and "" is returned when none match.
     */
    public static String getShootingMode(Context context, String docTitle, int rectifyOffset,
                                         String filePath, int specialFileType, String mediaType) {
        if (isRectifyImage(filePath, docTitle, rectifyOffset)) {
            return context.getResources().getString(R.string.folder_doc_rectify);
        } else if (isLivePhoto(specialFileType)) {
            return context.getResources().getString(R.string.capture_mode_moving_picture);
        } else if ("3".equals(mediaType)) {
            return context.getResources().getString(R.string.folder_video);
        } else {
            return "";
        }
    }

    private static boolean isRectifyImage(String filePath, String docTitle, int rectifyOffset) {
        boolean isSupportPhotoRectifyFeature = PhotoRectifyPolicy.isSupportPhotoRectifyFeature();
        boolean isSupportPhotoRectify =
                PhotoRectifyPolicy.getPhotoRectifyFeatureInstance().isRectifyNativeSupport()
                        && BitmapUtils.isRectifySupported(filePath);
        boolean isInvalidoffset = rectifyOffset == -1;
        // && binds tighter than ||. An offset of -1 counts only with a non-empty title, any
        // positive offset counts alone, and 0 or other negatives never count. The feature and
        // native support checks must also pass.
        boolean isDocRectify =
                isInvalidoffset && !TextUtils.isEmpty(docTitle) || rectifyOffset > 0;
        return isSupportPhotoRectifyFeature && isSupportPhotoRectify && isDocRectify;
    }

    private static boolean isLivePhoto(int specialFileType) {
        // Needs both the exact type value and device support for the feature.
        return specialFileType == 50
                && LivePhotoPolicy.isSupportLivePhotoFeature();
    }

    /**
     * Returns the relative path of the search index file.
     */
    public static String getIndexFile() {
        return INDEX_FILE_RELATIVE_PATH;
    }

    /**
     * Does nothing when EMUI_SEARCH_AI_ENABLE is false. Otherwise it creates the connection first,
     * because doBindService passes mConnection to bindService.
     */
    private void doConnection() {
        if (!GalleryUtils.EMUI_SEARCH_AI_ENABLE) {
            GalleryLog.d(TAG, "ro.feature.gallery.search_AI_enable is false or Language is not zh,"
                    + "so do not need doUnbindService");
            return;
        }
        mConnection = new ServiceConnection() {
            // Runs once the service is bound. Label data is imported only when the service reports
            // none. A failed check also counts as none, so the import is then attempted.
            public void onServiceConnected(ComponentName name, IBinder service) {
                mCustomDataII = INLPService.Stub.asInterface(service);

                if (!isIfCutsomDataExisted()) {
                    importCustomDataToAIEngine(getCustomLabelData());
                }
            }
            // Nulling the interface makes later import and check calls return early.
            public void onServiceDisconnected(ComponentName name) {
                mCustomDataII = null;
            }
        };
        doBindService();
    }

    private void doBindService() {
        try {
            Intent intent = new Intent();
            intent.setAction("com.huawei.hiai.nlu.service.INLPService");
            intent.setPackage("com.huawei.hiai");
            // Binds through the application context. A SecurityException is logged and leaves
            // mShouldUnBinder false.
            mShouldUnBinder = getApplicationContext().bindService(intent,
                    mConnection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            GalleryLog.e(TAG, "doBindService error:" + e.toString());
        }
    }

    /**
     * Same feature-flag guard as doConnection. The flag is cleared after unbinding, so a second
     * call does nothing.
     */
    private void doUnBindService() {
        if (!GalleryUtils.EMUI_SEARCH_AI_ENABLE) {
            GalleryLog.d(TAG, "ro.feature.gallery.search_AI_enable is false or Language is not zh,"
                    + "so do not need doUnbindService");
            return;
        }
        try {
            if (mShouldUnBinder) {
                getApplication().unbindService(mConnection);
                mShouldUnBinder = false;
            }
        } catch (SecurityException e) {
            GalleryLog.e(TAG, "doUnBindService error:" + e.toString());
        }
    }

    /**
     * Does nothing while no service is connected; a RemoteException is only logged.
     */
    private void importCustomDataToAIEngine(String data) {
        try {
            if (mCustomDataII == null) {
                return;
            }
            mCustomDataII.importGalleryCustomData(data);
        } catch (RemoteException e) {
            GalleryLog.e(TAG, "import customData failed." + e.getMessage());
        }
    }

    /**
     * Gives false when no service is connected or the remote check throws.
     */
    private boolean isIfCutsomDataExisted() {
        boolean isExisted = false;
        try {
            if (mCustomDataII == null) {
                return isExisted;
            }
            isExisted = mCustomDataII.checkGalleryCustomData();
        } catch (RemoteException e) {
            GalleryLog.e(TAG, "check customData failed." + e.getMessage());
        }
        return isExisted;
    }

    /**
     * Serializes the label data as JSON text, or gives "" when SearchUtil returns null.
     */
    private String getCustomLabelData() {
        JSONObject customData = SearchUtil.getCustomLabelData(this, getContentResolver());
        String dataStr = "";
        if (customData != null) {
            dataStr = customData.toString();
        }
        return dataStr;
    }
}
