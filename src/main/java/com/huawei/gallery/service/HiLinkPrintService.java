/*
 * Bound service that answers print requests over a Messenger by replying with the URIs of the
 * selected images. A client binds, then sends a request message carrying a JSON "dataJson" string
 * and a replyTo Messenger. The handler keeps the reply messenger and the client package name, then
 * submits a job on the app thread pool that asks HandOffHelper for the selected items. When
 * HandOffHelper invokes the callback, the service grants the client read access to the URIs,
 * builds two JSON file lists in fields and sends one reply message. A separate message code only
 * starts the HandOffHelper animator. The request must come before any reply, because the grants
 * and the send use the name and messenger it stores.
 */
package com.huawei.gallery.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.ThreadPool;
import com.huawei.gallery.data.HandOffHelper;
import com.huawei.gallery.data.HiLinkPrintFileInfo;
import com.huawei.gallery.util.commonutils.BundleUtils;

import java.util.List;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HiLinkPrintService extends Service {
    private static final String TAG = "HiLinkPrintService";

    /**
     * JSON keys shared by the incoming request payload and the outgoing reply payload.
     */
    private static final String KEY_JSON_SERVER_APP_NAME = "serverAppName";
    private static final String KEY_JSON_CLIENT_APP_NAME = "clientAppName";
    private static final String KEY_JSON_RESPONSE_CODE = "responseCode";
    private static final String KEY_JSON_FILE_TYPE = "fileType";
    private static final String KEY_JSON_FILE_LIST = "fileList";
    private static final String KEY_JSON_FILE_ID = "fileId";
    private static final String KEY_JSON_FILE_URI = "fileUri";
    private static final String KEY_JSON_ANIMATOR_FILE_LIST = "animatorFileList";
    private static final String KEY_JSON_FILE_TOP = "top";
    private static final String KEY_JSON_FILE_BOTTOM = "bottom";
    private static final String KEY_JSON_FILE_LEFT = "left";
    private static final String KEY_JSON_FILE_RIGHT = "right";
    private static final String KEY_JSON_FILE_ROTATION = "rotation";
    private static final String KEY_JSON_DATA_JSON = "dataJson";
    private static final String KEY_JSON_IS_NEED_PRINT = "isNeedPrint";

    /**
     * Message codes: 4001 is a print request, 4100 is the reply this service sends, and 4200 asks
     * for the animator.
     */
    private static final int HILINK_REQUEST_MESSAGE = 4001;
    private static final int HILINK_RESPONSE_MESSAGE = 4100;
    private static final int HILINK_REQUEST_ANIMATOR_MESSAGE = 4200;

    /**
     * Each reply declares fileType 1, whatever the URIs point to.
     */
    private static final int HILINK_RESPONSE_FILE_TYPE_IMAGE = 1;

    /**
     * Its binder is what onBind returns, so every client message arrives at PrintMessengerHandler.
     */
    private final Messenger mAppMessenger = new Messenger(new PrintMessengerHandler());
    /**
     * Passed to HandOffHelper by the thread-pool job; each invocation builds and sends one reply.
     */
    private final HandOffHelper.OnDataRetrievedCallback mCallback =
            (uriList, responseCode, animatorList) -> {
                handleResponse(uriList, responseCode, animatorList);
            };
    private String mServerAppName;
    private String mClientAppName;
    private JSONArray mFileList;
    private JSONArray mAnimatorFileList;
    /**
     * replyTo of the latest request; it stays null until a request arrives, and while null no
     * reply is sent.
     */
    private Messenger mHiLinkMessenger;
    private int mResponseCode;

    @Override
    public void onCreate() {
        super.onCreate();
        // Sent back as serverAppName in every reply.
        mServerAppName = getPackageName();
        GalleryLog.debug(TAG, "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GalleryLog.debug(TAG, "onDestroy");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mAppMessenger.getBinder();
    }

    /**
     * The animator is started only when the application object is a GalleryApp; otherwise the
     * request is only logged.
     */
    private void startAnimator() {
        Context applicationContext = getApplicationContext();
        if (applicationContext instanceof GalleryApp) {
            HandOffHelper.getInstance().startHiLinkAnimator();
        } else {
            GalleryLog.debug(TAG, "context is not instanceof GalleryApp");
        }
    }

    private void handleRequest(Bundle bundle) {
        GalleryLog.debug(TAG, "handleRequest");
        try {
            // A payload that is not valid JSON, or that lacks clientAppName, ends in the catch
            // block, so no job runs and no reply is sent.
            JSONObject jsonObject =
                    new JSONObject(BundleUtils.getString(bundle, KEY_JSON_DATA_JSON));
            mClientAppName = jsonObject.getString(KEY_JSON_CLIENT_APP_NAME);
            Context applicationContext = getApplicationContext();
            // The thread pool comes from GalleryApp, so outside it no items are fetched and no
            // reply follows.
            if (applicationContext instanceof GalleryApp) {
                ((GalleryApp) applicationContext).getThreadPool().submit(new
                        SelectedImageItemsOperation());
            } else {
                GalleryLog.debug(TAG, "context is not instanceof GalleryApp");
            }
        } catch (JSONException e) {
            GalleryLog.error(TAG, "handleRequest exception " + e.getMessage());
        }
    }

    private void handleResponse(List<Uri> uriList, int responseCode,
            List<HiLinkPrintFileInfo> animatorList) {
        GalleryLog.debug(TAG, "handleResponse uriList size: " + uriList.size());
        // Both arrays and the response code are filled in before responseMessage reads them from
        // the fields.
        initResponseData(uriList, responseCode);
        initAnimatorResponseData(animatorList);
        responseMessage();
    }

    private void initAnimatorResponseData(List<HiLinkPrintFileInfo> animatorList) {
        // A fresh array replaces the previous one, so each reply lists only the current items.
        mAnimatorFileList = new JSONArray();
        int fileId = 0;
        try {
            for (HiLinkPrintFileInfo hiLinkPrintFileInfo : animatorList) {
                // Read access is granted to the client package only for items whose isNeedPrint()
                // is false; the others are listed without a grant.
                if (!hiLinkPrintFileInfo.isNeedPrint()) {
                    grantUriPermission(mClientAppName,
                            hiLinkPrintFileInfo.getUri(),
                            Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

                JSONObject fileJson = new JSONObject();
                // IDs count from 0 in list order, so three items get fileId 0, 1 and 2.
                fileJson.put(KEY_JSON_FILE_ID, fileId++);
                fileJson.put(KEY_JSON_FILE_URI, hiLinkPrintFileInfo.getUri().toString());
                fileJson.put(KEY_JSON_FILE_ROTATION, hiLinkPrintFileInfo.getRotation());
                Rect rect = hiLinkPrintFileInfo.getRect();
                // With a null rect, the entry carries only id, uri and rotation, with no left,
                // top, right or bottom keys.
                if (rect != null) {
                    fileJson.put(KEY_JSON_FILE_LEFT, rect.left);
                    fileJson.put(KEY_JSON_FILE_TOP, rect.top);
                    fileJson.put(KEY_JSON_FILE_RIGHT, rect.right);
                    fileJson.put(KEY_JSON_FILE_BOTTOM, rect.bottom);
                }
                mAnimatorFileList.put(fileJson);

            }
        } catch (JSONException e) {
            GalleryLog.error(TAG, "initResponseData exception " + e.getMessage());
        }
    }

    private void initResponseData(List<Uri> uriList, int responseCode) {
        GalleryLog.debug(TAG, "initResponseData");
        mResponseCode = responseCode;
        mFileList = new JSONArray();
        int fileId = 0;
        try {
            for (Uri uri : uriList) {
                // The grant is made before the entry is built, so every listed URI is readable by
                // mClientAppName.
                grantUriPermission(mClientAppName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                JSONObject fileJson = new JSONObject();
                fileJson.put(KEY_JSON_FILE_ID, fileId++);
                fileJson.put(KEY_JSON_FILE_URI, uri.toString());
                mFileList.put(fileJson);
            }
        } catch (JSONException e) {
            GalleryLog.error(TAG, "initResponseData exception " + e.getMessage());
        }
    }

    /**
     * Sends a reply such as {"serverAppName":…, "responseCode":0, "fileType":1,
     * "fileList":[{"fileId":0,"fileUri":…}], "animatorFileList":[…]} as the "dataJson" string of a
     * 4100 message.
     */
    private void responseMessage() {
        try {
            JSONObject replyJson = new JSONObject();
            replyJson.put(KEY_JSON_SERVER_APP_NAME, mServerAppName);
            replyJson.put(KEY_JSON_RESPONSE_CODE, mResponseCode);
            replyJson.put(KEY_JSON_FILE_TYPE, HILINK_RESPONSE_FILE_TYPE_IMAGE);
            replyJson.put(KEY_JSON_FILE_LIST, mFileList);
            replyJson.put(KEY_JSON_ANIMATOR_FILE_LIST, mAnimatorFileList);

            Bundle bundle = new Bundle();
            bundle.putString(KEY_JSON_DATA_JSON, replyJson.toString());

            Message message = Message.obtain();
            message.what = HILINK_RESPONSE_MESSAGE;
            message.setData(bundle);

            // The field is read once into a local, so the null check and the send use the same
            // messenger.
            Messenger hiLinkMessenger = mHiLinkMessenger;
            if (hiLinkMessenger != null) {
                hiLinkMessenger.send(message);
            }
        } catch (JSONException | RemoteException e) {
            GalleryLog.error(TAG, "responseMessage exception " + e.getMessage());
        }
    }

    private class PrintMessengerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            GalleryLog.debug(TAG, "handleMessage");
            switch (msg.what) {
                case HILINK_REQUEST_MESSAGE:
                    // The reply target is stored before the payload is parsed, so it is already
                    // set even when parsing fails.
                    mHiLinkMessenger = msg.replyTo;
                    handleRequest(msg.getData());
                    break;
                case HILINK_REQUEST_ANIMATOR_MESSAGE:
                    startAnimator();
                    break;
                default:
                    GalleryLog.doNothing();
            }

        }
    }

    /**
     * Runs on the GalleryApp thread pool; the selected items come back through mCallback rather
     * than through this job's result, which is always empty.
     */
    private class SelectedImageItemsOperation extends BaseJob<Optional<Void>> {
        @Override
        public Optional<Void> run(ThreadPool.JobContext jc) {
            GalleryLog.debug(TAG, "getSelectedImageItems begin");
            HandOffHelper.getInstance().processSelectedImageItems(mCallback);
            GalleryLog.debug(TAG, "getSelectedImageItems end");
            return Optional.empty();
        }

        @Override
        public String workContent() {
            return "SelectedImageItemsOperation";
        }
    }
}
