/*
 * Connects the OneHop SDK to whichever gallery screen is currently active, so a request from
 * another device is answered with that screen's file paths. init registers a HandOffCallback once;
 * HandOffListener objects observe their owner's lifecycle and make themselves the current listener
 * on construction (when none is set) and on a qualifying resume. When the SDK calls back, the
 * callback asks the current listener for target paths and sends them with an optional device type,
 * falling back to the single path ERROR_FILE_PATH when no listener is active or init has not run.
 * The singleton's listener field is shared by the helper, the listener and the callback.
 */
package com.huawei.gallery.data;

import android.emcom.IOneHopAppCallback;
import android.net.Uri;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.actionbar.TabMode;
import com.huawei.onehop.appsdk.HwOneHopSdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HandOffHelper {
    /** Limit: 500 item */
    public static final int HAND_OFF_SHARE_LIMIT = 500;
    public static final int SELECT_RESPONSE_CODE_YES = 0;
    /**
     * Passed to the callback when no listener is set.
     */
    public static final int SELECT_RESPONSE_CODE_NO = -1;
    public static final int SELECT_RESPONSE_CODE_EXCEED_LIMIT = -2;

    private static final String TAG = LogTags.getAppTag("HandOffHelper");
    private static final String HANDOFF_DEVICE_TYPE = "handoff_device_type";
    /**
     * The text of an empty JSON object; a parsed request equal to it carries no device type to
     * read.
     */
    private static final String NULL_JSON = "{}";
    /**
     * Sent as the only path when no usable listener or path list exists.
     */
    private static final String ERROR_FILE_PATH = "null";

    private static final HandOffHelper S_INSTANCE = new HandOffHelper();
    /**
     * The listener that answers requests; set by HandOffListener constructors and resume, cleared
     * by release.
     */
    private HandOffListener mHandOffListener = null;
    /**
     * Set after the first registration attempt whatever code the SDK returns, so later init calls
     * do nothing.
     */
    private boolean mIsHandOffInit;

    private HandOffHelper() {
    }

    public static HandOffHelper getInstance() {
        return S_INSTANCE;
    }

    /**
     * initialization method for handOff.
     * @param callbackPackageName  callback package name
     */
    public void init(String callbackPackageName) {
        if (TextUtils.isEmpty(callbackPackageName)) {
            GalleryLog.debug(TAG, "invalid package name: " + callbackPackageName);
            return;
        }
        if (mIsHandOffInit) {
            GalleryLog.debug(TAG, "handOff has already init");
            return;
        }
        // The return code is only logged.
        int ret = HwOneHopSdk.getInstance().registerOneHop(callbackPackageName, 3,
                new HandOffCallback(callbackPackageName));
        GalleryLog.debug(TAG, "register return code: " + ret);
        mIsHandOffInit = true;
    }

    public void processSelectedImageItems(OnDataRetrievedCallback callback) {
        if (mHandOffListener != null) {
            mHandOffListener.processSelectedImageItems(callback);
        } else {
            // With no listener the caller still gets an answer: empty lists and
            // SELECT_RESPONSE_CODE_NO.
            callback.dataRetrieved(Collections.emptyList(), SELECT_RESPONSE_CODE_NO, Collections.emptyList());
        }
    }

    public void startHiLinkAnimator() {
        if (mHandOffListener != null) {
            mHandOffListener.startHiLinkAnimator();
        }
    }

    /**
     * Clears the listener only when target is still current, so destroying a replaced screen does
     * not drop the newer listener.
     */
    private void release(HandOffListener target) {
        if (mHandOffListener == target) {
            mHandOffListener = null;
        }
    }

    public interface WorkingState {
        boolean isWorking();
    }

    public interface OnDataRetrievedCallback {
        void dataRetrieved(List<Uri> selectedUriList, int responseId, List<HiLinkPrintFileInfo> printFileInfoList);
    }

    /**
     * Base for screens that can answer hand-off requests; subclasses supply the paths and actions,
     * this class tracks whether the screen may answer.
     */
    public abstract static class HandOffListener implements LifecycleObserver {
        private LifecycleOwner mOwner;
        private TabMode.TabState mTabState;
        private WorkingState mWorkingState;
        /**
         * True between a qualifying resume and the next pause or destroy; getSelectedPaths treats
         * an inactive listener as absent.
         */
        private boolean mIsActive = false;

        public HandOffListener(LifecycleOwner owner, TabMode.TabState tabState, WorkingState workingState) {
            mOwner = owner;
            mTabState = tabState;
            mWorkingState = workingState;
            if (mOwner != null) {
                mOwner.getLifecycle().addObserver(this);
            }
            // The first listener created takes over only when none is set, and it stays inactive
            // until a qualifying resume.
            if (HandOffHelper.getInstance().mHandOffListener == null) {
                HandOffHelper.getInstance().mHandOffListener = this;
            }
        }

        public HandOffListener(LifecycleOwner owner) {
            this(owner, null, null);
        }

        public HandOffListener(LifecycleOwner owner, TabMode.TabState tabState) {
            this(owner, tabState, null);
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        public void resume() {
            // A screen in an unselected tab, or one whose working state reports idle, neither
            // becomes current nor turns active.
            if (mTabState != null && !mTabState.isSelected()) {
                return;
            }
            if (mWorkingState != null && !mWorkingState.isWorking()) {
                return;
            }
            mIsActive = true;
            HandOffHelper.getInstance().mHandOffListener = this;
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        public void pause() {
            // The listener stays current while paused but answers as inactive.
            mIsActive = false;
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        public void destroy() {
            mIsActive = false;
            if (mOwner != null) {
                mOwner.getLifecycle().removeObserver(this);
            }
            HandOffHelper.getInstance().release(this);
        }

        @Override
        public String toString() {
            return super.toString() + "#" + mOwner;
        }

        public abstract void processSelectedImageItems(OnDataRetrievedCallback callback);

        public abstract List<String> getHandOffTargetPath();

        public abstract void startHiLinkAnimator();
    }

    private static class HandOffCallback extends IOneHopAppCallback.Stub {
        private String mPackageName;

        HandOffCallback(String packageName) {
            this.mPackageName = packageName;
        }

        /**
         * Builds and sends the reply to one request. A missing, unparsable or empty request leaves
         * the device type at -1 and that key is left out. Example: paths [a, b] with device type 2
         * send handoff_device_type 2, handoff_data_type 3, handoff_media_file_num 2,
         * handoff_media_file_path1 a and handoff_media_file_path2 b.
         */
        @Override
        public void onOneHopReceived(String paraString) {
            JSONObject jsonObject = null;
            try {
                if (!TextUtils.isEmpty(paraString)) {
                    jsonObject = new JSONObject(paraString);
                }
            } catch (JSONException e) {
                GalleryLog.debug(TAG, "onOneHopReceived para error");
            }

            int type = -1;
            if (jsonObject != null && !NULL_JSON.equals(jsonObject.toString())) {
                try {
                    type = jsonObject.getInt(HANDOFF_DEVICE_TYPE);
                    GalleryLog.debug(TAG, "deviceType: " + type);
                } catch (JSONException e) {
                    GalleryLog.error(TAG, "jsonObject Exception: " + e.getMessage());
                }
            }

            List<String> filePathList = getSelectedPaths();
            // getSelectedPaths returns at least one entry in each branch, so get(0) is in range; a
            // listener whose first path is this marker suppresses the reply.
            if (filePathList.get(0).equals("handoff_no_response")) {
                GalleryLog.debug(TAG, "hand off: no need to response");
                return;
            }
            Map<String, Object> handOffMap = new HashMap<>(10);
            int size = filePathList.size();
            if (type != -1) {
                handOffMap.put(HANDOFF_DEVICE_TYPE, type);
            }
            handOffMap.put("handoff_data_type", 3);
            handOffMap.put("handoff_media_file_num", size);
            for (int i = 0; i < size; i++) {
                handOffMap.put("handoff_media_file_path" + (i + 1), filePathList.get(i));
            }
            JSONObject retParam = new JSONObject(handOffMap);
            int result = HwOneHopSdk.getInstance().oneHopSend(mPackageName, retParam);
            GalleryLog.debug(TAG, "hand off filePathList size is: " + filePathList.size() + "result: " + result);
        }

        /**
         * Returns the current listener's paths, or a one-element list holding ERROR_FILE_PATH when
         * init has not run, no listener is set, it is inactive, or it returns null or an empty
         * list.
         */
        private List<String> getSelectedPaths() {
            List<String> filePaths = new ArrayList<>();
            GalleryLog.debug(TAG, String.format(Locale.ROOT, "HandOffListener: %s",
                    HandOffHelper.getInstance().mHandOffListener));
            if (!HandOffHelper.getInstance().mIsHandOffInit) {
                GalleryLog.debug(TAG, "ListenerTask is not finished yet");
                filePaths.add(ERROR_FILE_PATH);
            } else {
                HandOffListener listener = HandOffHelper.getInstance().mHandOffListener;
                if (listener == null || !listener.mIsActive) {
                    filePaths.add(ERROR_FILE_PATH);
                } else {
                    List<String> handOffTargetPathList = listener.getHandOffTargetPath();
                    if (handOffTargetPathList == null || handOffTargetPathList.size() == 0) {
                        GalleryLog.debug(TAG, "handOffTargetPath is null or size is 0");
                        filePaths.add(ERROR_FILE_PATH);
                    } else {
                        filePaths.addAll(handOffTargetPathList);
                    }
                }
            }
            return filePaths;
        }
    }
}
