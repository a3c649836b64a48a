/*
 * Bridges the app to the power-management service. initPowerKit obtains the service and passes it
 * a connection callback. Only after that callback reports a connection do applyResource,
 * unapplyResource and the listener methods reach the service; before then, or after a disconnect,
 * they return false or do nothing. Requests are made under the app's package name, with a reason
 * string looked up by an APPLY_FOR_* code. Each connect registers a fresh ResourceAbnormalCallback
 * to receive over-use reports.
 */
package com.huawei.gallery.powerthermalkit;

import android.content.Context;
import android.os.RemoteException;
import android.util.SparseArray;

import com.android.gallery3d.util.LogTags;
import com.huawei.android.powerkit.HuaweiPowerKit;
import com.huawei.android.powerkit.PowerKitConnection;
import com.huawei.android.powerkit.Sink;
import com.huawei.gallery.util.logutils.MyPrinter;

public class PowerControl {
    private static final String REASON_GROUP_SYNC = "sync-";
    private static final String REASON_GROUP_SMART = "smart-";
    private static final String REASON_GROUP_OPERATION = "operation-";
    private static final String REASON_TIRGGER_AUTO = "auto-";
    private static final String REASON_TRIGGER_USER = "user-";
    private static final String STRMESSAGE = ", result:";
    static final MyPrinter LOG = new MyPrinter(LogTags.getPowerKitTag("PowerControl"));

    public static final int APPLY_FOR_CLOUD_SYNC = 0;
    public static final int APPLY_FOR_MENU_OPERATION = 1;
    public static final int APPLY_FOR_VIDEO_ANALYZE = 2;
    public static final int APPLY_FOR_DOWNLOAD_MEDIA = 3;
    public static final int APPLY_FOR_RESEND = 4;
    public static final int APPLY_FOR_UPLOAD_MEDIA = 5;
    public static final int APPLY_FOR_UPLOAD_SHARE_MEDIA = 6;
    public static final int APPLY_FOR_FULL_CLONE = 7;
    public static final int APPLY_FOR_HDC_SYNC = 8;

    /**
     * Reason text for each APPLY_FOR_* code, built as trigger prefix + group prefix + description;
     * for example, code 0 gives "auto-sync-apply for cloud sync". Codes 7 and 8 have no entry, so
     * get returns null for them.
     */
    private static final SparseArray<String> APPLY_REASON = new SparseArray<>();
    static {
        APPLY_REASON.put(APPLY_FOR_CLOUD_SYNC,
                REASON_TIRGGER_AUTO + REASON_GROUP_SYNC + "apply for cloud sync");
        APPLY_REASON.put(APPLY_FOR_MENU_OPERATION,
                REASON_TRIGGER_USER + REASON_GROUP_OPERATION + "apply for menu operation.");
        APPLY_REASON.put(APPLY_FOR_VIDEO_ANALYZE,
                REASON_TIRGGER_AUTO + REASON_GROUP_SMART + "apply for video analyze.");
        APPLY_REASON.put(APPLY_FOR_DOWNLOAD_MEDIA,
                REASON_TRIGGER_USER + REASON_GROUP_OPERATION + "apply for download media.");
        APPLY_REASON.put(APPLY_FOR_RESEND,
                REASON_TRIGGER_USER + REASON_GROUP_OPERATION + "apply for resend.");
        APPLY_REASON.put(APPLY_FOR_UPLOAD_MEDIA,
                REASON_TIRGGER_AUTO + REASON_GROUP_SYNC + "apply for upload media.");
        APPLY_REASON.put(APPLY_FOR_UPLOAD_SHARE_MEDIA,
                REASON_TIRGGER_AUTO + REASON_GROUP_SYNC + "apply for upload share media.");
    }

    /**
     * Battery levels compared by UploadPowerControl.exec: below 10 stops uploads, 10 to 19 may
     * pause them, and 20 or more leaves them running.
     */
    public static final int PAUSE_CAPACITY_LIMIT = 20;
    public static final int STOP_CAPACITY_LIMIT = 10;

    Context mContext = null;
    /**
     * Set and cleared only by the connection callbacks below, and checked before every service
     * call.
     */
    boolean mIsPowerKitConnected = false;
    private HuaweiPowerKit mPowerKit = null;
    private PowerKitConnection mConnection = new PowerKitConnection() {
        @Override
        public void onServiceDisconnected() {
            mIsPowerKitConnected = false;
            LOG.i("powerKit onServiceDisconnected");
        }

        @Override
        public void onServiceConnected() {
            mIsPowerKitConnected = true;
            LOG.i("powerKit onServiceConnected");
            // Runs on every connect, so each reconnect registers a new sink instance. The flag is
            // set first because registerListener returns early while it is false.
            registerListener(new ResourceAbnormalCallback(mContext));
        }
    };

    public void initPowerKit(Context context) {
        if (context == null) {
            return;
        }
        mContext = context;
        LOG.i("initPowerKit");
        mPowerKit =
                HuaweiPowerKit.getInstance(context, mConnection);
    }

    public boolean applyResource(int reason, long timeout) {
        boolean result = false;
        // All three conditions need a prior initPowerKit call with a non-null context and a
        // completed connection; if any fails, false is returned without contacting the service.
        if (mIsPowerKitConnected && mPowerKit != null && mContext != null) {
            try {
                // The result is whatever the service returns, and timeout is passed through
                // unchanged as the requested duration. A RemoteException is logged and leaves
                // result false.
                result = mPowerKit.applyForResourceUse(mContext.getPackageName(),
                        65535, timeout, APPLY_REASON.get(reason));
                LOG.i("powerKit applyResource for " + APPLY_REASON.get(reason) + ",duration="
                        + timeout + " result:" + result);
            } catch (RemoteException e) {
                LOG.e("calling powerkit applyResource err:" + e.getMessage());
            }
        }
        return result;
    }

    public boolean unapplyResource(int reason) {
        boolean result = false;
        if (mIsPowerKitConnected && mPowerKit != null && mContext != null) {
            try {
                // Only the package name and the same 65535 value used in applyResource are sent,
                // so the release does not depend on the reason; reason appears only in the log
                // line.
                result = mPowerKit.unapplyForResourceUse(mContext.getPackageName(),
                        65535);
                LOG.i("powerKit unapplyResource for " + APPLY_REASON.get(reason) + STRMESSAGE + result);
            } catch (RemoteException e) {
                LOG.e("calling powerkit unapplyResource err:" + e.getMessage());
            }
        }
        return result;
    }

    /**
     * Called from onServiceConnected; the 50 passed here is the same value unregisterListener
     * passes.
     */
    final void registerListener(Sink sink) {
        if (mIsPowerKitConnected && mPowerKit != null) {
            try {
                boolean result = mPowerKit.registerListener(sink,
                        50);
                LOG.i("powerKit registerListener" + STRMESSAGE + result);
            } catch (RemoteException e) {
                LOG.e("calling powerkit registerListener err:" + e.getMessage());
            }
        }
    }

    public void unregisterListener(Sink sink) {
        if (mIsPowerKitConnected && mPowerKit != null) {
            try {
                boolean result = mPowerKit.unregisterListener(sink,
                        50);
                LOG.i("powerKit unregisterListener" + STRMESSAGE + result);
            } catch (RemoteException e) {
                LOG.e("calling powerkit unregisterListener err:" + e.getMessage());
            }
        }
    }
}
