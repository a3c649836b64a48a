/*
 * Scores gallery images in the background and derives a score threshold, driven as a chain of
 * handler messages on the AsyncService thread. A start intent goes through MSG_START_SERVICE and
 * MSG_CLEAR_PICTURE_SCORE, which clears every picture_score when the stored rating version differs
 * from VERSION. MSG_FIND_NOT_RATING_IMAGE and MSG_RATING_IMAGE then alternate in batches of
 * BATCH_SIZE until no unscored image is found. MSG_UPDATE_THRESHOLD stores the score at the 80%
 * position, and MSG_STOP_SERVICE ends the run. Before each message, battery level and, outside
 * demo-vendor or country builds, screen-off state are checked, and the service stops when the
 * check fails.
 */
package com.huawei.gallery.media;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;

import com.android.gallery3d.app.GalleryAppImpl;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.phonestatus.PhoneState;
import com.huawei.gallery.service.AsyncService;
import com.huawei.gallery.util.BurstUtils;
import com.huawei.gallery.util.logutils.MyPrinter;
import com.huawei.util.SystemPropertiesManager;

import java.util.ArrayList;
import java.util.Locale;

public class ImageComprehensiveRatingService extends AsyncService {
    public static final String ACTION_START_RATING = "com.huawei.gallery.action.START_RATING_IMAGE";

    private static final String TAG = LogTags.getAppTag("ImageComprehensiveRatingService");

    private static final int MSG_START_SERVICE = 1;
    private static final int MSG_FIND_NOT_RATING_IMAGE = 2;
    private static final int MSG_RATING_IMAGE = 3;
    private static final int MSG_UPDATE_THRESHOLD = 4;
    private static final int MSG_STOP_SERVICE = 5;
    private static final int MSG_CLEAR_PICTURE_SCORE = 6;

    /**
     * Rating version saved under "picture-rating-version"; changing it makes resetPictureScore
     * clear all stored picture_score values on the next run.
     */
    private static final int VERSION = 1;
    private static final int BATCH_SIZE = 300;
    /**
     * Fraction of matching images, in ascending score order, that lie before the threshold
     * position: the threshold is read at offset ceil(total * 0.8).
     */
    private static final float NON_OPTIMIZATION_RATIO = 0.8f;

    private static final String ORDERBY = "picture_score ASC";
    /**
     * Images whose hash has a non-zero aesthetic_score in image_collection but whose picture_score
     * is still '0'; rows leave this set once their picture_score becomes non-zero.
     */
    private static final String WHERE_CLAUSE = "hash" +
            " IN ( SELECT hash FROM image_collection WHERE aesthetic_score != '0')" +
            " AND " + "picture_score" + " = '0' ";

    /**
     * Always the first BATCH_SIZE matches, with offset 0; paging relies on rated rows dropping out
     * of WHERE_CLAUSE, not on an advancing offset.
     */
    private static final Uri GALLERY_MEDIA_URI_BY_BATCH = GalleryMedia.URI.buildUpon().appendQueryParameter("limit",
            "0," + BATCH_SIZE).build();

    /**
     * is_hw_favorite must stay last, because findNotRatingImage reads it at length - 1 and the
     * other columns by the fixed indexes 0 to 2.
     */
    private static final String[] COMPREHENSIVE_RATING_PARAMS_PROJECTIONS = new String[]{
            "hash",
            "_data",
            "special_file_type",
            "is_hw_favorite"};

    private static ImageComprehensiveRatingService sInstance;

    private static final MyPrinter LOG = new MyPrinter(TAG);
    private GalleryAppImpl mApplication;

    private int mCurrentVersion;
    /**
     * Current batch of unrated images, cleared and refilled by each findNotRatingImage call and
     * walked by beginRatingImage.
     */
    private ArrayList<ComprehensiveScore> mWaitToRatingList = new ArrayList<>();
    /**
     * Set when a start request is accepted and cleared only by
     * stopImageComprehensiveRatingService, so start requests that arrive in between are ignored.
     */
    private boolean mIsHasJobTodo = false;
    /**
     * Built on first use by updateThreshold and reused both for counting and for the threshold
     * query.
     */
    private String mQueryTimeBucketPageClause = "";
    /**
     * Set after a non-empty batch is rated; updateThreshold does nothing unless it is set, and
     * clears it once the threshold query has run.
     */
    private boolean mIsHasNewRatingImage = false;

    @Override
    public void onCreate() {
        super.onCreate();
        mApplication = (GalleryAppImpl) getApplication();
    }

    /**
     * Selects images with showDateToken > '0' whose recycleFlag is null or outside the listed
     * values, combined with BurstUtils' burst filter built on the same recycle condition.
     */
    private String initWhereClause() {
        String recycleWhere = "(recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)";
        return "showDateToken > '0' AND " + recycleWhere + " AND "
                + BurstUtils.getExcludeBurstNotCoverInSet(recycleWhere);
    }

