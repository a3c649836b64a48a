/*
 * Tracks face sync progress in a lazily built singleton through status codes 0 to 4, plus -1 for
 * an interrupted first sync. setFaceSyncStatus stores the code and runs side effects only for 0, 2
 * and 4. The "first face sync done" flag is kept in shared preferences and survives restarts,
 * while the status, the one-shot tag flag and the done time are lost with the process. The query
 * methods compare the status against ranges of these codes.
 */
package com.huawei.gallery.photoshare.classify;

import android.content.ContentValues;

import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.gallery.classify.GalleryFace;
import com.huawei.gallery.media.GalleryDatabaseUtils;

public class GalleryFaceState {
    public static final int STATUS_BEFORE_MERGE_TAG_SYNC = 0;
    public static final int STATUS_MERGE_TAG_SYNC_BEGIN = 1;
    public static final int STATUS_MERGE_TAG_SYNC_DONE = 2;
    public static final int STATUS_MERGE_FACE_SYNC_BEGIN = 3;
    public static final int STATUS_MERGE_FACE_SYNC_DONE = 4;
    public static final int STATUS_MERGE_FACE_SYNC_INTERRUPT = -1;
    private static final String PREFERENCE_KEY_FIRST_FACE_SYNC_STATUS = "isFirstFaceSyncDone";
    /**
     * volatile is needed for the double-checked locking in getInstance, so other threads never see
     * a partly built instance.
     */
    private static volatile GalleryFaceState sState;
    private int mFaceSyncStatus = STATUS_BEFORE_MERGE_TAG_SYNC;
    /**
     * Moves 0 to 2 when the tag sync is done, to 3 when isFirstTagSyncDone reads it, then back to
     * 0 when isFirstTagSyncDoneCall reads it, so these calls must come in that order.
     */
    private int mFirstTagSyncFlag = 0;
    /**
     * Stays 0 until the first face sync completes; isDisplayCloudPhotosSyncing uses it for a 2000
     * ms window.
     */
    private long mFirstFaceSyncDoneTime = 0;

    private GalleryFaceState() {
        // If the flag is unset but face rows with file_type other than 1 exist, the first sync did
        // not finish, so the status starts at -1.
        if (!isFirstFaceSyncDone()) {
            int faceCountClear = GalleryDatabaseUtils.queryCount(GalleryFace.URI,
                    "file_type != 1", null);
            if (faceCountClear > 0) {
                mFaceSyncStatus = STATUS_MERGE_FACE_SYNC_INTERRUPT;
            }
        }
    }

    public static GalleryFaceState getInstance() {
        if (sState == null) {
            synchronized (GalleryFaceState.class) {
                if (sState == null) {
                    sState = new GalleryFaceState();
                }
            }
        }
        return sState;
    }

    /**
     * Any int is accepted; only 0, 2 and 4 trigger work in onChange.
     */
    public void setFaceSyncStatus(int state) {
        mFaceSyncStatus = state;
        onChange(state);
    }

    private void onChange(int notifyFlag) {
        switch (notifyFlag) {
            case STATUS_BEFORE_MERGE_TAG_SYNC:
                callBeforeTagBegin();
                break;
            case STATUS_MERGE_TAG_SYNC_DONE:
                callTagSyncDone();
                break;
            case STATUS_MERGE_FACE_SYNC_DONE:
                callFaceSyncDone();
                break;
            default:
                break;
        }
    }

    private void callBeforeTagBegin() {
        // Clearing the flag makes the next face sync count as a first sync again.
        setFirstFaceSyncDoneStatus(false);
        resetFaceIsCoverToLocal();
    }

    private void callTagSyncDone() {
        if (!isFirstFaceSyncDone()) {
            // marks the first tag sync as done, consumed by isFirstTagSyncDone()
            mFirstTagSyncFlag = 2;
        }
    }

    private void callFaceSyncDone() {
        // Because of this guard, the done time is recorded once per cleared flag, and later syncs
        // leave it unchanged.
        if (!isFirstFaceSyncDone()) {
            setFirstFaceSyncDoneStatus(true);
            updateFirstFaceDoneTime();
        }
    }

    private void updateFirstFaceDoneTime() {
        mFirstFaceSyncDoneTime = System.currentTimeMillis();
    }

    public static boolean isFirstFaceSyncDone() {
        return SharePreferenceUtils.getBoolean(null, PREFERENCE_KEY_FIRST_FACE_SYNC_STATUS, false);
    }

    public static void setFirstFaceSyncDoneStatus(boolean flag) {
        SharePreferenceUtils.putBoolean(null, PREFERENCE_KEY_FIRST_FACE_SYNC_STATUS, flag);
    }

    public int getFaceSyncStatus() {
        return mFaceSyncStatus;
    }

    public boolean isTableTagAndFaceSyncing() {
        // True for 1, 2 and 3; false for -1, 0 and 4.
        return ((mFaceSyncStatus > STATUS_BEFORE_MERGE_TAG_SYNC) &&
                (mFaceSyncStatus < STATUS_MERGE_FACE_SYNC_DONE));
    }

    public boolean isOnlyMergeFaceSyncing() {
        // Only status 3 satisfies both bounds.
        return ((mFaceSyncStatus > STATUS_MERGE_TAG_SYNC_DONE) &&
                (mFaceSyncStatus < STATUS_MERGE_FACE_SYNC_DONE));
    }

    public boolean isDisplayCloudPhotosSyncing() {
        // For example, status 2 with the flag unset gives true; once done at time t, the result is
        // true until t+2000; with the time still 0, the difference is the full epoch milliseconds,
        // so the result is false.
        if ((mFaceSyncStatus >= STATUS_MERGE_TAG_SYNC_DONE) && !isFirstFaceSyncDone()) {
            return true;
        } else if ((System.currentTimeMillis() - mFirstFaceSyncDoneTime) < 2000) { // still syncing for 2s after the first face sync finished
            return true;
        } else {
            return false;
        }
    }

    public boolean isFirstCloudPeoplePhotoSyncing(int faceSyncStatus) {
        if (isFirstFaceSyncDone()) {
            return false;
        } else {
            return (faceSyncStatus >= STATUS_MERGE_TAG_SYNC_DONE) &&
                    (faceSyncStatus < STATUS_MERGE_FACE_SYNC_DONE);
        }
    }

    public boolean isOriginalCloudPeoplePhotoSync(int faceSyncStatus) {
        if (isFirstFaceSyncDone()) {
            return true;
        } else {
            // Statuses -1, 0 and 1 count as the original sync.
            return (faceSyncStatus < STATUS_MERGE_TAG_SYNC_DONE);
        }
    }

    public boolean isFirstTagSyncDone() {
        // Returns true only once per tag sync, because the first read advances the flag to 3.
        if (mFirstTagSyncFlag == 2) {
            mFirstTagSyncFlag = 3;
            return true;
        } else {
            return false;
        }
    }

    public boolean isFirstTagSyncDoneCall() {
        if (mFirstTagSyncFlag == 3) {
            mFirstTagSyncFlag = 0;
            return true;
        } else {
            return false;
        }
    }

    private void resetFaceIsCoverToLocal() {
        ContentValues values = new ContentValues();
        // Each face row with is_cover 1 is changed to 2.
        values.put("is_cover", 2);
        GalleryDatabaseUtils.update(GalleryFace.URI, values,
                "is_cover = 1", null);
    }
}
