/*
 * Reports detection progress for one video to a remote IProcessListener and sets up the
 * notification channels. Callers set the listener with updateShowListener, then call start,
 * progress updates, the sink-face steps and finally finish or error. Finish and error clear the
 * listener, so sink-face calls made after them do nothing. The sink-face methods spread a face
 * count over the 73 to 80 range so the bar keeps moving. Finish and error also cancel the shared
 * SingleVideoDetectProcessControl when the named file is the one started last.
 */
package com.huawei.vision.server.classify.processor.singlevideodetect;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.fyusion.sdk.R;
import com.huawei.vision.server.IProcessListener;

import java.util.List;

public class SingleVideoDetectNotification {
    private static final String TAG = LogTags.getAppTag("SingleVideoDetectNotification");
    private Context mContext;
    private NotificationManager mNotificationManager;
    /**
     * Created once, with the first context passed in; later contexts are ignored.
     */
    private static SingleVideoDetectNotification sInstance;
    /**
     * Null for background detection; the sink-face methods check it, while start, progress, finish
     * and error rely on their catch blocks if it is null.
     */
    private IProcessListener mShowListener;
    /**
     * Face count, step size and next progress value are shared between setSinkFaceProgressSize,
     * sinkFaceProgress and finishSinkFaceProgress.
     */
    private int mSinkFaceSize;
    private int mCoverCountPerIndex;
    private int mCurrentProgress;
    private String mCurrentFilePath;

    private SingleVideoDetectNotification(Context context) {
        mContext = context;
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the channel under its old id before the current ones are created.
        deleteOldChannelById("video analyze channel id");
        // Low importance with sound and vibration turned off, so progress updates are silent.
        NotificationChannel channel = new NotificationChannel("ai-story-channel",
                mContext.getString(R.string.photomore_video_title), NotificationManager.IMPORTANCE_LOW);
        channel.setSound(null, null);
        channel.enableVibration(false);
        channel.setDescription("analyze video foreground");
        mNotificationManager.createNotificationChannel(channel);
        // The second channel uses minimum importance and default settings.
        NotificationChannel importChannel = new NotificationChannel("ai-video-channel",
                mContext.getString(R.string.ai_video_notification_title), NotificationManager.IMPORTANCE_MIN);
        mNotificationManager.createNotificationChannel(importChannel);
    }

