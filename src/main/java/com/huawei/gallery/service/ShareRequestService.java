/*
 * Runs a bound service that takes share requests through an ISettingsService binder and reports a
 * result code to one registered callback. handleEvent passes each Intent to analysisShareRequest,
 * which picks one of two paths. Without picture_selected, it shares the selection stored in
 * preferences at once by launching the activity named in WEIXIN_FRIEND_ACTIVITY. With
 * picture_selected, it checks the requested count, sends the picture sequence as a local
 * broadcast, and after DELAY_VOICE_SHARE_TIME handles a main-looper message. That message reads a
 * stored voice-select result, or falls back to the first path. setResult replies only to Intents
 * flagged with gallery_picture_share.
 */
package com.huawei.gallery.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.huawei.gallery.share.HwVoiceShareMode;
import com.huawei.gallery.share.VoiceSharePhotos;
import com.huawei.gallery.util.SafeIntent;
import com.huawei.hivoice.ISettingsService;
import com.huawei.hivoice.ISettingsServiceCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Optional;

public class ShareRequestService extends Service {
    /**
     * Milliseconds between the local broadcast and reading the voice-select result. A new request
     * inside this window replaces the pending one.
     */
    private static final int DELAY_VOICE_SHARE_TIME = 500;
    private static final int INITIAL_CAPACITY = 16;
    private static final String KEY_HANDLE_RESULT = "handle_result";
    private static final String KEY_PICTURE_COUNT = "picture_count";
    private static final String KEY_PICTURE_SELECTED = "picture_selected";
    private static final String KEY_PICTURE_SEQUENCE = "picture_sequence";
    private static final String KEY_PICTURE_SHARE = "gallery_picture_share";
    private static final int MSG_VOICE_PHOTOTS = 1;
    public static final int NOT_SUPPORTED_SHARE = 5;
    private static final int NOT_SUPPORT_VOICE_SELECT = 8;
    public static final int PHOTOS_SHARE_MAXNUM = 9;
    public static final int PHOTOS_SHARE_MINNUM = 1;
    public static final int PHOTOS_SHARE_OK = 0;
    public static final int PHOTOS_TOO_MANY = 3;
    public static final int PHOTOS_TOO_SMALL = 2;
    public static final int PHTOTS_IN_CLOUD_OR_RECYCLE = 4;
    /**
     * A regex character class that matches either square bracket, so "[2,5,7]" becomes "2,5,7"
     * before it is split.
     */
    private static final String PICTURE_SEQUENCE_REPLACE = "[\\[\\]]";
    public static final String SELECT_PHOTOS_JSON_STRING = "select_photos_json_string";
    public static final String SELECT_PHOTOS_VALUE = "select_photos_value";
    private static final String TAG = "ShareRequestService";
    public static final String VOICE_SELECT_BROADCAST_ACTION = "com.huawei.gallery.action.VOICE_SELECY_GALLERY";
    public static final String VOICE_SELECT_JSON_STRING = "voide_select_json_string";
    public static final int VOICE_SELECT_MANY = 7;
    public static final int VOICE_SELECT_NOT_VISIBLE = 6;
    public static final String VOICE_SELECT_VALUE = "voice_select_value";
    private static final String WEIXIN_FRIEND_ACTIVITY = "com.tencent.mm.ui.tools.ShareImgUI";
    private static final int WEIXIN_NOT_AVILIBLE = 1;
    private static final String WEIXIN_PACKAGW_NAME = "com.tencent.mm";
    private ShareRequestBinder mBinder;
    /**
     * Only one callback is held at a time. registerCallback overwrites it, and unregisterCallback
     * clears it whatever argument is passed.
     */
    private ISettingsServiceCallback mCallback = null;
    /**
     * Runs on the main looper with MessageCallback, so the delayed voice-select step happens on
     * the main thread.
     */
    private Handler mHandler;

