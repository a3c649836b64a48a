/*
 * Shows a simulated progress value for one video while the real face detection percentage lags,
 * then hands over to the real value. startVideoDetect picks a random target of 20 to 39, and a
 * Handler ticks a fake counter towards it. updateProcessData feeds in real progress; once that
 * reaches the target, any gap is filled and later values are forwarded directly. After face
 * detection, setFaceAestheticDone starts a second ticking phase from 80 to 98, or flushes it to 98
 * when no faces remain.
 */
package com.huawei.vision.server.classify.processor.singlevideodetect;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;

import java.security.SecureRandom;

public class SingleVideoDetectProcessControl {
    private static final String TAG = "SingleVideoDetectProcessControl";
    private static SingleVideoDetectProcessControl sInstance;
    private int mCurrentProcess;
    private int mRandomTime;
    private int mRealProcess;
    private Context mContext;
    private long mDuration;
    private String mFilePath;
    private long mFaceDelay = 200L;
    private long mAestDelay = 200L;
    private int mProcessNum;
    private int mFaceAestProcess;
    private boolean mIsProcessCatch = false;

    /**
     * Created without a Looper argument, so it uses the Looper of the thread that first calls
     * getInstance. Message 101 drives the fake face phase and 102 the aesthetics phase, and each
     * reschedules itself.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    // Ticking stops once either counter reaches the target, and the display is
                    // marked as caught up so syncProcess forwards real values from then on.
                    if (mCurrentProcess < mRandomTime
                            && mRealProcess < mRandomTime) {
                        SingleVideoDetectNotification.getInstance(mContext).updateAllTheProcess(mFilePath,
                                mCurrentProcess);
                        mCurrentProcess++;
                        mHandler.sendEmptyMessageDelayed(101, mFaceDelay);
                    } else {
                        mIsProcessCatch = true;
                    }
                    break;
                case 102:
                    // cancelProcess zeroes mProcessNum, which ends this loop; otherwise it sends
                    // 80 through 98.
                    if (mFaceAestProcess <= 98 && mProcessNum != 0) {
                        SingleVideoDetectNotification.getInstance(mContext).updateAllTheProcess(mFilePath,
                                mFaceAestProcess);
                        mFaceAestProcess++;
                        mHandler.sendEmptyMessageDelayed(102, mAestDelay);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private SingleVideoDetectProcessControl(Context context) {
        mContext = context;
    }

    public static synchronized SingleVideoDetectProcessControl getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SingleVideoDetectProcessControl(context);
        }
        return sInstance;

    }

    public void startVideoDetect(long duration, String filePath) {
        cancelProcess();
        mDuration = duration;
        mFilePath = filePath;
        // cancelProcess has just set mRandomTime to 0, so the face delay uses the default 30.
        // Example: duration 60000000 gives 60000000 / (30 * 5000) = 400 ms per tick.
        mFaceDelay = getDelayFromDuration(mDuration, false);
        mAestDelay = getDelayFromDuration(mDuration, true);
        SingleVideoDetectNotification.getInstance(mContext).start(filePath);
        SecureRandom secureRandom = new SecureRandom();
        // nextInt(20) gives 0 to 19, so the target is 20 to 39.
        mRandomTime = secureRandom.nextInt(20)
                + 20;
        GalleryLog.d(TAG, "startVideoDetect duration = "
                + duration + ",mRandomTime = " + mRandomTime);
        processFakeToRandom();
    }

    private void processFakeToRandom() {
        // Reset the parameters during each analysis
        mCurrentProcess = 0;
        mRealProcess = 0;
        mProcessNum = 0;
        mIsProcessCatch = false;

        mHandler.sendEmptyMessage(101);
    }

    public void updateProcessData(String filePath, int process) {
        GalleryLog.d(TAG, "updateProcessData process " + process);
        mRealProcess = process;
        syncProcess(filePath, mRealProcess);
    }

    private void syncProcess(String filePath, int realProcess) {
        // Real values below the target are ignored, since the fake ticks cover that range.
        if (mRealProcess < mRandomTime) {
            return;
        }
        if (mIsProcessCatch) {
            SingleVideoDetectNotification.getInstance(mContext).updateAllTheProcess(filePath, realProcess);
        } else {
            mHandler.removeMessages(101);
            for (int i = mCurrentProcess; i < mRealProcess; i++) {
                SingleVideoDetectNotification.getInstance(mContext).updateAllTheProcess(filePath, i);
            }
            mIsProcessCatch = true;
        }
    }

    public void setFaceAestheticDone(int faceNum) {
        GalleryLog.d(TAG, "setFaceAestheticDone processNum " + faceNum);
        // An empty path means no detection was started, so there is nothing to show.
        if (TextUtils.isEmpty(mFilePath)) {
            return;
        }
        mProcessNum = faceNum;
        if (mProcessNum > 0) {
            startAestProcess();
        } else {
            GalleryLog.d(TAG, "setFaceAestheticDone mFaceAestProcess " + mFaceAestProcess);
            // Only a phase already past 80 and below 98 is stopped and flushed through 98; at 90,
            // for example, this sends 90 to 98.
            if (mFaceAestProcess > 80 && mFaceAestProcess
                    < 98) {
                mHandler.removeMessages(102);
                for (int i = mFaceAestProcess; i <= 98; i++) {
                    SingleVideoDetectNotification.getInstance(mContext).updateAllTheProcess(mFilePath, i);
                }
            }
        }
    }

    private void startAestProcess() {
        GalleryLog.d(TAG, "startFaceAestProcess mRealProcess " + mRealProcess);
        // 72 is the scaled value of a complete face detection, so the aesthetics phase waits for
        // it.
        if (mRealProcess < 72)  {
            return;
        }
        mFaceAestProcess = 80;
        mHandler.sendEmptyMessage(102);
    }

    public void cancelProcess() {
        mRandomTime = 0;
        mCurrentProcess = 0;
        mRealProcess = 0;
        mProcessNum = 0;
        mFaceAestProcess = 0;
        mHandler.removeMessages(101);
        mHandler.removeMessages(102);
    }

    private long getDelayFromDuration(long duration, boolean isAesthetics) {
        if (!isAesthetics) {
            int timeNum = mRandomTime == 0 ? 30 : mRandomTime;
            return duration / (timeNum * 5000);
        }
        // Aesthetics ticks: a duration up to 60000000 gives 250 ms, up to 120000000 gives 750 ms
        // and up to 180000000 gives 1500 ms; longer, zero or negative durations use 200 ms.
        if (duration > 0L &&
                duration <= 60000000L) {
            return 5000L / 20;
        }
        if (duration > 60000000L
                && duration <= 120000000L) {
            return 15000L / 20;
        }
        if (duration > 120000000L
                && duration <= 180000000L) {
            return 30000L / 20;
        }
        return 200L;
    }
}