    public static synchronized SingleVideoDetectNotification getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SingleVideoDetectNotification(context);
        }
        return sInstance;
    }

    public SingleVideoDetectNotification updateShowListener(IProcessListener listener) {
        mShowListener = listener;
        return this;
    }

    public SingleVideoDetectNotification start(String filePath) {
        try {
            mShowListener.onStart(filePath);
            // Recorded only after onStart succeeds, so a failed start keeps the previous path, and
            // finish or error for this file will not cancel the progress control.
            mCurrentFilePath = filePath;
        } catch (RemoteException e) {
            GalleryLog.d(TAG, "SingleVideoDetectNotification remote exception:" + e.toString());
        } catch (Exception e) {
            GalleryLog.d(TAG, "Listener onstart exception:");
        }
        return this;
    }

    public SingleVideoDetectNotification progress(String filePath, int progress) {
        try {
            GalleryLog.d(TAG, "progress:" + progress);
            mShowListener.onProgress(filePath, progress);
        } catch (RemoteException e) {
            GalleryLog.d(TAG, "SingleVideoDetectNotification remote exception:" + e.toString());
        } catch (Exception e) {
            GalleryLog.d(TAG, "onDetectedInfo remoteException:");
        }
        return this;
    }

    public SingleVideoDetectNotification setSinkFaceProgressSize(int size) {
        if (mShowListener == null) {
            GalleryLog.d(TAG, "setSinkFaceProgressSize not needed, backGround video detect");
            return this;
        }
        mSinkFaceSize = size;
        // Sink-face progress starts at 73, just after the 72 reached by face detection.
        mCurrentProgress = 73;
        if (mSinkFaceSize <= 0) {
            mCoverCountPerIndex = 1;
            return this;
        }
        // Sizes above 7 advance one step every mCoverCountPerIndex indexes, and sizes 1 to 7
        // advance that many steps per index. Example: 20 faces give 20 / 7 + 1 = 3, so indexes 0,
        // 3, ..., 18 send 73 to 79; 3 faces give 7 / 3 = 2 steps each, sending 73 to 78.
        if (mSinkFaceSize > 7) {
            mCoverCountPerIndex = mSinkFaceSize / 7
                    + 1;
        } else {
            mCoverCountPerIndex = 7 / mSinkFaceSize;
        }
        GalleryLog.d(TAG, "faceSize:" + mSinkFaceSize + " mcurrentPro:" + mCurrentProgress
                + " mCoverIndex:" + mCoverCountPerIndex);
        return this;
    }

    public SingleVideoDetectNotification sinkFaceProgress(String filePath, int index) {
        if (mShowListener == null) {
            GalleryLog.d(TAG, "sinkFaceProgress not needed, coz this is from backGround video detect");
            return this;
        }
        if (mSinkFaceSize > 7) {
            if (index % mCoverCountPerIndex == 0) {
                // The postfix increment sends the current value and then moves on.
                updateAllTheProcess(filePath, mCurrentProgress++);
            }
            GalleryLog.d(TAG, "sinkFaceProgress index:" + index + " currentProcess:" + mCurrentProgress);
        } else {
            for (int i = 0; i < mCoverCountPerIndex; i++) {
                updateAllTheProcess(filePath, mCurrentProgress++);
            }
            GalleryLog.d(TAG, "index:" + index + " currentProgress:" + mCurrentProgress);
        }
        return this;
    }

    public SingleVideoDetectNotification finishSinkFaceProgress(String filePath) {
        GalleryLog.d(TAG, "finishSinkFaceProgress index:" + mCurrentProgress);
        if (mShowListener == null) {
            GalleryLog.d(TAG, "finishSinkFaceProgress not needed, it's backEnd video detect");
            return this;
        }
        // Example: after the 20-face case above, mCurrentProgress is 80, so only 80 is sent; after
        // the 3-face case, 79 and 80 are sent.
        int progress = mCurrentProgress;
        // Sends each remaining value up to and including 80. Nothing is sent once progress has
        // passed 80.
        while (progress <= 80) {
            updateAllTheProcess(filePath, progress++);
        }
        return this;
    }

    public SingleVideoDetectNotification finish(String fileName, int end) {
        // An empty name does nothing and leaves the listener in place.
        if (!fileName.isEmpty()) {
            try {
                mShowListener.onFinish(fileName, end);
                // Cleared so later sink-face calls are skipped until a new listener is set.
                mShowListener = null;
                // Only the file that start recorded last stops the shared progress control;
                // finishing another file leaves it running.
                if (mCurrentFilePath != null && mCurrentFilePath.equals(fileName)) {
                    SingleVideoDetectProcessControl.getInstance(mContext).cancelProcess();
                }
            } catch (RemoteException e) {
                GalleryLog.d(TAG, "SingleVideoDetectNotification remote exception:" + e.toString());
            } catch (Exception e) {
                GalleryLog.d(TAG, "SingleVideoDetectNotification onFinish exception:");
            }
        }
        return this;
    }

    public SingleVideoDetectNotification error(String fileName) {
        if (!fileName.isEmpty()) {
            try {
                mShowListener.onError(fileName);
                mShowListener = null;
                if (mCurrentFilePath != null && mCurrentFilePath.equals(fileName)) {
                    SingleVideoDetectProcessControl.getInstance(mContext).cancelProcess();
                }
            } catch (RemoteException e) {
                GalleryLog.d(TAG, "SingleVideoDetectNotification remote exception:" + e.toString());
            } catch (Exception e) {
                GalleryLog.d(TAG, "SingleVideoDetectNotification error exception:");
            }
        }
        return this;
    }

    /**
     * Wraps progress in a further catch, so callers such as the control's handler are shielded
     * from exceptions thrown while sending.
     */
    public SingleVideoDetectNotification updateAllTheProcess(String filePath, int process) {
        try {
            progress(filePath, process);
        } catch (SecurityException se) {
            GalleryLog.d(TAG, "Security Exception:");
        } catch (Exception e) {
            GalleryLog.d(TAG, "update exception:");
        }
        return this;
    }

    private void deleteOldChannelById(String id) {
        // Deletes only the first channel whose id matches, then stops scanning.
        List<NotificationChannel> chanels = mNotificationManager.getNotificationChannels();
        if (chanels == null) {
            GalleryLog.d(TAG, "there is no channels.");
            return;
        }
        int size = chanels.size();
        for (int i = 0; i < size; i++) {
            if (TextUtils.equals(chanels.get(i).getId(), id)) {
                GalleryLog.d(TAG, "delete old channel with id: " + id);
                mNotificationManager.deleteNotificationChannel(id);
                return;
            }
        }
    }

    public static boolean isAnalyzeFinished(Intent intent) {
        boolean result = false;
        if (intent == null) {
            GalleryLog.d(TAG, "invalid intent:");
            return false;
        }
        // A missing extra reads as -1, so only an explicit 1 counts as finished.
        int videoDetectState = intent.getIntExtra("video-analyze-state", -1);
        if (videoDetectState == 1) {
            result = true;
        }
        return result;
    }
}
