/*
 * Decides whether to push a non-silent highlight notification and records which stories were
 * notified. notifyHighlight first checks three cheap conditions on the caller's thread: the local
 * hour, whether a job is already in flight, and the time of the last notification held in memory.
 * If all pass, it hands a NotifyJob to the thread pool. The job reads the stored time and story
 * list through NOTIFY_INFO_URI into a NotifyInfo and checks the interval again on that stored
 * time. It then calls nonSilentNotify and, on a positive result, writes the new state back through
 * the same URI. The static getLastNotifyInfo and updateLastNotifyInfo read and write the same two
 * keys in the preferences file, as a one-row cursor and as ContentValues. The singleton's
 * mLastNotifyTime and mIsLastCheckFinish are written by the job thread and read by callers of
 * notifyHighlight.
 */
package com.huawei.gallery.feature.story.notification;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.util.Pair;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.android.gallery3d.util.ThreadPool;
import com.huawei.gallery.feature.story.StoryAlbumFeatureWrapper;
import com.huawei.gallery.provider.GalleryProvider;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.gallery.util.commonutils.StringHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Optional;

/**
 * Manager Notify.
 */
public class NotifyManager {
    /**
     * time column string
     */
    public static final String KEY_LAST_NOTIFY_TIME = "key_last_notify_time";
    /**
     * story string
     */
    public static final String KEY_LAST_NOTIFY_STORY_ID_LIST = "key_last_notify_story_id_list";

    /**
     * The bounds are inclusive: any HOUR_OF_DAY from 10 to 19 passes, so 19:59 is accepted and
     * 20:00 is rejected.
     */
    private static final int FROM_HOUR_IN_A_DAY = 10;

    private static final int TO_HOUR_IN_A_DAY = 19;

    /**
     * 5 days is 432,000,000 ms; both interval checks treat a gap of less than or equal to this as
     * too often.
     */
    private static final long FIVE_DAYS = 5L * 24L * 60L * 60L * 1000L;

    // entries older than this are dropped from the notified list
    private static final long ONE_YEAR = 365L * 24L * 60L * 60L * 1000L;

    /**
     * Preferences file that holds both the time key and the story list key.
     */
    private static final String NOTIFY_STORE_FILE_NAME = "highlight_notify_filename";

    /**
     * spilt world string
     */
    public static final String SPLIT_WORLD = ";";

    /**
     * Separates a story id from its time inside one entry, while SPLIT_WORLD separates entries,
     * giving strings such as "a,1000;b,2000".
     */
    private static final String ID_TIME_SPLIT_WORD = ",";

    /**
     * Path segment appended to the provider base URI; the job queries and updates this URI.
     */
    public static final String URI_LAST_HIGHLIGHT_HIGHLEVEL_NOTIFY_TIME =
            "uri_last_highlight_highlevel_notify_time";

    /**
     * CONTENT_URI string
     */
    public static final Uri NOTIFY_INFO_URI = Uri.withAppendedPath(GalleryProvider.BASE_URI,
            URI_LAST_HIGHLIGHT_HIGHLEVEL_NOTIFY_TIME);

    private static final String TAG = LogTags.getStoryTag("NotifyManager");
    /**
     * Column order matters, because NotifyInfo reads the time from index 0 and the list from index
     * 1.
     */
    private static final String[] PROJECTION = {
            KEY_LAST_NOTIFY_TIME,
            KEY_LAST_NOTIFY_STORY_ID_LIST,
    };
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile NotifyManager sInstance;
    /**
     * Starts at 0, so the first in-memory check sees a gap far above five days. It is overwritten
     * by every nonSilentNotify result, including non-positive ones.
     */
    private long mLastNotifyTime;
    /**
     * False while a submitted job has not finished; every return path in NotifyJob.run sets it
     * back to true.
     */
    private boolean mIsLastCheckFinish = true;

    private NotifyManager() {

    }

