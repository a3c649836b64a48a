package com.huawei.photos.highlight.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Message;
import android.util.Pair;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.feature.search.SearchDateTimeUtils;
import com.huawei.gallery.feature.story.ClusterType;
import com.huawei.gallery.feature.story.FeaturedStoryAlbum;
import com.huawei.gallery.feature.story.IStoryAlbumFeature;
import com.huawei.gallery.feature.story.IStoryAlbumFeature.ColumnName;
import com.huawei.gallery.feature.story.StoryAlbumFeatureUtils;
import com.huawei.gallery.feature.story.StoryAlbumInfo;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.provider.AddressInfo;
import com.huawei.gallery.service.AsyncService;
import com.huawei.gallery.util.LocationUtils;
import com.huawei.gallery.util.LocationUtils.LatlngData;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.photos.R;
import com.huawei.photos.highlight.story.app.NewAlbumNotificationHandler;
import com.huawei.photos.highlight.story.app.RedDotManager;
import com.huawei.photos.highlight.story.nameutils.AddressStringHolder;
import com.huawei.photos.highlight.story.nameutils.HolidayStringHolder;
import com.huawei.photos.highlight.story.nameutils.TitleStringHolder;
import com.huawei.photos.highlight.story.nameutils.WeekendStringHolder;
import com.huawei.photos.highlight.story.utils.DbscanClustering;
import com.huawei.photos.highlight.story.utils.SimilarPhotoScanner;
import com.huawei.photos.highlight.story.utils.StoryAlbumUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Makes the story albums from the gallery's photos and videos, on its own thread (the app starts
 * it while the phone charges with its screen off). The files not clustered yet are clustered by
 * the time they were taken (DbscanClustering); a cluster that spans at least two days and holds
 * enough files taken near one place becomes a story, named by the name holders (a weekend, else
 * its place), with its near copies (SimilarPhotoScanner) kept out and its best file as cover.
 * The other job code keeps the covers and drops the stories left without files.
 */
public class StoryAlbumService extends AsyncService {
    public static final String ACTION_START_STORY = "com.huawei.gallery.action.START_STORY_ALBUM";
    /**
     * Extra that carries the job bits to decorateMsg.
     */
    public static final String KEY_JOB_CODE = "story-job-code";

    /**
     * Files taken less than a day and a half apart belong to one outing.
     */
    static final long CLUSTER_RADIUS = 36L * 60 * 60 * 1000;
    /**
     * Passed to DbscanClustering together with CLUSTER_RADIUS.
     */
    static final int CLUSTER_MIN_POINTS = 3;
    static final int MIN_STORY_FILE_COUNT = 5;
    /**
     * Counted by isStory as distinct calendar days in the default time zone.
     */
    static final int MIN_STORY_DAY_COUNT = 2;
    /**
     * A file with a location farther than this from where the cluster's core file was taken
     * belongs to another place.
     */
    static final double PLACE_RADIUS_METERS = 100000;
    /**
     * Today's newest located photo must be within this distance of a story's stored place for an
     * old-haunt suggestion.
     */
    static final double OLD_HAUNT_RADIUS_METERS = 2000;
    /**
     * Handed to the notification handler so that new-story and old-haunt notices carry different
     * ids.
     */
    static final int NEW_STORY_NOTIFICATION_ID = 1;
    static final int OLD_HAUNT_NOTIFICATION_ID = 2;
    /**
     * Stored in the story row as its cluster sub type.
     */
    static final String SUB_TYPE_WEEKEND = "WEEKEND";
    static final String SUB_TYPE_PLACE = "PLACE";

    private static final String TAG = LogTags.getStoryTag("StoryAlbumService");
    private static final long ONE_DAY = 24L * 60 * 60 * 1000;
    /**
     * The column order fixes the indexes read in queryFilesToCluster.
     */
    private static final String[] FILE_PROJECTION = {"_id", "showDateToken", "latitude", "longitude"};
    private static final String TODO_WHERE = StoryAlbumFile.getStateColumn(IStoryAlbumFeature.NORMAL_ALBUM_TYPE)
            + " = '" + StoryAlbumFile.STATE_TODO + "' AND (media_type = 1 OR media_type = 3) AND showDateToken > 0 AND "
            + StoryAlbumFile.NOT_RECYCLED;
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";