    /**
     * Does nothing unless story or month view is supported, or when the context is null; otherwise
     * the start intent goes to the singleton's startAsyncService.
     */
    public static void startComprehensiveRatingService(Context context) {
        SystemPropertiesManager system = SystemPropertiesManager.getInstance();
        if (!system.isStoryEnable() && !system.isSupportMonthView()) {
            return;
        }
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(ACTION_START_RATING);
        intent.setClass(context, ImageComprehensiveRatingService.class);
        getInstance().startAsyncService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            LOG.d("null intent, return sticky");
            return Service.START_NOT_STICKY;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            LOG.d("empty action, return sticky");
            return Service.START_NOT_STICKY;
        }

        if (ACTION_START_RATING.equals(action)) {
            return processRatingAction(intent);
        } else {
            return Service.START_NOT_STICKY;
        }
    }

    /**
     * Only the first request while no job is pending starts the message chain and asks for
     * redelivery; later requests return START_NOT_STICKY until the chain stops.
     */
    private int processRatingAction(Intent intent) {
        if (mIsHasJobTodo) {
            LOG.d("Has job todo.");
            return Service.START_NOT_STICKY;
        } else {
            mIsHasJobTodo = true;
            sendHandlerMessage(MSG_START_SERVICE, 0, intent);
            return Service.START_REDELIVER_INTENT;
        }
    }

    @Override
    protected void decorateMsg(Message msg, Intent intent, int what) {
        msg.what = what;
        msg.obj = intent;
    }

    /**
     * needWait is passed on to PhoneState; a good battery level is always required, and screen-off
     * is also required only when isDemoVendorOrCountryVersion is false.
     */
    private boolean getRunningPermission(boolean needWait) {
        if (SystemPropertiesManager.getInstance().isDemoVendorOrCountryVersion()) {
            return PhoneState.isBatteryLevelOk(this, needWait);
        } else {
            return PhoneState.isBatteryLevelOk(this, needWait) && PhoneState.isScreenOff(this, needWait);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Runs before every step of the chain, so a change in phone state stops the run between
        // batches.
        if (!getRunningPermission(true)) {
            stopImageComprehensiveRatingService(this);
            return true;
        }

        switch (msg.what) {
            case MSG_START_SERVICE:
                // A new run always goes through the version check before it searches for unrated
                // images.
                sendHandlerMessage(MSG_CLEAR_PICTURE_SCORE, 0L, null);
                break;
            case MSG_FIND_NOT_RATING_IMAGE:
                findNotRatingImage();
                break;
            case MSG_RATING_IMAGE:
                beginRatingImage();
                break;
            case MSG_UPDATE_THRESHOLD:
                LOG.d("start update threshold.");
                updateThreshold();
                LOG.d("end update threshold.");
                sendHandlerMessage(MSG_STOP_SERVICE, 0, null);
                break;
            case MSG_STOP_SERVICE:
                stopImageComprehensiveRatingService(this);
                break;
            case MSG_CLEAR_PICTURE_SCORE:
                resetPictureScore();
                break;
            default:
                LOG.d("handle message error code: " + msg.what);
                break;
        }
        return false;
    }

    /**
     * Reads the stored version with default 0, so the first run always resets every non-zero
     * picture_score to 0, then saves VERSION so later runs skip the reset.
     */
    private void resetPictureScore() {
        mCurrentVersion = ComprehensiveRatingHelper.getPictureRatingPreferred(this,
                "picture-rating-version", 0);
        if (mCurrentVersion != VERSION) {
            long startTime = System.currentTimeMillis();
            ContentValues values = new ContentValues();
            values.put("picture_score", 0);
            GalleryDatabaseUtils.update(getContentResolver(), GalleryMedia.URI, values,
                    "picture_score" + " != '0' ", null);
            ComprehensiveRatingHelper.saveToPreference("picture-rating-version",
                    VERSION, this);
            LOG.d(String.format(Locale.ROOT,
                    "start reset image picture, version from %d to %d, cost time: %d", mCurrentVersion, VERSION,
                    (System.currentTimeMillis() - startTime)));
        }
        sendHandlerMessage(MSG_FIND_NOT_RATING_IMAGE, 0, null);
    }

    /**
     * Refills the batch with up to BATCH_SIZE unrated images; query errors are only logged and can
     * leave the list empty or partly filled. A non-empty list leads to rating, and an empty one to
     * the threshold update, which ends the loop.
     */
    private void findNotRatingImage() {
        LOG.d("start find not rating image.");
        mWaitToRatingList.clear();
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(GALLERY_MEDIA_URI_BY_BATCH,
                    COMPREHENSIVE_RATING_PARAMS_PROJECTIONS, WHERE_CLAUSE, null, null);
            if (cursor == null) {
                LOG.d("query not rating image failed.");
                return;
            }
            while (cursor.moveToNext()) {
                boolean isFavorite = (cursor.getInt(COMPREHENSIVE_RATING_PARAMS_PROJECTIONS.length - 1) == 1);
                mWaitToRatingList.add(new ComprehensiveScore(cursor.getString(0), cursor.getString(1),
                        cursor.getInt(2), isFavorite, this));
            }
        } catch (SQLException e) {
            LOG.d("query not rating image failed, SQLException");
        } catch (Exception e) {
            LOG.d("query not rating image failed, Exception");
        } finally {
            Utils.closeSilently(cursor);
        }
        LOG.d("waiting for rating count: " + mWaitToRatingList.size());
        if (mWaitToRatingList.size() > 0) {
            sendHandlerMessage(MSG_RATING_IMAGE, 0, null);
        } else {
            sendHandlerMessage(MSG_UPDATE_THRESHOLD, 0, null);
        }
    }

    /**
     * Each ComprehensiveScore in a shallow copy of the batch writes its own row through the
     * content resolver; the next find is queued afterwards, so find and rate alternate until the
     * query returns nothing.
     */
    private void beginRatingImage() {
        LOG.d("start rating image.");
        ArrayList<ComprehensiveScore> tmpList = (ArrayList<ComprehensiveScore>) mWaitToRatingList
                .clone();
        int listSize = tmpList.size();
        if (listSize != 0) {
            for (int i = 0; i < listSize; i++) {
                ComprehensiveScore comprehensiveScore = tmpList.get(i);
                comprehensiveScore.updateComprehensiveScoreInGalleryMediaDataBase(getContentResolver());
            }
            mIsHasNewRatingImage = true;
        }
        sendHandlerMessage(MSG_FIND_NOT_RATING_IMAGE, 0, null);
        LOG.d("end rating image.");
    }

    /**
     * Skips the work unless new images were rated since the last run. It counts the matching
     * images, then reads the single picture_score at offset ceil(total * 0.8) in ascending order:
     * for 1000 images the offset is 800, which is the 801st lowest score. With one image the
     * offset is ceil(0.8) = 1, the limit "1,1" returns no row, and -1 is stored.
     */
    private void updateThreshold() {
        if (!mIsHasNewRatingImage) {
            return;
        }
        if (TextUtils.isEmpty(mQueryTimeBucketPageClause)) {
            mQueryTimeBucketPageClause = initWhereClause();
        }

        int totalCount = getTotalCount();
        if (totalCount <= 0) {
            return;
        }
        int offset = (int) Math.ceil(totalCount * NON_OPTIMIZATION_RATIO);
        Cursor cursor = null;
        int thresholdValue = -1;
        try {
            cursor = getContentResolver().query(
                    GalleryMedia.URI.buildUpon().appendQueryParameter("limit", offset + ","
                            + 1).build(),
                    new String[]{"picture_score"},
                    mQueryTimeBucketPageClause, null, ORDERBY);
            if (cursor == null) {
                return;
            }
            // Stays 0 when the limited query returns no row, which the rule below turns into -1.
            int tempForFix = 0;
            while (cursor.moveToNext()) {
                tempForFix = cursor.getInt(0);
            }
            // The threshold must be greater than 1, otherwise -1 is stored.
            thresholdValue = (tempForFix > 1) ? tempForFix : -1;
            ComprehensiveRatingHelper.saveToPreference("key-threshold-score",
                    thresholdValue, this);
        } catch (SQLException e) {
            LOG.d("query threshold value, SQLException");
        } catch (Exception e) {
            LOG.d("query threshold value, Exception");
        } finally {
            Utils.closeSilently(cursor);
        }
        // Also reached after a caught query error, so the threshold is not recomputed until more
        // images are rated.
        mIsHasNewRatingImage = false;
        LOG.d("end update threshold.");
    }

    private int getTotalCount() {
        return GalleryDatabaseUtils.queryCount(getContentResolver(),
                GalleryMedia.URI, mQueryTimeBucketPageClause, null);
    }

    /**
     * Stops the singleton's async service and clears mIsHasJobTodo so the next start request is
     * accepted; a null context makes it do nothing.
     */
    public void stopImageComprehensiveRatingService(Context context) {
        if (context == null) {
            return;
        }
        getInstance().stopAsyncService();
        mIsHasJobTodo = false;
    }

    /**
     * synchronized so that concurrent callers share one lazily created instance.
     */
    public static synchronized AsyncService getInstance() {
        if (sInstance == null) {
            sInstance = new ImageComprehensiveRatingService();
        }
        return sInstance;
    }

    @Override
    protected String getServiceTag() {
        return "Image comprehensive rating thread";
    }
}