    /**
     * get instance
     *
     * @return NotifyManager
     */
    public static NotifyManager getInstance() {
        // Checked again inside the lock so two racing first callers build only one instance.
        if (sInstance == null) {
            synchronized (NotifyManager.class) {
                if (sInstance == null) {
                    sInstance = new NotifyManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 外部保存的story中已通知的highlevel story id列表
     *
     * @param context Context.
     * @return Cursor.
     */
    public static Cursor getLastNotifyInfo(Context context) {
        // Returns one row with columns in PROJECTION order; when the preferences are unset, the
        // row is 0 and "".
        MatrixCursor result = new MatrixCursor(PROJECTION);
        long lastNotifyTime = SharePreferenceUtils.getLong(context, NOTIFY_STORE_FILE_NAME,
                KEY_LAST_NOTIFY_TIME, 0L);
        String lastNotifyStoryIdList = SharePreferenceUtils.getString(context,
                NOTIFY_STORE_FILE_NAME, KEY_LAST_NOTIFY_STORY_ID_LIST, "");
        result.addRow(new Object[] { lastNotifyTime, lastNotifyStoryIdList });
        return result;
    }

    /**
     * update stored notify info
     *
     * @param context  Context.
     * @param newValues Value.
     */
    public static void updateLastNotifyInfo(Context context, ContentValues newValues) {
        if (context == null || newValues == null) {
            GalleryLog.warning(TAG, "updateLastNotifyInfo invalid values.");
            return;
        }
        // Both keys are required, so an update that carries only one of them changes nothing.
        if (!newValues.containsKey(KEY_LAST_NOTIFY_TIME) ||
                !newValues.containsKey(KEY_LAST_NOTIFY_STORY_ID_LIST)) {
            GalleryLog.warning(TAG, "updateLastNotifyInfo invalid values.");
            return;
        }

        // The time is read back as a string and parsed, so a value that won't parse is stored as
        // 0.
        SharePreferenceUtils.putLong(context, NOTIFY_STORE_FILE_NAME, KEY_LAST_NOTIFY_TIME,
                Utils.parseLongSafely(newValues.getAsString(KEY_LAST_NOTIFY_TIME), 0L));

        SharePreferenceUtils.putString(context, NOTIFY_STORE_FILE_NAME,
                KEY_LAST_NOTIFY_STORY_ID_LIST, newValues.getAsString(KEY_LAST_NOTIFY_STORY_ID_LIST));
    }

    /**
     * notify highlight
     *
     * @param context    Context.
     * @param threadPool ThreadPool.
     */
    public void notifyHighlight(Context context, ThreadPool threadPool) {
        if (context == null || threadPool == null) {
            GalleryLog.debug(TAG, "notifyHighlight context threadpoll is empty.");
            return;
        }

        // Cheap gates run before anything is submitted, so calls outside hours 10 to 19 start no
        // background work.
        if (!isRightTimeInDay()) {
            GalleryLog.debug(TAG, "notifyHighlight not in right time.");
            return;
        }

        if (isCheckTooOften()) {
            GalleryLog.debug(TAG, "notifyHighlight notify too often.");
            return;
        }
        // Set before submitting, so repeated calls while the job is pending fail isCheckTooOften
        // until the job resets the flag.
        mIsLastCheckFinish = false;
        GalleryLog.debug(TAG, "notifyHighlight.");
        // Passes the application context rather than the caller's context to the job.
        threadPool.submit(new NotifyJob(context.getApplicationContext()));
    }

    /**
     * 判断是否是可以推送的时间段
     *
     * @return true：是可以推送的时间段
     */
    private boolean isRightTimeInDay() {
        // Uses the default time zone and locale, so the hour window follows the device's local
        // time.
        Calendar currentCalendar = Calendar.getInstance();
        int hourOfDay = currentCalendar.get(Calendar.HOUR_OF_DAY);
        return hourOfDay >= FROM_HOUR_IN_A_DAY && hourOfDay <= TO_HOUR_IN_A_DAY;
    }

    /**
     * 推送是否太频繁
     *
     * @return true：太频繁
     */
    private boolean isCheckTooOften() {
        // Too often while a job is running, or when the last time is within five days either way.
        // For example, a last time 3 days ago gives 3 <= 5, which is too often; 6 days ago is
        // allowed.
        return !mIsLastCheckFinish ||
                Math.abs(System.currentTimeMillis() - mLastNotifyTime) <= FIVE_DAYS;
    }

    /**
     * Snapshot of the stored state: the last notify time and the (storyId, timeString) pairs that
     * are less than a year old.
     */
    private static class NotifyInfo {
        private List<Pair<String, String>> mLastNotifyStoryIdList;
        private long mLastNotifyTime;

        public NotifyInfo(Cursor cursor) {
            // A null cursor counts as empty state with time 0, so isTooOften returns false.
            if (cursor == null) {
                mLastNotifyTime = 0;
                mLastNotifyStoryIdList = new ArrayList<>(0);
            } else {
                cursor.moveToFirst();
                // The time is read as a string from column 0; an unparsable value becomes 0.
                mLastNotifyTime = Utils.parseLongSafely(cursor.getString(0), 0);

                List<String> tmpLastStoryIdList =
                        StringHelper.convertToStrList(cursor.getString(1), SPLIT_WORLD);
                mLastNotifyStoryIdList = new ArrayList<>(ListUtil.size(tmpLastStoryIdList));
                int size = ListUtil.size(tmpLastStoryIdList);
                for (int i = 0; i < size; i++) {
                    List<String> pair = StringHelper
                            .convertToStrList(tmpLastStoryIdList.get(i), ID_TIME_SPLIT_WORD);
                    // Entries that don't split into exactly two parts on "," are dropped.
                    if (ListUtil.size(pair) == 2) {
                        long timeMillis = Utils.parseLongSafely(pair.get(1), 0L);
                        // Keeps only entries less than a year from now. An unparsable time becomes
                        // 0, which is decades away, so that entry is dropped too.
                        if (Math.abs(System.currentTimeMillis() - timeMillis) < ONE_YEAR) {
                            // Stores the original time string, so flush writes it back unchanged.
                            mLastNotifyStoryIdList.add(new Pair<>(pair.get(0), pair.get(1)));
                        }
                    }
                }
            }

        }

        /**
         * Serialises the list as it stands when called, together with the new time, and sends it
         * as an update to NOTIFY_INFO_URI.
         */
        public void flush(Context context, long newLastTime) {
            if (context == null) {
                GalleryLog.warning(TAG, "flush invalid context.");
                return;
            }
            mLastNotifyTime = newLastTime;
            StringBuilder updateLastNotifyListBuilder = new StringBuilder();
            int size = ListUtil.size(mLastNotifyStoryIdList);
            for (int i = 0; i < size; i++) {
                updateLastNotifyListBuilder
                        .append(mLastNotifyStoryIdList.get(i).first)
                        .append(ID_TIME_SPLIT_WORD)
                        .append(mLastNotifyStoryIdList.get(i).second);

                // The separator goes only between entries: [("a","1"),("b","2")] becomes
                // "a,1;b,2", with no trailing ";".
                if (i < size - 1) {
                    updateLastNotifyListBuilder.append(SPLIT_WORLD);
                }
            }
            ContentValues newValues = new ContentValues();
            // Stored as a long; updateLastNotifyInfo reads it back through getAsString and parses
            // it.
            newValues.put(KEY_LAST_NOTIFY_TIME, mLastNotifyTime);
            newValues.put(KEY_LAST_NOTIFY_STORY_ID_LIST, updateLastNotifyListBuilder.toString());
            ContentResolver contentResolver = context.getContentResolver();
            contentResolver.update(NOTIFY_INFO_URI, newValues, null, null);
        }

        /**
         * The same five-day rule as isCheckTooOften, but applied to the time read from the
         * provider instead of the in-memory field.
         */
        public boolean isTooOften() {
            return Math.abs(mLastNotifyTime - System.currentTimeMillis()) <= FIVE_DAYS;
        }
    }

    /**
     * Non-static inner class, so it writes the enclosing singleton's mLastNotifyTime and
     * mIsLastCheckFinish.
     */
    private class NotifyJob extends BaseJob<Optional<Void>> {
        private static final String JOB_TAG = "HIGHLIGHT_NOTIFY_JOB";
        private Context mContext;

        public NotifyJob(Context context) {
            mContext = context;
        }

        /**
         * Query the stored state, check the interval, notify, and persist only on a positive time.
         * Every exit resets mIsLastCheckFinish.
         */
        @Override
        public Optional<Void> run(ThreadPool.JobContext jc) {
            if (mContext == null) {
                GalleryLog.warning(TAG, "NotifyJob invalid context info.");
                mIsLastCheckFinish = true;
                return Optional.empty();
            }
            Cursor cursor = null;
            NotifyInfo notifyInfo = null;
            try {
                ContentResolver resolver = mContext.getContentResolver();
                cursor = resolver.query(NOTIFY_INFO_URI, PROJECTION, null, null);
                // Parsing happens inside the try, so any failure while querying or parsing leaves
                // notifyInfo null and is handled below.
                notifyInfo = new NotifyInfo(cursor);
            } catch (SQLiteException e) {
                GalleryLog.error(TAG, "NotifyJob sqlite exception happens.");
            } catch (SecurityException ex) {
                GalleryLog.error(TAG, "NotifyJob SecurityException happens.");
            } catch (Exception ex) {
                GalleryLog.error(TAG, "NotifyJob exception happens.");
            } finally {
                // Closing is safe once parsing is done, because NotifyInfo copies the values out
                // of the cursor.
                Utils.closeSilently(cursor);
            }

            if (notifyInfo == null) {
                GalleryLog.warning(TAG, "NotifyJob invalid notifyInfo.");
                mIsLastCheckFinish = true;
                return Optional.empty();
            }

            // Second interval check, this time on the stored time, which can differ from the
            // in-memory mLastNotifyTime.
            if (notifyInfo.isTooOften()) {
                GalleryLog.warning(TAG, "NotifyJob too often.");
                mIsLastCheckFinish = true;
                return Optional.empty();
            }
            // The result is kept in memory even when it isn't positive.
            mLastNotifyTime = StoryAlbumFeatureWrapper.getInstanceInAppProcess(mContext)
                    .nonSilentNotify(notifyInfo.mLastNotifyStoryIdList);
            // Only a positive time is written back; otherwise the stored state stays as it was.
            if (mLastNotifyTime > 0) {
                notifyInfo.flush(mContext, mLastNotifyTime);
            }

            mIsLastCheckFinish = true;
            return Optional.empty();
        }

        @Override
        public String workContent() {
            return JOB_TAG;
        }
    }

}
