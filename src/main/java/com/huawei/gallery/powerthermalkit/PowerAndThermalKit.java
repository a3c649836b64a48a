/*
 * Process-wide singleton that mediates between registered user operations and PowerControl, which
 * applies or releases a power resource for a reason and duration. Controls register through
 * addListener. tryApplyPowerUsing applies using the type of the first busy listener, and
 * tryReleasePowerUsing releases when none is busy or otherwise re-checks renewal.
 * checkIfNeedPowerUsing also handles low battery and renews a hold shortly before its duration
 * ends. Every apply posts a reset message, 15 minutes later, that runs tryReleasePowerUsing on a
 * private HandlerThread. initPowerAndThermalKit must succeed first, because applying and releasing
 * are no-ops until support is set.
 */
package com.huawei.gallery.powerthermalkit;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.android.gallery3d.dft.CloudDftUtil;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.phonestatus.PhoneState;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class PowerAndThermalKit {
    static final MyPrinter LOG = new MyPrinter(LogTags.getPowerKitTag("PowerAndThermalKit"));

    private static final int OPERATION_SIZE = 8;
    /**
     * Renewal margin: a hold lasting mPowerUsingTime is renewed once this much or less of it
     * remains.
     */
    private static final long DELAY_TIME = 10 * 60 * 1000;
    private static final long POWER_OVER_USING_TIME = 30 * 60 * 1000;
    private static final String TAG = "PowerAndThermalKit";
    /**
     * Only triggers a report; a hold is never cut short for exceeding it.
     */
    private static final long MAX_SURVIVAL_TIME = (long) (4 * 60 * 60 * 1000);
    private static final long RESET_POWER_OVER_USING_TIME = 15 * 60 * 1000;
    private static final int MSG_RESET_POWER_OVER_USING = 101;
    private static final int MSG_SEND_APPLY_MESSAGE = 102;

    private static PowerAndThermalKit sInstance;
    private static final Object LOCK_OBJ = new Object();

    private Context mContext;
    private Handler mHandler;
    /**
     * True from an apply until the matching unapply, even when PowerControl reports that the apply
     * failed.
     */
    private AtomicBoolean mIsPowerOverUsing;
    /**
     * Reason of the latest apply, reused for release and renewal; starts at 4 before any apply.
     */
    private AtomicInteger mSendReason;
    private PowerControl mPowerControl;
    private HandlerThread mHandlerThread;
    private List<UserOperation> mListeners;
    /**
     * Start of the current continuous hold, used to measure how long it has lasted.
     */
    private long mFirstPowerOverUsingTime;
    private long mLastPowerOverUsingTime;
    private long mPowerUsingTime;
    private boolean mIsSupportPowerKit = false;

    private PowerAndThermalKit() {
        mIsPowerOverUsing = new AtomicBoolean(false);

        mLastPowerOverUsingTime = 0;
        mFirstPowerOverUsingTime = 0;
        mSendReason = new AtomicInteger(4);
        mPowerUsingTime = POWER_OVER_USING_TIME;

        mListeners = new ArrayList<UserOperation>(OPERATION_SIZE);
        initHandleThread();

        mPowerControl = new PowerControl();
    }

    /**
     * Creates the handler once; both reset and apply messages run on this background thread.
     */
    private void initHandleThread() {
        synchronized (LOCK_OBJ) {
            if (mHandlerThread != null) {
                return;
            }

            mHandlerThread = new HandlerThread("PowerAndThermalKit");
            mHandlerThread.start();
            mHandler = new Handler(mHandlerThread.getLooper()) {
                @Override
                public void handleMessage(Message paramMsg) {
                    switch (paramMsg.what) {
                        case MSG_RESET_POWER_OVER_USING:
                            LOG.w("resend,time=" + System.currentTimeMillis());
                            tryReleasePowerUsing();
                            break;
                        case MSG_SEND_APPLY_MESSAGE:
                            tryApplyPowerUsing();
                            break;
                        default:
                            break;
                    }
                }
            };
        }
    }

    public static synchronized PowerAndThermalKit getInstance() {
        if (sInstance == null) {
            sInstance = new PowerAndThermalKit();
        }
        return sInstance;
    }

    /**
     * A SecurityException from PowerControl marks the kit unsupported, which makes apply and
     * unapply do nothing.
     */
    public void initPowerAndThermalKit(Context context) {
        if (context == null) {
            LOG.e("initPowerAndThermalKit context is null.");
            return;
        }
        mContext = context;
        synchronized (LOCK_OBJ) {

            try {
                mPowerControl.initPowerKit(context);
                mIsSupportPowerKit = true;
            } catch (SecurityException e) {
                mIsSupportPowerKit = false;
                LOG.e("not support powerkit:" + e.getMessage());
            }

        }
    }

    private void applyResource(int reason) {
        applyResource(reason, POWER_OVER_USING_TIME);
    }

    /**
     * A repeated apply during a hold keeps the first start time. For example, a hold started at 0
     * and reapplied at 4 h 10 min reports a survival time over the 4 h limit.
     */
    private void applyResource(int reason, long durationTime) {
        if (!mIsSupportPowerKit) {
            return;
        }
        synchronized (LOCK_OBJ) {
            mLastPowerOverUsingTime = System.currentTimeMillis();
            LOG.w("applyResource current time=" + mLastPowerOverUsingTime
                    + " duration=" + durationTime);

            if (!mIsPowerOverUsing.get()) {
                mFirstPowerOverUsingTime = mLastPowerOverUsingTime;
            } else {
                long survivalTime = mLastPowerOverUsingTime - mFirstPowerOverUsingTime;
                if (survivalTime > MAX_SURVIVAL_TIME) {
                    LOG.e("exceed max survival time=" + survivalTime);
                    CloudDftUtil.getInstance().report(7, 700, "time=" + survivalTime);
                }
            }
            mIsPowerOverUsing.set(true);
            mPowerUsingTime = durationTime;
            if (!mPowerControl.applyResource(reason, durationTime)) {
                LOG.w("applyResource fail reason=" + reason + " duration=" + durationTime);
            }

            mSendReason.set(reason);
        }

        // The freshly obtained message is not yet queued, so removeMessages drops only an older
        // pending reset, leaving one reset 15 minutes after the latest apply.
        Message msg = mHandler.obtainMessage(MSG_RESET_POWER_OVER_USING);
        mHandler.removeMessages(MSG_RESET_POWER_OVER_USING);
        mHandler.sendMessageDelayed(msg, RESET_POWER_OVER_USING_TIME);
    }

    /**
     * Clears the hold flag before calling PowerControl, so a second release is a no-op.
     */
    private void unapplyResource(int reason) {
        if (!mIsSupportPowerKit || !mIsPowerOverUsing.get()) {
            LOG.w("unapplyResource isSupportPowerKit=" + mIsSupportPowerKit
                    + " IsPowerOverUsing=" + mIsPowerOverUsing.get());
            return;
        }
        synchronized (LOCK_OBJ) {
            mIsPowerOverUsing.set(false);
            mPowerControl.unapplyResource(reason);
        }
        LOG.w("unapplyResource current time=" + System.currentTimeMillis());
    }

    /**
     * For a 30-minute hold applied at t=0, a call at 19 min returns without action, and a call at
     * 20 min releases and reapplies with the same reason, restarting the timers.
     */
    public void checkIfNeedPowerUsing() {
        long now = System.currentTimeMillis();
        if (handleBatteryLevel()) {
            return;
        }
        long time = now - mLastPowerOverUsingTime;
        if (time < mPowerUsingTime - DELAY_TIME) {
            return;
        }
        LOG.w("checkIfNeedPowerUsing current time=" + now
                + " LastPowerOverUsingTime=" + mLastPowerOverUsingTime);

        synchronized (LOCK_OBJ) {
            mLastPowerOverUsingTime = now;
            unapplyResource(mSendReason.get());
            applyResource(mSendReason.get());
        }
    }

    /**
     * Returns true when the caller should stop because the hold was released. Below 20, each
     * listener's exec runs on a copy of the list, because exec may end its operation and remove
     * itself from mListeners. Below 10, the hold is released. If listeners have gone, for example
     * after a download control ends at level 15, the hold is also released.
     */
    private boolean handleBatteryLevel() {
        int level = PhoneState.getBatteryLevelByService(mContext);
        if (level < 20) {
            List<UserOperation> list = null;
            synchronized (LOCK_OBJ) {
                list = new ArrayList<UserOperation>(OPERATION_SIZE);
                list.addAll(mListeners);
                for (UserOperation operation : list) {
                    operation.exec(level);
                }
            }

            if (level < 10) {
                unapplyResource(mSendReason.get());
                return true;
            }
        } else {
            LOG.i("handleBatteryLevel=" + level);
        }
        if (mListeners.isEmpty()) {
            unapplyResource(mSendReason.get());
            LOG.i("mListeners is empty.");
            return true;
        }
        return false;
    }

    public void addListener(UserOperation operation) {
        synchronized (LOCK_OBJ) {
            mListeners.add(operation);
        }
    }

    public void removeListener(UserOperation operation) {
        synchronized (LOCK_OBJ) {
            mListeners.remove(operation);
        }
    }

    /**
     * Collapses repeated requests into one pending apply that runs tryApplyPowerUsing on the
     * handler thread.
     */
    public void sendApplyMessage() {
        if (mHandler == null) {
            LOG.e("mHandler not init");
            return;
        }
        Message msg = mHandler.obtainMessage(MSG_SEND_APPLY_MESSAGE);
        mHandler.removeMessages(MSG_SEND_APPLY_MESSAGE);
        mHandler.sendMessage(msg);
    }

    /**
     * The reason comes from the first busy listener in registration order. If a hold already
     * exists, it is kept with its old reason, even when a different operation is now the busy one.
     */
    public void tryApplyPowerUsing() {
        LOG.i("tryApplyPowerUsing IsSupportPowerKit=" + mIsSupportPowerKit
                + " size=" + mListeners.size());
        if (!mIsSupportPowerKit || mListeners.isEmpty()) {
            return;
        }

        int level = PhoneState.getBatteryLevelByService(mContext);
        if (level < 10) {
            LOG.w("power lower,return.");
            return;
        }

        boolean isAny = false;
        int reason = 0;
         synchronized (LOCK_OBJ) {
             List<UserOperation> mCurListeners =
                     new ArrayList<UserOperation>(OPERATION_SIZE);
             mCurListeners.addAll(mListeners);
             for (UserOperation operation : mCurListeners) {
                 if (operation.isDoing()) {
                     isAny = true;
                     reason = operation.getOperationType();
                     LOG.w("operation type:" + operation.getOperationName());
                     break;
                 }
             }
         }

         if (isAny) {
             if (mIsPowerOverUsing.get()) {
                 LOG.w("already apply:" + mSendReason.get());
                 return;
             }
             applyResource(reason);
         }
    }

    /**
     * With any listener still busy, this only renews when the renewal window has come; otherwise
     * it releases the hold.
     */
    public void tryReleasePowerUsing() {
        if (!mIsPowerOverUsing.get()) {
            return;
        }

        boolean isAny = false;
        synchronized (LOCK_OBJ) {
            List<UserOperation> mCurListeners =
                    new ArrayList<UserOperation>(OPERATION_SIZE);
            mCurListeners.addAll(mListeners);
            for (UserOperation operation : mCurListeners) {
                if (operation.isDoing()) {
                    isAny = true;
                    LOG.w("operation type:" + operation.getOperationName());
                    break;
                }
            }
        }
        if (isAny) {
            checkIfNeedPowerUsing();
        } else {
            LOG.e("tryReleasePowerUsing listeners.size=" + mListeners.size());
            unapplyResource(mSendReason.get());
        }
    }

    public boolean isPowerOverUsing() {
        return mIsPowerOverUsing.get();
    }
}