    @Override // android.app.Service
    public void onCreate() {
        // Both are created here, before onBind can hand out the binder or requests can post to the
        // handler.
        this.mBinder = new ShareRequestBinder();
        this.mHandler = new Handler(Looper.getMainLooper(), new MessageCallback());
    }

    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        return this.mBinder;
    }

    private class ShareRequestBinder extends ISettingsService.Stub {
        private ShareRequestBinder() {
        }

        public void registerCallback(ISettingsServiceCallback iSettingsServiceCallback) throws RemoteException {
            GalleryLog.debug(ShareRequestService.TAG, "registerCallback");
            if (ShareRequestService.this.mCallback != null) {
                GalleryLog.info(ShareRequestService.TAG, "callback is not null, replace.");
            }
            ShareRequestService.this.mCallback = iSettingsServiceCallback;
        }

        public void unregisterCallback(ISettingsServiceCallback iSettingsServiceCallback) throws RemoteException {
            GalleryLog.debug(ShareRequestService.TAG, "unregisterCallback");
            ShareRequestService.this.mCallback = null;
        }

        /**
         * A null Intent is logged and dropped, so no result reaches the callback.
         */
        public void handleEvent(Intent intent) throws RemoteException {
            GalleryLog.debug(ShareRequestService.TAG, "handleEvent");
            if (intent == null) {
                GalleryLog.warning(ShareRequestService.TAG, "intent is null, return.");
            } else {
                ShareRequestService.this.analysisShareRequest(intent);
            }
        }
    }

    private void analysisShareRequest(Intent intent) {
        GalleryLog.debug(TAG, "analysisShareRequest");
        ReportToBigDataUtils.report(386);
        SafeIntent safeIntent = new SafeIntent(intent);
        // An absent or false picture_selected extra chooses the immediate manual share. Its result
        // is reported straight away, with no broadcast or delay.
        if (!safeIntent.getBooleanExtra(KEY_PICTURE_SELECTED, false)) {
            GalleryLog.debug(TAG, "Manual select photos!");
            setResult(shareSelectedPhotos(intent), intent);
            return;
        }
        if (!HwVoiceShareMode.getInstance().isSupportVoiceSelectPhotos()) {
            setResult(NOT_SUPPORT_VOICE_SELECT, intent);
            return;
        }
        String pictureCount = safeIntent.getStringExtra(KEY_PICTURE_COUNT);
        String pictureSequence = safeIntent.getStringExtra(KEY_PICTURE_SEQUENCE);
        GalleryLog.debug(TAG, "Voice select photos! pictureCount:" + pictureCount + " ,pictureSequence:" + pictureSequence);
        // The count check runs only when a count string is present. For example, "12" gives
        // PHOTOS_TOO_MANY and "0" gives PHOTOS_TOO_SMALL, and either result returns before
        // anything is broadcast.
        if (!TextUtils.isEmpty(pictureCount)) {
            int count = Utils.parseIntSafely(pictureCount, 0);
            if (count < PHOTOS_SHARE_MINNUM) {
                setResult(PHOTOS_TOO_SMALL, intent);
                return;
            } else if (count > PHOTOS_SHARE_MAXNUM) {
                setResult(PHOTOS_TOO_MANY, intent);
                return;
            }
        }
        if (!TextUtils.isEmpty(pictureSequence)) {
            // Trace: "[2,5]" loses its brackets to give "2,5", splits into {"2","5"} and becomes
            // the int array {2, 5}.
            int[] sequence = stringArrayToIntArray(pictureSequence.replaceAll(PICTURE_SEQUENCE_REPLACE, "").split(","));
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
            Intent broadcast = new Intent(VOICE_SELECT_BROADCAST_ACTION);
            broadcast.putExtra(VOICE_SELECT_VALUE, sequence);
            // LocalBroadcastManager delivers only to receivers registered in this app's process.
            broadcastManager.sendBroadcast(broadcast);
        }
        // Removing the pending message first means that only the latest request's Intent reaches
        // MessageCallback.
        this.mHandler.removeMessages(MSG_VOICE_PHOTOTS);
        this.mHandler.sendMessageDelayed(this.mHandler.obtainMessage(MSG_VOICE_PHOTOTS, intent), DELAY_VOICE_SHARE_TIME);
    }

    /**
     * Parses each string on its own with default 0, giving an array of the same length as the
     * input.
     */
    private int[] stringArrayToIntArray(String[] values) {
        int length = values.length;
        int[] result = new int[length];
        for (int i = 0; i < length; i++) {
            result[i] = Utils.parseIntSafely(values[i], 0);
        }
        return result;
    }

    /**
     * Returns WEIXIN_NOT_AVILIBLE when the target package is missing, and 2 when select mode is
     * off or nothing is stored. Otherwise it returns the stored result code. Only PHOTOS_SHARE_OK
     * also launches the share activity.
     */
    private int shareSelectedPhotos(Intent intent) {
        if (!isWeixinAvilible()) {
            return WEIXIN_NOT_AVILIBLE;
        }
        if (!HwVoiceShareMode.getInstance().isSelectMode()) {
            return 2;
        }
        // Reads the selection that another part of the app stored as JSON under these preference
        // and key names.
        Optional<VoiceSharePhotos> gsonObject = getGsonObject(SELECT_PHOTOS_VALUE, SELECT_PHOTOS_JSON_STRING);
        if (!gsonObject.isPresent()) {
            return 2;
        }
        int resultCode = gsonObject.get().getResultCode();
        if (resultCode == PHOTOS_SHARE_OK) {
            startWeixinActivity(gsonObject.get().getSelectedUris(), gsonObject.get().getItemType());
        }
        return resultCode;
    }

    private void setResult(int resultCode, Intent intent) {
        if (intent == null) {
            return;
        }
        // Requests without gallery_picture_share set to true get no reply at all, even on errors.
        if (new SafeIntent(intent).getBooleanExtra(KEY_PICTURE_SHARE, false)) {
            GalleryLog.debug(TAG, "Selected photos share Winxin! result code:" + resultCode);
            // Copying the field once means the null check and the onResult call use the same
            // callback, even if a binder thread unregisters in between.
            ISettingsServiceCallback iSettingsServiceCallback = this.mCallback;
            if (iSettingsServiceCallback != null) {
                try {
                    Bundle bundle = new Bundle();
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("VoiceSharePhotoResult", Integer.valueOf(resultCode));
                    ReportToBigDataUtils.report(387, jsonObject.toString());
                    // The receiver reads the result code from the Bundle under handle_result.
                    bundle.putInt(KEY_HANDLE_RESULT, resultCode);
                    iSettingsServiceCallback.onResult(bundle);
                } catch (RemoteException unused) {
                    GalleryLog.error(TAG, "callback warning have exception");
                }
            }
        }
    }

    /**
     * A missing or empty string gives an empty Optional, and so does a null from Gson, because of
     * ofNullable.
     */
    private Optional<VoiceSharePhotos> getGsonObject(String preference, String key) {
        String json = SharePreferenceUtils.getString(getApplicationContext(), preference, key, "");
        if (!TextUtils.isEmpty(json)) {
            return Optional.ofNullable(new Gson().fromJson(json, VoiceSharePhotos.class));
        }
        return Optional.empty();
    }

    private boolean isWeixinAvilible() {
        PackageManager packageManager = getPackageManager();
        if (packageManager == null) {
            return false;
        }
        try {
            // Only whether the lookup throws matters: NameNotFoundException means the package is
            // not installed.
            packageManager.getPackageInfo(WEIXIN_PACKAGW_NAME, 1);
            return true;
        } catch (PackageManager.NameNotFoundException unused) {
            GalleryLog.error(TAG, "weixin is not installed on this phone");
            return false;
        }
    }

    private void startWeixinActivity(ArrayList<String> selectedUris, String itemType) {
        GalleryLog.debug(TAG, "Go to WeixinActivity");
        // A null or empty list starts nothing. One URI is sent with SEND and more with
        // SEND_MULTIPLE; itemType is used as the MIME type.
        if (selectedUris != null) {
            int size = selectedUris.size();
            ArrayList uris = new ArrayList(size);
            if (size > 0) {
                Iterator<String> it = selectedUris.iterator();
                while (it.hasNext()) {
                    uris.add(Uri.parse(it.next()));
                }
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(WEIXIN_PACKAGW_NAME, WEIXIN_FRIEND_ACTIVITY));
                // More than one URI sends a list under EXTRA_STREAM. Exactly one sends that single
                // Uri.
                if (size > PHOTOS_SHARE_MINNUM) {
                    intent.setAction("android.intent.action.SEND_MULTIPLE").setType(itemType);
                    intent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
                } else {
                    intent.setAction("android.intent.action.SEND").setType(itemType);
                    intent.putExtra("android.intent.extra.STREAM", (Parcelable) uris.get(0));
                }
                intent.addFlags(335544320);
                GalleryUtils.startActivityCatchSecurityEx(this, intent);
            }
        }
    }

    private class MessageCallback implements Handler.Callback {
        private MessageCallback() {
        }

        @Override // android.os.Handler.Callback
        public boolean handleMessage(Message message) {
            // If the message carries no Intent, the result is computed but setResult drops it
            // because the Intent is null.
            Intent intent = null;
            // Unknown message codes are still reported as handled by returning true.
            if (message.what != MSG_VOICE_PHOTOTS) {
                return true;
            }
            Object payload = message.obj;
            if (payload instanceof Intent) {
                intent = (Intent) payload;
            }
            // A stored voice-select result wins. Without one, the manual share path runs instead.
            Optional gsonObject = ShareRequestService.this.getGsonObject(ShareRequestService.VOICE_SELECT_VALUE, ShareRequestService.VOICE_SELECT_JSON_STRING);
            if (!gsonObject.isPresent()) {
                ShareRequestService.this.setResult(ShareRequestService.this.shareSelectedPhotos(intent), intent);
                return true;
            }
            // This path forwards the stored code as is and launches nothing.
            ShareRequestService.this.setResult(((VoiceSharePhotos) gsonObject.get()).getResultCode(), intent);
            return true;
        }
    }
}
