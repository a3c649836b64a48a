/*
 * Singleton that governs media uploads under battery limits. isDoing derives the running state
 * from the number of media waiting to upload, and ends the operation when that number is zero or
 * less. When the phone is not charging, exec stops uploads at low battery and pauses them at
 * moderate battery. beginOperation starts a background thread that reruns the base power check
 * every 600000 ms (10 minutes) and reschedules itself. endOperation cancels that timer and quits
 * the thread, so the cycle runs only between a begin and an end.
 */
package com.huawei.gallery.powerthermalkit;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.media.GalleryMediaUtils;
import com.huawei.gallery.phonestatus.PhoneState;
import com.huawei.gallery.photoshare.cloudsdk.CloudSyncState;
import com.huawei.gallery.util.logutils.MyPrinter;

public class UploadPowerControl extends AbstractControl {
    private static final String TAG = "UploadPowerControl";

    static final MyPrinter LOG = new MyPrinter(
            LogTags.getPowerKitTag(UploadPowerControl.class.getSimpleName()));

    private static final UploadPowerControl OUR_INSTANCE = new UploadPowerControl();

    private HandlerThread mThread = null;
    Handler mUploadDelayHandler = null;

    private static final int MSG_UPLOAD_WAIT_DONE = 1001;

    private static final long UPLOAD_WAIT_TIME = 600000;
    private static final String UPLOAD_WAIT_THREAD_NAME = "upload_wait_thread";

    private UploadPowerControl() {

    }

    public static UploadPowerControl getInstance() {
        return OUR_INSTANCE;
    }

    @Override
    public boolean isDoing() {
        int uploadCount = GalleryMediaUtils.queryWaitUploadCount();
        LOG.i("uploadCount=" + uploadCount);
        // A count of zero or less also calls endOperation, which tears down the timer thread.
        if (uploadCount > 0) {
            mIsOperation = true;
        } else {
            mIsOperation = false;
            endOperation();
        }
        return mIsOperation;
    }

    @Override
    public void exec(int level) {
        // While charging, the level is ignored entirely.
        if (PhoneState.isChargeIn(GalleryUtils.getContext())) {
            return;
        }

        // Worked cases: level 5 takes the stop branch; level 15 fails the first test and passes
        // the second, so it takes the pause branch; level 25 only logs.
        if (level < PowerControl.STOP_CAPACITY_LIMIT) {
            LOG.i("stop uoload.");
            // The stop branch always posts status 911 and ends the operation, whether or not
            // uploads are waiting.
            CloudSyncState.updateSyncPromptStatus(911);
            endOperation();
        } else if (level < PowerControl.PAUSE_CAPACITY_LIMIT) {
            // If uploads are set to continue, the pause branch does nothing and the operation
            // stays active.
            if (!CloudSyncState.isUploadContinue()) {
                int queryWaitUploadCount = GalleryMediaUtils.queryWaitUploadCount();
                if (queryWaitUploadCount > 0) {
                    LOG.i("pause upload.");
                    CloudSyncState
                            .updateSyncPromptStatus(
                                    904);
                }
                endOperation();
            }
        } else {
            LOG.d("entry into else");
        }
    }

    @Override
    public void beginOperation() {
        super.beginOperation();
        // Created lazily and reused by later begin calls until endOperation clears it.
        if (mThread == null) {
            mThread = new HandlerThread(UPLOAD_WAIT_THREAD_NAME);
            mThread.start();
        }

        if (mUploadDelayHandler == null) {
            // Bound to the worker thread's looper; it is rebuilt after endOperation because
            // endOperation nulls the field.
            mUploadDelayHandler = new Handler(mThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg == null) {
                        LOG.e("empty msg in wait upload handler");
                        return;
                    }
                    if (msg.what == MSG_UPLOAD_WAIT_DONE) {
                        // Reads the field when the message is handled. If endOperation has already
                        // nulled it, nothing is rescheduled and the loop stops.
                        Handler handler = mUploadDelayHandler;
                        if (handler != null) {
                            // Base check only; the override would drop the pending message.
                            UploadPowerControl.super.checkIfNeedPowerUsing();
                            handler.sendEmptyMessageDelayed(
                                    MSG_UPLOAD_WAIT_DONE, UPLOAD_WAIT_TIME);
                        }
                    }
                }
            };
        }

        // Clearing first means a repeated beginOperation restarts the 10-minute wait instead of
        // queuing a second message.
        mUploadDelayHandler.removeMessages(MSG_UPLOAD_WAIT_DONE);
        mUploadDelayHandler.sendEmptyMessageDelayed(MSG_UPLOAD_WAIT_DONE, UPLOAD_WAIT_TIME);
    }

    @Override
    public void endOperation() {
        super.endOperation();
        if (mUploadDelayHandler != null) {
            mUploadDelayHandler.removeMessages(MSG_UPLOAD_WAIT_DONE);
            mUploadDelayHandler = null;
        }
        if (mThread != null) {
            // quitSafely lets messages already due finish and drops the delayed ones.
            mThread.quitSafely();
            mThread = null;
        }
    }

    @Override
    public boolean checkIfNeedPowerUsing() {
        // Cancels the pending periodic message before the base check; this override does not
        // schedule it again.
        if (mUploadDelayHandler != null) {
            mUploadDelayHandler.removeMessages(MSG_UPLOAD_WAIT_DONE);
        }
        return super.checkIfNeedPowerUsing();
    }

    @Override
    public String getOperationName() {
        return TAG;
    }

    @Override
    public int getOperationType() {
        return PowerControl.APPLY_FOR_UPLOAD_MEDIA;
    }
}