    /**
     * Created lazily and shared by the static start and stop calls.
     */
    private static StoryAlbumService sInstance;

    /**
     * Counts the start requests not yet handled; each handled message decrements it once.
     */
    private final AtomicInteger mPendingJobs = new AtomicInteger();
    /**
     * Volatile because the job thread reads it while stopStoryService may set it from another
     * thread.
     */
    private volatile boolean mIsStopped;

    public static synchronized StoryAlbumService getInstance() {
        if (sInstance == null) {
            sInstance = new StoryAlbumService();
        }
        return sInstance;
    }

    /**
     * Runs the jobs of the code (IStoryAlbumFeature.JOB_CODE_*, one bit each) on the service's
     * thread.
     */
    public static void startStoryService(Context context, int jobCode) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(ACTION_START_STORY).setClass(context, StoryAlbumService.class)
                .putExtra(KEY_JOB_CODE, jobCode);
        StoryAlbumService service = getInstance();
        // A new start clears any earlier stop before the job is counted.
        service.mIsStopped = false;
        // Counted before the intent is sent, so an earlier job finishing meanwhile cannot see zero
        // and stop the service while this one waits.
        service.mPendingJobs.incrementAndGet();
        service.mHasJob.set(true);
        service.startAsyncService(context, intent);
    }

    /**
     * Ends the work at the next story: the stories made so far stay.
     */
    public static void stopStoryService(Context context) {
        StoryAlbumService service = getInstance();
        service.mIsStopped = true;
        // Reset to 0 here; a job still running then decrements below zero, and handleMessage
        // clamps the counter back to 0.
        service.mPendingJobs.set(0);
        service.stopAsyncService();
    }

    @Override
    protected String getServiceTag() {
        return "Story album thread";
    }

    @Override
    protected void decorateMsg(Message msg, Intent intent, int startId) {
        // The job bits become msg.what. A null intent gives 0, which runs no job but still counts
        // down.
        msg.what = intent == null ? 0 : intent.getIntExtra(KEY_JOB_CODE, 0);
        msg.arg1 = startId;
    }

    @Override
    public boolean handleMessage(Message msg) {
        try {
            // Both bits may be set. Clustering then runs first, so the cover upkeep also covers
            // the stories it just made.
            if ((msg.what & IStoryAlbumFeature.JOB_CODE_CLUSTER_STORY) != 0) {
                clusterStories();
            }
            if ((msg.what & IStoryAlbumFeature.JOB_CODE_UPDATE_COVER) != 0) {
                updateStories();
            }
        } finally {
            // The last job done ends the service's work (and its thread) until it is started again.
            if (mPendingJobs.decrementAndGet() <= 0) {
                // Clamps the counter after a stop has driven it below zero.
                mPendingJobs.set(0);
                stopAsyncService();
            }
        }
        return true;
    }

    /**
     * One file to cluster: where and when it was taken.
     */
    private static final class StoryFile {
        final int mId;
        final long mTime;
        final LatlngData mPlace;

        StoryFile(int id, long time, LatlngData place) {
            mId = id;
            mTime = time;
            mPlace = place;
        }
    }

    private void clusterStories() {
        ContentResolver resolver = getContentResolver();
        // Sorted by taken time, then by id.
        List<StoryFile> files = queryFilesToCluster(resolver);
        if (files.size() < MIN_STORY_FILE_COUNT) {
            GalleryLog.debug(TAG, "too few files to cluster: " + files.size());
            return;
        }
        // Several files may share one timestamp, and the clustering only works with times, so this
        // map keeps every file for each time.
        Map<Long, List<StoryFile>> filesByTime = new LinkedHashMap<>();
        // times and places are parallel arrays in query order.
        Long[] times = new Long[files.size()];
        LatlngData[] places = new LatlngData[files.size()];
        for (int i = 0; i < times.length; i++) {
            StoryFile file = files.get(i);
            times[i] = file.mTime;
            places[i] = file.mPlace;
            filesByTime.computeIfAbsent(file.mTime, time -> new ArrayList<>()).add(file);
        }
        DbscanClustering clustering = new DbscanClustering(CLUSTER_RADIUS, CLUSTER_MIN_POINTS, resolver);
        // Each cluster is a list of times, and index i here lines up with index i of the core
        // point lists read below.
        List<List<Long>> clusters = clustering.getCluster(times, places);
        String newestStoryId = null;
        String newestName = null;
        // A stop ends the loop between clusters; the stories already saved stay.
        for (int i = 0; i < clusters.size() && !mIsStopped; i++) {
            List<StoryFile> storyFiles = filesAtOnePlace(clusters.get(i), filesByTime,
                    clustering.getClusterCorePointsGps().get(i));
            if (!isStory(storyFiles)) {
                continue;
            }
            String name = getStoryName(storyFiles, clustering.getClusterCorePointsAddressInfo().get(i));
            String storyId = saveStory(resolver, storyFiles, name, clustering.getClusterCorePointsGps().get(i),
                    isWeekend(storyFiles) ? SUB_TYPE_WEEKEND : SUB_TYPE_PLACE);
            // Only the last stored story is kept, for the single notification.
            if (storyId != null) {
                newestStoryId = storyId;
                newestName = name;
            }
        }
        // A change notice, the red dot and one notification are given once per run, and only when
        // at least one story was stored.
        if (newestStoryId != null) {
            resolver.notifyChange(IStoryAlbumFeature.URI, null);
            RedDotManager.getInstance((GalleryApp) getApplication()).showRedDot();
            NewAlbumNotificationHandler.getInstance(this).sendStoryAlbumNotification(newestStoryId, newestName,
                    NEW_STORY_NOTIFICATION_ID);
        }
    }

    private static List<StoryFile> queryFilesToCluster(ContentResolver resolver) {
        List<StoryFile> files = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Ascending order means the first and last entries of any list built from these files
            // are the earliest and latest.
            cursor = resolver.query(StoryAlbumFile.URI, FILE_PROJECTION, TODO_WHERE, null,
                    "showDateToken ASC, _id ASC");
            while (cursor != null && cursor.moveToNext()) {
                // A missing latitude or longitude reads as 0.
                files.add(new StoryFile(cursor.getInt(0), cursor.getLong(1),
                        new LatlngData(cursor.getDouble(2), cursor.getDouble(3))));
            }
        } catch (SecurityException e) {
            GalleryLog.noPermissionForMediaProviderLog(TAG);
        } finally {
            Utils.closeSilently(cursor);
        }
        return files;
    }

    /**
     * The files of the cluster's times, without those taken far from its core file.
     */
    private static List<StoryFile> filesAtOnePlace(List<Long> clusterTimes, Map<Long, List<StoryFile>> filesByTime,
            LatlngData core) {
        List<StoryFile> result = new ArrayList<>();
        // TreeSet drops repeated times and sorts the rest. Without it, a repeated time would add
        // the same files twice, and the result would not be in time order.
        for (Long time : new TreeSet<>(clusterTimes)) {
            for (StoryFile file : filesByTime.get(time)) {
                // A file is kept when the core or the file has no valid place. Only two valid
                // places more than 100 km apart drop a file.
                if (core == null || !core.isValid() || !file.mPlace.isValid()
                        || LocationUtils.calculateDistance(toLatLng(core), toLatLng(file.mPlace))
                        <= PLACE_RADIUS_METERS) {
                    result.add(file);
                }
            }
        }
        return result;
    }

    private static LatLng toLatLng(LatlngData place) {
        return new LatLng(place.latitude, place.longitude);
    }

    /**
     * A story holds enough files, taken on at least two days.
     */
    static boolean isStory(List<StoryFile> files) {
        if (files.size() < MIN_STORY_FILE_COUNT) {
            return false;
        }
        Set<Integer> days = new HashSet<>();
        Calendar calendar = Calendar.getInstance();
        for (StoryFile file : files) {
            calendar.setTimeInMillis(file.mTime);
            // Year times 1000 plus day of year gives one key per calendar day; for example, day 45
            // of 2024 gives 2024045.
            days.add(calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR));
        }
        // Five files all taken on one day fail.
        return days.size() >= MIN_STORY_DAY_COUNT;
    }

    /**
     * All files taken on the Saturday and Sunday of one weekend.
     */
    static boolean isWeekend(List<StoryFile> files) {
        // Relies on files being in time order.
        long first = files.get(0).mTime;
        long last = files.get(files.size() - 1).mTime;
        // The first and last files must both fall on a Saturday or Sunday and be less than 48 h
        // apart. Saturday 09:00 to Sunday 20:00 passes, while Friday to Sunday fails, and so does
        // Sunday to the next Saturday.
        return isWeekendDay(first) && isWeekendDay(last) && last - first < 2 * ONE_DAY;
    }

    private static boolean isWeekendDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        return day == Calendar.SATURDAY || day == Calendar.SUNDAY;
    }

    /**
     * A holiday's title, else a weekend's, else the name of the place (its town, else its region),
     * else a title of an outing.
     */
    private String getStoryName(List<StoryFile> files, AddressInfo address) {
        Resources resources = getResources();
        // The holiday code spans from the first file to the last, and a string id of 0 means no
        // holiday applies.
        int holiday = SearchDateTimeUtils.getSingleHolidayStringId(SearchDateTimeUtils.getHolidayCode(
                files.get(0).mTime, files.get(files.size() - 1).mTime));
        if (holiday != 0) {
            return new HolidayStringHolder(holiday, false).getTitleString(resources);
        }
        if (isWeekend(files)) {
            return new WeekendStringHolder().getTitleString(resources);
        }
        if (address != null) {
            // Town, then region, then sub-locality: the first non-empty one is used.
            for (String place : new String[] {address.locality, address.adminArea, address.subLocality}) {
                if (place != null && !place.isEmpty()) {
                    return place;
                }
            }
        }
        // A generic title is used when no place name is known.
        TitleStringHolder holder = new AddressStringHolder();
        return holder.getTitleString(resources);
    }

    /**
     * Stores the story and takes its files in; returns its id, or null when nothing was stored.
     */
    private String saveStory(ContentResolver resolver, List<StoryFile> files, String name, LatlngData core,
            String subType) {
        // The new id is one more than the largest numeric story id; for example, 41 gives "42".
        String storyId = String.valueOf(GalleryDatabaseUtils.queryInt(resolver, IStoryAlbumFeature.URI,
                new String[] {"MAX(CAST(" + ColumnName.STORY_ID + " AS INTEGER))"}, null, null) + 1);
        // The files are in time order, so the first and last give the date range.
        long minTaken = files.get(0).mTime;
        long maxTaken = files.get(files.size() - 1).mTime;
        ContentValues values = new ContentValues();
        values.put(ColumnName.STORY_ID, storyId);
        values.put(ColumnName.NAME, name);
        values.put(ColumnName.DATE, StoryAlbumFeatureUtils.getDateString(minTaken, "yyyy-MM-dd"));
        values.put(ColumnName.MIN_DATETAKEN, minTaken);
        values.put(ColumnName.MAX_DATETAKEN, maxTaken);
        values.put(ColumnName.ALBUM_TYPE, IStoryAlbumFeature.NORMAL_ALBUM_TYPE);
        values.put(ColumnName.CLUSTER_TYPE, ClusterType.DBSCANTIME.name());
        values.put(ColumnName.CLUSTER_SUB_TYPE, subType);
        values.put(ColumnName.CLUSTER_CONDITION, placeCondition(core));
        values.put(ColumnName.GENERATED_TIME_STAMP, System.currentTimeMillis());
        values.put(ColumnName.DISPLAYABLE, StoryAlbumFeatureUtils.STORY_ALBUM_DISPLAY);
        if (GalleryDatabaseUtils.insert(resolver, IStoryAlbumFeature.URI, values) == null) {
            GalleryLog.warning(TAG, "story not stored");
            return null;
        }
        List<Integer> ids = new ArrayList<>(files.size());
        for (StoryFile file : files) {
            ids.add(file.mId);
        }
        // The files are joined to the story and marked done before the similar-photo scan and the
        // cover update, both of which take only the story id.
        StoryAlbumFile.setStoryAlbumFileDone(ids, storyId, IStoryAlbumFeature.NORMAL_ALBUM_TYPE, resolver);
        new SimilarPhotoScanner(this).scanSimilarPhotos(storyId,
                similarIds -> StoryAlbumUtils.markStoryFiles(similarIds, StoryAlbumFile.STATE_DUPLICATED, resolver));
        StoryAlbumUtils.updateStoryAlbumCoverId(storyId, resolver);
        GalleryLog.info(TAG, "story " + storyId + " made of " + files.size() + " files");
        return storyId;
    }

    /**
     * Produces JSON with latitude and longitude, which queryStoryPlace reads back; without a valid
     * core the result is empty.
     */
    private static String placeCondition(LatlngData core) {
        if (core == null || !core.isValid()) {
            return "";
        }
        try {
            return new JSONObject().put(LATITUDE, core.latitude).put(LONGITUDE, core.longitude).toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Keeps each story's cover one of its files, and removes the stories left without files.
     */
    private void updateStories() {
        ContentResolver resolver = getContentResolver();
        for (String storyId : StoryAlbumUtils.queryShownStoryAlbumIds(resolver)) {
            if (mIsStopped) {
                return;
            }
            // A cover lookup of -1 is taken to mean the story has no files left, and the story is
            // removed.
            if (StoryAlbumUtils.getStoryAlbumCoverId(storyId, resolver) == -1) {
                StoryAlbumUtils.removeStoryAlbum(storyId, resolver, this);
            }
        }
    }

    /**
     * Suggests, for today, a story taken on today's date in an earlier year.
     */
    public static void suggestPreviousYearStoryAlbums(Context context) {
        Calendar today = Calendar.getInstance();
        ContentResolver resolver = context.getContentResolver();
        // At most one story is suggested per call: the first match in the shown list.
        for (String storyId : StoryAlbumUtils.queryShownStoryAlbumIds(resolver)) {
            StoryAlbumInfo info = StoryAlbumUtils.queryStoryAlbumInfo(storyId, resolver).orElse(null);
            // A date that cannot be parsed becomes 0.
            if (info != null && isOnThisDayBefore(Utils.parseLongSafely(info.getStoryAlbumMinDateTaken(), 0),
                    Utils.parseLongSafely(info.getStoryAlbumMaxDateTaken(), 0), today)) {
                suggest(storyId, ClusterType.TYPE_PREVIOUS_YEAR,
                        context.getString(R.string.story_suggestion_previous_year), today);
                return;
            }
        }
    }

    /**
     * Whether one of the story's days falls on today's month and day of an earlier year.
     */
    static boolean isOnThisDayBefore(long minTaken, long maxTaken, Calendar today) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(minTaken);
        // Walks day by day from the first taken time, up to one day past the last, as long as the
        // year is earlier than today's. For example, a story from 10 to 12 March 2023, checked on
        // 11 March 2024, matches on the 11th.
        while (day.getTimeInMillis() <= maxTaken + ONE_DAY && day.get(Calendar.YEAR) < today.get(Calendar.YEAR)) {
            if (day.get(Calendar.MONTH) == today.get(Calendar.MONTH)
                    && day.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)
                    && day.getTimeInMillis() - ONE_DAY <= maxTaken) {
                return true;
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return false;
    }

    /**
     * Suggests, and announces, an earlier story taken where the newest photo of today was taken.
     */
    public static void suggestOldHauntStoryAlbums(Context context) {
        ContentResolver resolver = context.getContentResolver();
        // Local midnight today; used both for the photo query and for the test that the story
        // ended before today.
        Calendar today = startOfDay(Calendar.getInstance());
        LatlngData here = null;
        Cursor cursor = null;
        try {
            // The newest file taken today whose latitude or longitude is not zero.
            cursor = resolver.query(StoryAlbumFile.URI, new String[] {LATITUDE, LONGITUDE},
                    "showDateToken >= ? AND (latitude != 0 OR longitude != 0)",
                    new String[] {String.valueOf(today.getTimeInMillis())}, "showDateToken DESC");
            if (cursor != null && cursor.moveToNext()) {
                here = new LatlngData(cursor.getDouble(0), cursor.getDouble(1));
            }
        } catch (SecurityException e) {
            GalleryLog.noPermissionForMediaProviderLog(TAG);
        } finally {
            Utils.closeSilently(cursor);
        }
        // With no located photo from today, nothing is suggested.
        if (here == null) {
            return;
        }
        for (String storyId : StoryAlbumUtils.queryShownStoryAlbumIds(resolver)) {
            LatlngData place = queryStoryPlace(storyId, resolver);
            StoryAlbumInfo info = StoryAlbumUtils.queryStoryAlbumInfo(storyId, resolver).orElse(null);
            // A story qualifies only if its place is stored, it ended before today, and its place
            // is within 2 km of here.
            if (place != null && info != null
                    && Utils.parseLongSafely(info.getStoryAlbumMaxDateTaken(), 0) < today.getTimeInMillis()
                    && LocationUtils.calculateDistance(toLatLng(here), toLatLng(place)) <= OLD_HAUNT_RADIUS_METERS) {
                // Only the first qualifying story is suggested and announced.
                suggest(storyId, ClusterType.TYPE_OLD_HAUNT, context.getString(R.string.story_suggestion_old_haunt),
                        Calendar.getInstance());
                NewAlbumNotificationHandler.getInstance(context).sendStoryAlbumNotification(storyId,
                        info.getStoryAlbumName(), OLD_HAUNT_NOTIFICATION_ID);
                return;
            }
        }
    }

    private static LatlngData queryStoryPlace(String storyId, ContentResolver resolver) {
        Cursor cursor = null;
        try {
            cursor = resolver.query(IStoryAlbumFeature.URI, new String[] {ColumnName.CLUSTER_CONDITION},
                    ColumnName.STORY_ID + " = ?", new String[] {storyId}, null);
            if (cursor != null && cursor.moveToNext() && cursor.getString(0) != null
                    && !cursor.getString(0).isEmpty()) {
                // Parses the JSON written by placeCondition.
                JSONObject condition = new JSONObject(cursor.getString(0));
                if (condition.has(LATITUDE)) {
                    // A latitude without a longitude throws JSONException, which is logged and
                    // gives null.
                    return new LatlngData(condition.getDouble(LATITUDE), condition.getDouble(LONGITUDE));
                }
            }
        } catch (JSONException e) {
            GalleryLog.warning(TAG, "no place of story " + storyId);
        } finally {
            Utils.closeSilently(cursor);
        }
        return null;
    }

    private static Calendar startOfDay(Calendar day) {
        // Changes the given calendar in place and returns it.
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    private static void suggest(String storyId, ClusterType type, String name, Calendar day) {
        // The suggestion lasts that whole local day, from its start to the start plus one day
        // minus 1 ms.
        long start = startOfDay(day).getTimeInMillis();
        ContentValues values = new ContentValues();
        values.put(FeaturedStoryAlbum.ColumnName.STORY_ID, storyId);
        values.put(FeaturedStoryAlbum.ColumnName.CLUSTER_TYPE, type.name());
        values.put(FeaturedStoryAlbum.ColumnName.SUGGEST_NAME, name);
        values.put(FeaturedStoryAlbum.ColumnName.SUGGEST_START_TIME, start);
        values.put(FeaturedStoryAlbum.ColumnName.SUGGEST_END_TIME, start + ONE_DAY - 1);
        FeaturedStoryAlbum.insertOrUpdateData(values, true);
        GalleryLog.debug(TAG, "story " + storyId + " suggested as " + type);
    }

    /**
     * Announces the first story suggested now that was not announced yet, and adds it to the
     * announced ones; returns when it was announced, or 0 when there was none to announce.
     */
    public static long notifyFeaturedStoryAlbum(Context context, List<Pair<String, String>> notified) {
        // Matching uses only the first element of each pair, the story id.
        Set<String> notifiedIds = new HashSet<>();
        for (Pair<String, String> entry : notified) {
            notifiedIds.add(entry.first);
        }
        for (StoryAlbumInfo featured : StoryAlbumUtils.queryFeaturedHighLightData(context.getContentResolver(), 0)) {
            if (notifiedIds.contains(featured.getClusterCode())) {
                continue;
            }
            // When the notification is not sent, the loop moves on to the next featured story.
            if (NewAlbumNotificationHandler.getInstance(context).sendStoryAlbumNotification(
                    featured.getClusterCode(), featured.getStoryAlbumName(), NEW_STORY_NOTIFICATION_ID)) {
                long now = System.currentTimeMillis();
                // Changes the caller's list in place, storing the time as text in the second
                // element.
                notified.add(new Pair<>(featured.getClusterCode(), String.valueOf(now)));
                return now;
            }
        }
        return 0;
    }
}
