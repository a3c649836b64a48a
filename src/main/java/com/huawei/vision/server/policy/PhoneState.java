/*
 * Turns phone conditions into a decision to start or stop background vision classification. Static
 * setters record screen-off or dreaming, charging and battery level as bits in a shared
 * PhoneStateMachine, and that bit pattern indexes a table of actions. initState must run first to
 * create the handler thread. After that, doPolicyThingOrStop posts one pending message, and its
 * handling reads the action and sends a start or stop intent to VisionService. The first policy
 * check also rewrites part of the table and the battery threshold from the PolicyConfiguration.
 */
package com.huawei.vision.server.policy;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.feature.galleryvision.GalleryVisionPolicy;
import com.huawei.gallery.feature.galleryvision.utils.Utils;
import com.huawei.gallery.phonestatus.GalleryThermalCallback;
import com.huawei.gallery.phonestatus.VisionServiceConsumer;
import com.huawei.util.ProductShape;
import com.huawei.vision.server.VisionManager;
import com.huawei.vision.server.VisionService;
import com.huawei.vision.server.common.processor.ProcessorRunState;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class PhoneState {
    /**
     * Action codes stored in the table; -1 marks a bit pattern with no action.
     */
    public static final int ACTION_ABORT = 103;
    public static final int ACTION_ALLOW = 102;
    public static final int ACTION_DENIED = 100;
    public static final int ACTION_WAIT = 101;
    private static final int BATTERY_OK_PERCENTAGE = VisionServiceConsumer.visionServiceBatteryThreshold();
    /**
     * State bits: 1 is set while the screen is off or dreaming, 2 while charging, and 4 while the
     * battery level is at or above sBatteryOkPercentage.
     */
    private static final int BIT_BATTERY_OK_STATE = 4;
    private static final int BIT_CHARGE_ON_STATE = 2;
    private static final int BIT_SCREEN_STATUS_QUALIFIED_STATE = 1;
    private static final int CLEAN_BIT_STATE = 255;
    private static final int DEFAULT = -1;
    private static final int DEFAULT_RESULT = -1;
    private static final boolean IS_DEBUG = false;
    private static final int MSG_DO_POLICY_OR_NOT = 1;
    private static final String TAG = LogTags.getAppTag("PhoneState");
    // Pairs of (state bit mask, action)
    private static final int[][] PREDEFINED_ACTION_LISTS = new int[][]{{0, ACTION_DENIED}, {3, ACTION_WAIT},
            {7, ACTION_ALLOW}, {6, ACTION_ABORT}, {14, ACTION_ABORT}, {15, ACTION_ALLOW}};
    /**
     * Built by the first checkPolicyStatus call that finds it null; after that the configuration
     * is not read again.
     */
    private static int[][] sConfigActionLists = (int[][]) null;
    /**
     * Overwritten by the value of startup condition id 3 on the first policy check. The battery
     * bit is only re-evaluated on the next setBatteryLevel call.
     */
    private static int sBatteryOkPercentage = BATTERY_OK_PERCENTAGE;
    private static int sIsBatteryLevel = -1;
    private static boolean sIsChargeOn = false;
    private static boolean sIsDreamingStart = false;
    private static boolean sIsScreenOff = false;
    private static PhoneState sInstance;
    /**
     * Initialised after PREDEFINED_ACTION_LISTS because static initialisers run in textual order
     * and the machine's constructor reads that array; placed above it, the constructor would see
     * null.
     */
    private static PhoneStateMachine sStateMachine = new PhoneStateMachine();
    private Handler mHandler;
    private HandlerThread mHandlerThread;

    private PhoneState() {
    }

    public static synchronized PhoneState getInstance() {
        PhoneState phoneState;

        synchronized (PhoneState.class) {
            if (sInstance == null) {
                sInstance = new PhoneState();
            }

            phoneState = sInstance;
        }

        return phoneState;
    }

    public void initState(final Context context) {
        if (context == null) {
            GalleryLog.error(TAG, "in initState : context is null");
            return;
        }
        // Each call starts a new HandlerThread and replaces mHandler; an earlier thread is not
        // quit here.
        this.mHandlerThread = new HandlerThread("PhoneState");
        this.mHandlerThread.start();
        this.mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // 1 is MSG_DO_POLICY_OR_NOT; the context captured from initState is used for every
                // later check.
                if (msg.what == 1) {
                    startOrStopVisionService(context);
                }
            }
        };
        GalleryThermalCallback.getsInstance().initThermalCallback(context);
    }

    public void doPolicyThingOrStop() {
        GalleryLog.debug(TAG, "doPolicyThingOrStop mHandler=" + mHandler);
        // Before initState, mHandler is null and the request is silently skipped.
        if (this.mHandler != null) {
            // Dropping any pending request before posting folds a burst of state changes into one
            // evaluation, and the single handler thread runs evaluations one at a time.
            this.mHandler.removeMessages(1);
            this.mHandler.sendEmptyMessage(1);
        }
    }

    public void clearState() {
        if (this.mHandlerThread != null) {
            // quitSafely lets already-due messages run. mHandler stays set, so later posts go to a
            // quit looper and are not handled.
            this.mHandlerThread.quitSafely();
        }
    }

    public static void setChargeOnState(boolean isChargeOn) {
        sIsChargeOn = isChargeOn;
        GalleryLog.debug(TAG, "sIsChargeOn:" + isChargeOn);
        if (sIsChargeOn) {
            if (sStateMachine != null) {
                sStateMachine.setBitState(BIT_CHARGE_ON_STATE);
            }
        } else if (sStateMachine != null) {
            sStateMachine.clearBitState(BIT_CHARGE_ON_STATE);
        }
    }

    public static void setBatteryLevel(int batteryLevel) {
        sIsBatteryLevel = batteryLevel;
        GalleryLog.debug(TAG, "batteryLevel:" + batteryLevel);
        // The comparison is inclusive: with a threshold of 20, level 20 sets the battery bit and
        // 19 clears it.
        if (sIsBatteryLevel >= sBatteryOkPercentage) {
            if (sStateMachine != null) {
                sStateMachine.setBitState(BIT_BATTERY_OK_STATE);
            }
        } else if (sStateMachine != null) {
            sStateMachine.clearBitState(BIT_BATTERY_OK_STATE);
        }
    }

    public static int getBatteryLevel() {
        return sIsBatteryLevel;
    }

    public static void setScreenOffState(boolean isScreenOff) {
        sIsScreenOff = isScreenOff;
        GalleryLog.debug(TAG, "screenOff:" + isScreenOff);

        // The screen bit stays set while either flag is true; for example, dreaming ending while
        // the screen is still off keeps it set.
        setScreenState(sIsDreamingStart || sIsScreenOff);
    }

    public static void setDreamingStartState(boolean isStart) {
        sIsDreamingStart = isStart;
        GalleryLog.debug(TAG, "dreaming start:" + isStart);

        setScreenState(sIsDreamingStart || sIsScreenOff);
    }

    public static void setScreenState(boolean availed) {
        GalleryLog.debug(TAG, "setScreenState() screen state qualified? " + availed);

        if (sStateMachine == null) {
            GalleryLog.error(TAG, "setScreenState() sStateMachine is null");
            return;
        }

        if (availed) {
            sStateMachine.setBitState(BIT_SCREEN_STATUS_QUALIFIED_STATE);
        } else {
            sStateMachine.clearBitState(BIT_SCREEN_STATUS_QUALIFIED_STATE);
        }
    }

    public static void doPolicyThing(Context context) {
        // Proceeds when batch classification is permitted or ProductShape.isHomeVision() holds;
        // the stop path below checks neither.
        if (!Utils.hasBatchClassifyPermission(context) && !ProductShape.isHomeVision()) {
            GalleryLog.debug(TAG, "doPolicyThing: has no permission to batch classify.");
            return;
        }

        GalleryLog.debug(TAG, "begin to do policy");
        Intent intent = new Intent(context, VisionService.class);
        // The task extra tells VisionService which job to run; the stop path sends
        // stopClassifyInBackend the same way.
        intent.putExtra("task", "classifyInBackend");
        GalleryVisionPolicy.startVisionService(context, intent);
    }

    public static void doPolicyThingStop(Context context) {
        Intent intent = new Intent(context, VisionService.class);
        intent.putExtra("task", "stopClassifyInBackend");
        GalleryVisionPolicy.startVisionService(context, intent);
    }

    /**
     * Builds a 2^n table for n startup conditions, where condition id k maps to bit k-1. A state
     * is ALLOW when every active condition's bit is set, else DENIED. For example, three
     * conditions with ids 1 and 3 active give stateMap "101": state 5 (bits 0 and 2) is ALLOW, and
     * state 3 (bit 2 clear) is DENIED. Condition ids must lie in 1..n.
     */
    public static void generateConfigActionList(PolicyConfiguration pc) {
        int i;
        if (pc == null) {
            return;
        }
        List<StartupCondition> startupCondition = pc.getStartupConfiguration().getStartConditions();
        int stLength = startupCondition.size();
        // The machine's table has 255 entries, so configActionList accepts at most 7 conditions
        // (128 rows); 8 conditions would need index 255.
        int mapLength = 1 << stLength;
        char[] stateMap = new char[stLength];
        int stateIndex = 0;
        while (true) {
            if (stateIndex >= stLength) {
                break;
            }
            stateMap[stateIndex] = '0';
            stateIndex++;
        }
        for (i = 0; i < stLength; i++) {
            StartupCondition sc = startupCondition.get(i);
            if (sc.getActive() == 1) {
                stateMap[sc.getId() - 1] = '1';
            }
        }
        sConfigActionLists = (int[][]) Array.newInstance(int.class, new int[]{mapLength, 2});
        for (i = 0; i < mapLength; i++) {
            int result = ACTION_ALLOW;
            for (int bit = 0; bit < stLength; bit++) {
                // an active condition whose bit is not set denies the state
                boolean isBitClear = (i >> bit) % 2 == 0;
                if (stateMap[bit] == '1' && isBitClear) {
                    result = ACTION_DENIED;
                    break;
                }
            }
            sConfigActionLists[i] = new int[]{i, result};
            GalleryLog.debug(TAG, "sConfigActionLists[" + i + "]=(" + i + "," + result + ")");
        }
    }

    public static int checkPolicyStatus(PolicyConfiguration pc) {
        if (sConfigActionLists == null) {
            generateConfigActionList(pc);
            // The condition with id 3 supplies the battery threshold.
            Optional<StartupCondition> optionalBatLevel = PolicyConfiguration.getStartupConditionById(pc, 3);
            if (optionalBatLevel.isPresent()) {
                sBatteryOkPercentage = optionalBatLevel.get().getValue();
            }
            // Only indices below 2^n are overwritten; higher entries keep their predefined
            // actions.
            sStateMachine.configActionList(sConfigActionLists);
        }
        if (sStateMachine != null) {
            return sStateMachine.getAction();
        }
        return DEFAULT;
    }

    static void startOrStopVisionService(Context context) {
        if (context == null) {
            return;
        }
        GalleryLog.debug(TAG, "startOrStopVisionService");
        int action = checkPolicyStatus(VisionManager.getVisionConfig());
        // Only DENIED and ALLOW have cases; ACTION_WAIT, ACTION_ABORT and -1 all just log a
        // warning.
        switch (action) {
            case ACTION_DENIED:
                // DENIED resets the portrait processor count before sending the stop intent.
                ProcessorRunState.getInstance().clearPortraitProcessorCount();
                doPolicyThingStop(context);
                return;
            case ACTION_ALLOW /*102*/:
                // ALLOW starts background classification only while processing should carry on.
                // Otherwise it tries to disconnect the remote vision base, and it reports that
                // background detection ended only when that call returns 0.
                if (ProcessorRunState.getInstance().isCarryOnProcess()) {
                    doPolicyThing(context);
                    return;
                } else if (ProcessorRunState.getInstance().tryDisconnectRemoteVisionbase() == 0) {
                    VisionService.getInstance().notifyBackgroundDetectEnd(true);
                    GalleryLog.debug(TAG,
                            "VisionService disconnect and TemperatureLevel not satisfy condition, stop VisionService");
                    return;
                } else {
                    return;
                }
            default:
                GalleryLog.warning(TAG, "Error: Policy status not matched");
                return;
        }
    }

    /**
     * Holds the condition bits as a number in 0..255 and a 255-entry table of ActionNode. Each
     * entry starts at -1 and is then filled from PREDEFINED_ACTION_LISTS.
     */
    private static class PhoneStateMachine {
        private static final int MAX_ACTION_LIST_SIZE = 255;
        private static final String TAG = "PhoneStateMachine";
        private final ArrayList<ActionNode> mActionList;
        private final Object mLock;
        /**
         * Writes happen under mLock so concurrent set and clear calls don't lose bits; volatile
         * lets getAction read without the lock and still see the latest value.
         */
        private volatile int mState;

        private PhoneStateMachine() {
            this.mLock = new Object();
            this.mState = 0;
            this.mActionList = new ArrayList<>();
            this.mState = 0;
            for (int i = 0; i < MAX_ACTION_LIST_SIZE; i++) {
                ActionNode actionNode = new ActionNode();
                actionNode.action = -1;
                this.mActionList.add(actionNode);
            }
            for (int j = 0; j < PhoneState.PREDEFINED_ACTION_LISTS.length; j++) {
                int k = PhoneState.PREDEFINED_ACTION_LISTS[j][0];
                ActionNode n = this.mActionList.get(k);
                n.action = PhoneState.PREDEFINED_ACTION_LISTS[j][1];
                this.mActionList.set(k, n);
            }
        }

        /**
         * Takes no lock and changes ActionNode objects in place; each row is (index, action).
         */
        public void configActionList(int[][] list) {
            for (int j = 0; j < list.length; j++) {
                int k = list[j][0];
                ActionNode n = this.mActionList.get(k);
                n.action = list[j][1];
                this.mActionList.set(k, n);
            }
        }

        public void setBitState(int newBitState) {
            synchronized (this.mLock) {
                // Masking keeps the state in 0..255; for example, state 3 with bit 4 set becomes
                // 7.
                this.mState |= CLEAN_BIT_STATE & newBitState;
            }
        }

        public void clearBitState(int newBitState) {
            synchronized (this.mLock) {
                // For example, state 7 with bit 2 cleared becomes 5.
                this.mState = (~newBitState) & this.mState;
                this.mState &= CLEAN_BIT_STATE;
            }
        }

        public int getAction() {
            GalleryLog.debug(TAG, "getAction mState = " + this.mState);
            // States outside 0..255 give -1. Otherwise it returns the action stored for exactly
            // this bit pattern, which is -1 if none was configured.
            if (this.mState < 0 || this.mState > MAX_ACTION_LIST_SIZE) {
                return -1;
            }
            return this.mActionList.get(this.mState).action;
        }
    }

    /**
     * A mutable holder, so configActionList can update an entry without replacing it.
     */
    private static class ActionNode {
        public int action;

        private ActionNode() {
        }
    }
}
