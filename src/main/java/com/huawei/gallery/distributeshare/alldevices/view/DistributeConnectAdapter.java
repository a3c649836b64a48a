/*
 * Drives the progress mask drawn over a device's cover image while a distributed connection is
 * tried, and turns connection results into dialogs and toasts. Work runs through a main-looper
 * Handler whose messages carry the device id in obj, so queued steps for one device can be removed
 * without touching others. Per-device progress lives in AnimatorUpdateItem objects held by
 * DeviceConnectHelper. The message loop moves that progress up or down and notifies the listener,
 * whose view binding calls updateConnectAnimator to draw it. Connect callbacks first drop queued
 * progress steps, then post a result that either jumps progress to 100, runs it back down to 0, or
 * shows a message.
 */
package com.huawei.gallery.distributeshare.alldevices.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.gallery3d.data.DeviceModel;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.ablumlist.adapter.ViewHolder;
import com.huawei.gallery.distributeshare.DistributedDataSdkHelper;
import com.huawei.gallery.distributeshare.alldevices.DeviceConnectHelper;
import com.huawei.gallery.distributeshare.alldevices.DistributedDialogHelper;
import com.huawei.gallery.feature.distributeshare.ConnectStatusChangeListener;
import com.huawei.gallery.feature.distributeshare.OnDataServiceConnectListener;
import com.huawei.gallery.feature.distributeshare.alldevices.AnimatorUpdateListener;
import com.huawei.gallery.feature.distributeshare.alldevices.DeviceAnimatorUpdater;
import com.huawei.photos.R;
import com.huawei.uikit.animations.drawable.HwScaledRoundEclipseClipDrawable;
import com.huawei.util.ProductShape;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Serves both as the animation driver for the device list and as the listener for connect,
 * disconnect and data-service events; the connect and disconnect callbacks only post messages, so
 * their effects run on the main thread.
 */
