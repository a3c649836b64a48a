/*
 * Starts hidden-album migration work in the background and routes its results back through tip
 * clicks. A caller hands a context and action to startCheckNeedMoveToHiddenAlbum on the
 * getInstance() object, which stores the context and, after a delay, posts a ServiceStarter on the
 * main looper. ServiceStarter builds an explicit Intent carrying the action and passes it to
 * startAsyncService. decorateMsg turns the action string into a message code, and handleMessage
 * dispatches that code to HideUtils. For the check action, a listener is registered with
 * HideUtils, so a later tip click starts the service again with the move or unhide action.
 */
package com.huawei.gallery.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.huawei.gallery.recycle.utils.HideUtils;
import com.huawei.util.ProductShape;

public class DataMigrationService extends AsyncService {
    public static final String CHECK_NEED_MOVE_TO_HIDDEN_ALBUM = "check_need_move_to_hidden_album";
    public static final String BEGIN_MOVE_TO_HIDDEN_ALBUM = "begin_move_to_hidden_album";
    public static final String BEGIN_UNHIDE_ALBUM = "begin_unhide_album";
    public static final String CHECK_AND_MOVE_TO_HIDDEN_ALBUM = "check_and_move_to_hidden_album";

    private static final String TAG = "DataMigrationService";
    /**
     * Delay in milliseconds (2 * 1000 = 2000) used by startService when delay is true.
     */
    private static final long DELAY_TIME = 2 * 1000;

    /**
     * Private message codes that decorateMsg assigns from the public action strings and
     * handleMessage switches on.
     */
    private static final int MSG_CHECK_NEED_MOVE_TO_HIDDEN_ALBUM = 1;
    private static final int MSG_BEGIN_MOVE_TO_HIDDEN_ALBUM = 2;
    private static final int MSG_BEGIN_UNHIDE_ALBUM = 3;
    private static final int MSG_CHECK_AND_MOVE_TO_HIDDEN_ALBUM = 4;

    /**
     * Guards both lazy creation of sInstance and lazy creation of mHandler, so each is built at
     * most once.
     */
    private static final Object LOCK = new Object();
    private static DataMigrationService sInstance;
    private Handler mHandler;
    private Context mContext;

    /**
     * HideUtils calls these when a tip is clicked, and each one restarts the service with the
     * matching action string.
     */
    private HideUtils.MoveToHiddenAlbumClickListener moveToHiddenAlbumSelectListener =
            new HideUtils.MoveToHiddenAlbumClickListener() {

                @Override
                public void onMoveToHiddenAlbumTipsClick(Context context) {
                    startDataMigrationService(context, BEGIN_MOVE_TO_HIDDEN_ALBUM);
                }

                @Override
                public void onUnHideAlbumTipsClick(Context context) {
                    startDataMigrationService(context, BEGIN_UNHIDE_ALBUM);
                }
            };

    public static DataMigrationService getInstance() {
        synchronized (LOCK) {
            if (sInstance == null) {
                sInstance = new DataMigrationService();
            }
            return sInstance;
        }
    }

    @Override
    protected String getServiceTag() {
        return TAG;
    }

