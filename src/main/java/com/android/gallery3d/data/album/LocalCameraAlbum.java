/*
 * Narrows the camera bucket album to items taken at or after mStartTakenTime when that time is
 * positive, adding the condition and its argument together. Changing the start time bumps the data
 * version and invalidates the count, so the next reads query again.
 */
package com.android.gallery3d.data.album;

import com.android.gallery3d.R;
import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.MediaSetUtils;

/**
 * The photos and videos of the camera folder ("/local/camera"). Opened from a camera session
 * ("/local/security/camera/album/<session id>") with a start time, it holds only what was taken
 * since then.
 */
public class LocalCameraAlbum extends LocalBucketAlbum {
    private static final String TAKEN_SINCE_CLAUSE = " AND datetaken >= ?";

    public LocalCameraAlbum(Path path, GalleryApp application) {
        super(path, application, MediaSetUtils.getCameraBucketId(),
                application.getResources().getString(R.string.camera));
    }

    @Override
    protected String getWhereClause() {
        String where = super.getWhereClause();
        return mStartTakenTime > 0 ? where + TAKEN_SINCE_CLAUSE : where;
    }

    @Override
    protected String[] getWhereArgs() {
        // The parent clause is used so that its extra "?" is not counted; the time goes last,
        // matching TAKEN_SINCE_CLAUSE at the end. For example, ["7"] with a start time of 5000
        // becomes ["7", "5000"].
        String[] args = getBucketArgs(super.getWhereClause());
        // A zero or negative time means no limit.
        if (mStartTakenTime <= 0) {
            return args;
        }
        String[] result = new String[args.length + 1];
        System.arraycopy(args, 0, result, 0, args.length);
        result[args.length] = String.valueOf(mStartTakenTime);
        return result;
    }

    @Override
    public synchronized void setStartTakenTime(long startTakenTime) {
        // Setting the same time keeps the version and the cached count.
        if (startTakenTime != mStartTakenTime) {
            super.setStartTakenTime(startTakenTime);
            mDataVersion = nextVersionNumber();
            invalidCachedCount();
        }
    }
}