public class DistributeConnectAdapter implements Handler.Callback , ConnectStatusChangeListener , OnDataServiceConnectListener ,
        DeviceAnimatorUpdater {

    private static final String TAG = LogTags.getAppTag("DistributeAnimatorUpdater");
    private static final float SCALE_RATIO_DEFAULT = 0.4f;
    /**
     * Message codes; progress messages carry the progress value in arg1 and the direction flag in
     * arg2.
     */
    private static final int MSG_UPDATE_PROGRESS = 1000;
    private static final int MSG_CONNECT_SUCCESS = 1001;
    private static final int MSG_CONNECT_CONFLICT = 1002;
    private static final int MSG_CONNECT_FAIL = 1003;
    private static final int MSG_DISCONNECT_NOTIFY = 1004;
    private static final int MSG_SHOW_FAIL_TOAST = 1005;
    /**
     * Delay in milliseconds between a connect callback and the handling of its result.
     */
    private static final int MSG_SEND_DELAY_ONE_HUNDRED = 100;

    /**
     * Top of the drawable level range; progress from 0 to 100 is scaled onto 0 to 10000.
     */
    private static final int MAX_LEVEL = 10000;
    private static final int MAX_PROGRESS = 100;
    /**
     * Milliseconds between 5-point progress steps: 50 while rising and 20 while falling, so a
     * cancel unwinds faster than the progress built up.
     */
    private static final int INCREASE_INTERVAL = 50;
    private static final int DECREASE_INTERVAL = 20;
    private static final int TV_ANIMATION_DURATION = 1000;
    private static final int ANIMATION_DURATION = 500;

    /**
     * Rising progress stops at 90 and waits there; only finishAnimator pushes it to 100.
     */
    private static final int UPDATE_ANIMATOR_STEP = 5;
    private static final int ANIMATOR_THRESHOLD = 90;

    /**
     * Conflict types passed in arg2 of conflict messages; FLAG_DEFAULT is also compared with an
     * item's mFlag, where 0 means rising.
     */
    public static final int FLAG_DEFAULT = 0;
    public static final int FLAG_SHOW_DIALOG = 1;
    public static final int FLAG_GOGC_CONFLICT = 2;

    private Context mContext;
    private AnimatorUpdateListener mListener;
    /**
     * Bound to the main looper so view and toast work happens on the UI thread, with this class as
     * the callback.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper(), this);
    /**
     * Direction stored in an item's mFlag and in arg2 of progress messages; cancelAnimator and
     * updateConnectAnimator use the literal 1 for falling.
     */
    private static final int FLAG_INCREASE = 0;
    private static final int FLAG_DECREASE = 1;

    public DistributeConnectAdapter(Context context) {
        mContext = context;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg == null) {
            return false;
        }
        // A non-String obj becomes the empty string; after the error log the message is still
        // dispatched.
        String deviceId = msg.obj instanceof String ? (String) msg.obj : "";
        if (TextUtils.isEmpty(deviceId) && msg.what != MSG_DISCONNECT_NOTIFY) {
            GalleryLog.error(TAG, "invalid device id, msg : " + msg.what);
        }
        switch (msg.what) {
            case MSG_UPDATE_PROGRESS:
                updateConnectionAnimator(deviceId, msg);
                break;
            case MSG_CONNECT_SUCCESS:
                finishAnimator(deviceId);
                break;
            case MSG_CONNECT_CONFLICT:
                dealConnectConflict(deviceId, msg.arg1, msg.arg2);
                break;
            case MSG_CONNECT_FAIL:
                GalleryLog.info(TAG, "fail to connect");
                // Time for the backward animation to reach 0 from the progress cancelAnimator
                // found, at 5 points per 20 ms. For example, progress 60 gives 60 / 5 * 20 = 240
                // ms, so the toast appears once the mask has unwound.
                int remainTime = (int) (cancelAnimator(deviceId) / (float) UPDATE_ANIMATOR_STEP * DECREASE_INTERVAL);
                mHandler.sendMessageDelayed(
                        mHandler.obtainMessage(MSG_SHOW_FAIL_TOAST, 0, 0, deviceId), remainTime);
                break;
            case MSG_DISCONNECT_NOTIFY:
                doAfterDisconnect(deviceId, msg);
                break;
            case MSG_SHOW_FAIL_TOAST:
                DistributedDialogHelper.getInstance().showConnectFailToast(mContext, deviceId);
                break;
            default:
                break;
        }
        // Returns false in every case.
        return false;
    }

    /**
     * One tick of the progress loop: store the value, let the listener redraw, then schedule the
     * next tick.
     */
    private void updateConnectionAnimator(String deviceId, Message msg) {
        if (msg == null) {
            return;
        }
        int progress = msg.arg1;
        int flag = msg.arg2;
        boolean isUpdated = updateAnimatorItem(deviceId, progress, flag);
        if (this.mListener != null) {
            // The listener is notified even when the item is gone, so the view can drop its mask,
            // because updateConnectAnimator clears the foreground when no item exists.
            this.mListener.notifyItemChangeByDeviceId(deviceId);
        }
        if (!isUpdated) {
            GalleryLog.info(TAG, "fail to update animator:" + deviceId);
            // No item means the animation was removed, so queued ticks for this device are dropped
            // and the loop ends.
            mHandler.removeMessages(MSG_UPDATE_PROGRESS, deviceId);
            return;
        }

        int delay;
        if (flag == FLAG_INCREASE) {
            delay = INCREASE_INTERVAL;
            // Starting at 0, ticks go 5, 10 up to 90; the tick carrying 90 schedules nothing, and
            // a tick of 100 from finishAnimator also stops here.
            if (progress >= ANIMATOR_THRESHOLD) {
                return;
            }
            progress += UPDATE_ANIMATOR_STEP;
        } else {
            delay = DECREASE_INTERVAL;
            // Falling ticks stop at 0, where updateConnectAnimator removes the item.
            if (progress <= 0) {
                return;
            }
            progress -= UPDATE_ANIMATOR_STEP;
        }
        GalleryLog.debug(TAG, "SEND UPDATE : " + progress + "; deviceId : " + deviceId);
        mHandler.sendMessageDelayed(
                mHandler.obtainMessage(MSG_UPDATE_PROGRESS, progress, flag, deviceId), delay);
    }

    /**
     * arg1 holds the err value from onDisConnectChanged. A positive value is followed by a
     * connection to the given device; any other value shows a disconnect-failure toast.
     */
    private void doAfterDisconnect(String deviceId, Message msg) {
        if (msg == null) {
            return;
        }
        if (TextUtils.isEmpty(deviceId)) {
            GalleryLog.warning(TAG, "WaitConnectDevice is null");
            return;
        }
        if (msg.arg1 > 0) {
            // Gathered before connecting so that still-rising connections can be handed to
            // connectDevice as the cancel list.
            List<String> cancelTaskList = checkAnimatorList();
            if (inAnimator(deviceId)) {
                GalleryLog.warning(TAG, "device :" + deviceId + " has already in Animator");
                return;
            }
            if (DeviceConnectHelper.getInstance().connectDevice(mContext, deviceId, cancelTaskList, null, true)) {
                // No holder is passed, so the mask is created later by updateConnectAnimator when
                // the device's view is bound.
                startAnimator(mContext, deviceId, null);
            }
        } else {
            Toast.makeText(mContext, R.string.fail_to_disconnect_device, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rewinds the device's mask, then shows a notification dialog for FLAG_SHOW_DIALOG or
     * FLAG_GOGC_CONFLICT; any other type gets only the rewind.
     */
    private void dealConnectConflict(String deviceId, int conflictMsgResId, int flag) {
        GalleryLog.info(TAG, "connect conflict, deviceId: " + deviceId);
        // cancel animator first
        cancelAnimator(deviceId);

        if (flag == FLAG_SHOW_DIALOG) {
            String resConflictContent;
            // conflictMsgResId carries a string resource id. A value of 0 means none was given, so the generic
            // message is used.
            if (conflictMsgResId == 0) {
                resConflictContent = mContext.getString(R.string.local_channel_occupied_unkonw_msg);
            } else {
                resConflictContent = mContext.getString(conflictMsgResId);
            }
            DistributedDialogHelper.getInstance().showNotificationDialog(mContext, resConflictContent);
        } else if (flag == FLAG_GOGC_CONFLICT) {
            // The device name from DeviceModel fills the channel-occupied message; when it is
            // empty the generic message set above is kept.
            String deviceName = DeviceModel.getInstance().getDeviceName(deviceId);
            String message = mContext.getString(R.string.local_channel_occupied_unkonw_msg);
            if (!TextUtils.isEmpty(deviceName)) {
                message = mContext.getString(R.string.fail_wlan_channel_occupied, deviceName);
            } else {
                GalleryLog.info(TAG, "fail to get deviceName: " + deviceId);
            }
            DistributedDialogHelper.getInstance().showNotificationDialog(mContext, message);
        } else {
            GalleryLog.doNothing();
        }
    }

    @Override
    public int getAnimatorViewId() {
        // Gives 0 when no listener is set.
        return this.mListener == null ? 0 : this.mListener.getAnimatorViewId();
    }

    /**
     * Drops queued rising ticks and posts one tick of 100. Handling it stores 100, and the redraw
     * starts the expand animation and removes the item.
     */
    public void finishAnimator(String deviceId) {
        mHandler.removeMessages(MSG_UPDATE_PROGRESS, deviceId);
        mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_PROGRESS, MAX_PROGRESS, 0, deviceId));
    }

    /**
     * Switches the item to falling and posts a tick from its current progress, so the mask shrinks
     * back to 0. Returns that starting progress, or 0 when the device has no item, in which case
     * nothing is posted.
     */
    public int cancelAnimator(String deviceId) {
        mHandler.removeMessages(MSG_UPDATE_PROGRESS, deviceId);
        Optional<AnimatorUpdateItem> animatorItem = DeviceConnectHelper.getInstance().getAnimatorItem(deviceId);
        int originProgress = 0;
        if (animatorItem.isPresent()) {
            AnimatorUpdateItem item = animatorItem.get();
            item.mFlag = 1;
            originProgress = item.mProgress;
            mHandler.sendMessage(
                    mHandler.obtainMessage(MSG_UPDATE_PROGRESS, item.mProgress, 1, deviceId));
        } else {
            GalleryLog.warning(TAG, "cancelAnimator fail to find animator");
        }
        return originProgress;
    }

    @Override
    public boolean startConnect(String deviceId, ViewHolder holder, boolean isLinked) {
        List<String> cancelTaskList = checkAnimatorList();
        boolean connectDevice = DeviceConnectHelper.getInstance().connectDevice(mContext, deviceId, cancelTaskList, null,
                isLinked);
        if (connectDevice) {
            startAnimator(mContext, deviceId, holder);
        } else {
            GalleryLog.debug(TAG, "can't connect device : " + deviceId);
        }
        return connectDevice;
    }

    @Override
    public void setListener(AnimatorUpdateListener listener) {
        this.mListener = listener;
    }

    /**
     * With a holder, a mask sized to the image view's current width and height is attached first.
     * If the view or the drawable can't be had, the method returns before any item is added, so no
     * progress loop starts. The first tick, progress 0 and rising, is sent at once.
     */
    public void startAnimator(Context context, String deviceId, ViewHolder holder) {
        GalleryLog.debug(TAG, "startAnimator : " + deviceId);

        if (holder != null) {
            View target = holder.getImageView(getAnimatorViewId());
            if (target == null) {
                GalleryLog.error(TAG, "fail to start animator: can't get imageView");
                return;
            }
            Optional<HwScaledRoundEclipseClipDrawable> eclipse = createEclipseMaskDrawable(
                    context, target.getWidth(), target.getHeight());
            if (!eclipse.isPresent()) {
                GalleryLog.error(TAG, "fail to create MaskDrawable");
                return;
            }
            target.setForeground(eclipse.get());
        }

        addAnimatorItem(deviceId);
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_PROGRESS, 0, 0, deviceId));
        }
    }

    private void addAnimatorItem(String id) {
        // New items start rising from 0.
        AnimatorUpdateItem updateItem = new AnimatorUpdateItem(FLAG_INCREASE, 0);
        DeviceConnectHelper.getInstance().addAnimatorItem(id, updateItem);
    }

    public void removeAnimatorItem(String id) {
        DeviceConnectHelper.getInstance().removeAnimatorItem(id);
    }

    /**
     * Changes the shared item held by DeviceConnectHelper in place; gives false for an empty id or
     * for a device without an item.
     */
    public boolean updateAnimatorItem(String id, int progress, int flag) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        AnimatorUpdateItem info = DeviceConnectHelper.
                getInstance().getAnimatorItem(id).orElse(null);
        if (info != null) {
            info.mProgress = progress;
            info.mFlag = flag;
            return true;
        }
        GalleryLog.debug(TAG, "updateAnimatorItem fail, not in animator : " + id
                + " progress : " + progress + " flag: " + flag);
        return false;
    }

    @Override
    public boolean inAnimator(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return false;
        }
        return DeviceConnectHelper.getInstance().isContainItem(deviceId);
    }

    @Override
    public String getConnectingDeviceId() {
        Map cloneMap = new HashMap(DeviceConnectHelper.getInstance().getProgressMap());
        if (cloneMap.size() == 0) {
            return "";
        }
        Iterator iterator = cloneMap.entrySet().iterator();
        Map.Entry entry;
        AnimatorUpdateItem item;
        do {
            if (!iterator.hasNext()) {
                return "";
            }
            entry = (Map.Entry) iterator.next();
            item = (AnimatorUpdateItem) entry.getValue();
        } while (item == null || item.mFlag != FLAG_DEFAULT);
        return (String) entry.getKey();
    }

    @Override
    public void updateConnectAnimator(String deviceId, View coverView) {
        if (coverView == null) {
            GalleryLog.error(TAG, "updateConnectAnimator fail ,view is null");
            return;
        }

        if (TextUtils.isEmpty(deviceId)) {
            GalleryLog.warning(TAG, "fail to add animator for empty deviceId");
            return;
        }

        boolean contains = inAnimator(deviceId);
        if (!contains) {
            // A device without an item gets no mask, which clears a mask left on a reused view.
            coverView.setForeground(null);
            return;
        }

        AnimatorUpdateItem updateItem = DeviceConnectHelper.getInstance().
                getAnimatorItem(deviceId).orElse(null);
        if (updateItem == null) {
            GalleryLog.warning(TAG, "fail to get animator item for : " + deviceId);
            return;
        }

        // Reuses an eclipse mask already on the view; otherwise builds one at the view's current
        // size.
        Drawable prevMask = coverView.getForeground();
        HwScaledRoundEclipseClipDrawable eclipseDrawable;
        if (prevMask instanceof HwScaledRoundEclipseClipDrawable) {
            eclipseDrawable = (HwScaledRoundEclipseClipDrawable) prevMask;
        } else {
            eclipseDrawable = createEclipseMaskDrawable(mContext, coverView.getWidth(),
                    coverView.getHeight()).orElse(null);
        }
        if (eclipseDrawable == null) {
            GalleryLog.error(TAG, "updateConnectAnimator fail : empty eclipseClipDrawable");
            return;
        }
        // A fresh mask is attached whenever the view had no eclipse mask; an existing eclipse mask
        // is reused.
        if (eclipseDrawable != prevMask) {
            coverView.setForeground(eclipseDrawable);
        }

        // Progress becomes a drawable level, for example 45 / 100 * 10000 = 4500.
        eclipseDrawable.setLevel((int) (updateItem.mProgress / (float) MAX_PROGRESS * MAX_LEVEL));
        int duration = ANIMATION_DURATION;
        if (ProductShape.isHomeVision()) {
            duration = TV_ANIMATION_DURATION;
        }
        // At 100 the circle expands over 500 ms, or 1000 ms on home-vision products, and the item
        // is removed so later binds clear the mask. At 0 while falling, the rewind is done and
        // both item and mask are removed.
        if (updateItem.mProgress == MAX_PROGRESS) {
            eclipseDrawable.startCircleExpandAnimation(duration, new DecelerateInterpolator());
            removeAnimatorItem(deviceId);
        } else if (updateItem.mProgress == 0 && updateItem.mFlag == 1) {
            removeAnimatorItem(deviceId);
            coverView.setForeground(null);
        } else {
            GalleryLog.doNothing();
        }
        // Runs in every branch, including after the mask was detached.
        eclipseDrawable.invalidateSelf();
    }

    /**
     * Wraps the live-photo mask resource in a round clip drawable with circle radius ratio 0.4,
     * bounded to the given size and drawn with SRC_OUT. Gives empty if the resource can't be
     * loaded.
     */
    private Optional<HwScaledRoundEclipseClipDrawable> createEclipseMaskDrawable(
            Context context, int width, int height) {
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.photomore_live_photo_mask);
        if (drawable == null) {
            GalleryLog.warning(TAG, "fail to createEclipseMaskDrawable!");
            return Optional.empty();
        }
        HwScaledRoundEclipseClipDrawable eclipseMaskDrawable =
                new HwScaledRoundEclipseClipDrawable(drawable, 0, 1);
        eclipseMaskDrawable.setCircleRadiusRatio(SCALE_RATIO_DEFAULT);
        eclipseMaskDrawable.setBounds(0, 0, width, height);
        eclipseMaskDrawable.setPorterDuffMode(PorterDuff.Mode.SRC_OUT);
        return Optional.of(eclipseMaskDrawable);
    }


    @Override
    public void onConnectSuccessCallback(String deviceId) {
        mHandler.removeMessages(MSG_UPDATE_PROGRESS, deviceId);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_CONNECT_SUCCESS, 0, 0,
                deviceId), MSG_SEND_DELAY_ONE_HUNDRED);
    }

    @Override
    public void onConnectFailCallback(String deviceId) {
        mHandler.removeMessages(MSG_UPDATE_PROGRESS, deviceId);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_CONNECT_FAIL, 0, 0,
                deviceId), MSG_SEND_DELAY_ONE_HUNDRED);
    }

    @Override
    public void onConnectConflictCallback(String deviceId, int byteBuffer, int type) {
        mHandler.removeMessages(MSG_UPDATE_PROGRESS, deviceId);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_CONNECT_CONFLICT, byteBuffer,
                type, deviceId), MSG_SEND_DELAY_ONE_HUNDRED);
    }

    @Override
    public void onDisConnectChanged(int err, String deviceId) {
        mHandler.sendMessage(mHandler.obtainMessage(MSG_DISCONNECT_NOTIFY, err, 0, deviceId));
    }

    @Override
    public List<String> checkAnimatorList() {
        DeviceConnectHelper.getInstance().correctAnimatorMap();
        Map cloneMap = new HashMap(DeviceConnectHelper.getInstance().getProgressMap());
        List<String> notConnectTasks = new ArrayList<>(0);

        for (Object o : cloneMap.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            if (((AnimatorUpdateItem) (entry.getValue())).mFlag == FLAG_DEFAULT
                    && ((AnimatorUpdateItem) (entry.getValue())).mProgress < MAX_PROGRESS) {
                notConnectTasks.add((String) entry.getKey());
            }
        }
        return notConnectTasks;
    }

    @Override
    public void onServiceConnected() throws Exception {
        DistributedDataSdkHelper.getsInstance().getSdkListenerHolder()
                .removeServiceListener(this);
        // re-trigger device connections once the data service is connected
        DeviceConnectHelper.getInstance().triggerDeviceReConnection(this);
    }
}