    /**
     * With a null intent or an empty action, msg.what is set to startId rather than an action
     * code, and the intent still travels in msg.obj.
     */
    @Override
    protected void decorateMsg(Message msg, Intent intent, int startId) {
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            msg.what = startId;
            msg.obj = intent;
            return;
        }
        String action = intent.getAction();
        GalleryLog.debug(TAG, " decorateMsg enter>>" + action);
        // An unmatched action leaves msg.what as it was; only the intent is attached.
        switch (action) {
            case CHECK_NEED_MOVE_TO_HIDDEN_ALBUM:
                msg.what = MSG_CHECK_NEED_MOVE_TO_HIDDEN_ALBUM;
                break;
            case BEGIN_MOVE_TO_HIDDEN_ALBUM:
                msg.what = MSG_BEGIN_MOVE_TO_HIDDEN_ALBUM;
                break;
            case BEGIN_UNHIDE_ALBUM:
                msg.what = MSG_BEGIN_UNHIDE_ALBUM;
                break;
            case CHECK_AND_MOVE_TO_HIDDEN_ALBUM:
                msg.what = MSG_CHECK_AND_MOVE_TO_HIDDEN_ALBUM;
                break;
            default:
                break;
        }
        msg.obj = intent;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg == null) {
            return false;
        }
        switch (msg.what) {
            case MSG_CHECK_AND_MOVE_TO_HIDDEN_ALBUM:
                // The context is read from the getInstance() object, because that is the object on
                // which startCheckNeedMoveToHiddenAlbum stored it.
                HideUtils.getInstance().checkAndMoveToHiddenAlbum(
                        getInstance().getServiceContext());
                break;
            case MSG_BEGIN_MOVE_TO_HIDDEN_ALBUM:
                HideUtils.getInstance().moveToHiddenAlbum();
                break;
            case MSG_BEGIN_UNHIDE_ALBUM:
                HideUtils.getInstance().unHideAlbums();
                break;
            case MSG_CHECK_NEED_MOVE_TO_HIDDEN_ALBUM:
                // The listener is set before the check runs, so any tip the check shows routes its
                // click back into this service.
                HideUtils.getInstance().setClickListener(moveToHiddenAlbumSelectListener);
                HideUtils.getInstance().checkIsNeedMoveToHiddenAlbum(getInstance()
                        .getServiceContext());
                break;
            default:
                break;
        }
        // Returns true for every non-null message, including codes that no case matched.
        return true;
    }

    @Override
    public void onDestroy() {
        // mHandlerThread is an inherited field; it is quit before the superclass teardown runs.
        if (mHandlerThread != null) {
            mHandlerThread.quit();
        }
        super.onDestroy();
    }

    /**
     * With delay false, the starter is posted to run as soon as the main looper reaches it; with
     * true, it runs 2000 ms later.
     */
    public void startService(Context context, String action, boolean delay) {
        GalleryLog.debug(TAG, "start DataMigrationService delay");
        Handler handler;
        // The handler is read into a local under the lock, so posting happens outside the lock.
        synchronized (LOCK) {
            if (mHandler == null) {
                mHandler = new Handler(Looper.getMainLooper());
            }
            handler = mHandler;
        }

        if (delay) {
            handler.postDelayed(new ServiceStarter(context, action), DELAY_TIME);
        } else {
            handler.post(new ServiceStarter(context, action));
        }
    }

    public void startDataMigrationService(Context context, String action) {
        // A null context or an empty action ends the call with only a debug log, and no intent is
        // sent.
        if (context == null || TextUtils.isEmpty(action)) {
            GalleryLog.debug(TAG, "ServiceStarter run startAsyncService");
            return;
        }
        Intent intent = new Intent();
        intent.setAction(action);
        intent.setClass(context, DataMigrationService.class);
        getInstance().startAsyncService(intent);
    }

    public void startCheckNeedMoveToHiddenAlbum(Context context, String action) {
        // On a HomeVision product shape, nothing is stored or posted.
        if (ProductShape.isHomeVision()) {
            return;
        }
        // keep the context for the delayed hidden album check
        setServiceContext(context);
        startService(context, action, true);
    }

    /**
     * Drops the stored context; handleMessage would then pass null to HideUtils for either check
     * message.
     */
    public void clear() {
        mContext = null;
    }

    private void setServiceContext(Context context) {
        mContext = context;
    }

    private Context getServiceContext() {
        return mContext;
    }

    /**
     * Runnable posted on the main looper that carries the context and action until the delay ends,
     * then starts the service through the singleton.
     */
    private static class ServiceStarter implements Runnable {
        private String mAction;
        private Context mStartContext;

        ServiceStarter(Context context, String action) {
            mStartContext = context;
            mAction = action;
        }

        @Override
        public void run() {
            if (mStartContext == null) {
                GalleryLog.error(TAG, "context is null, can't start service.");
                return;
            }
            GalleryLog.debug(TAG, "ServiceStarter run startAsyncService");
            getInstance().startDataMigrationService(mStartContext, mAction);
        }
    }

}
