/*
 * Wraps a single detection client bound to an external detection service, exposing binding, image
 * detection, recognition hand-off, model version and bubble state. bind stores a caller callback
 * and binds the client with the shared mClientCallback, which records the bind state and forwards
 * each detection result to that stored callback. Each request method first rebinds with the
 * current callback when the client reports no connection, then issues its call. Access goes
 * through the synchronized getInstance, so all callers share one client, callback and bind flag.
 */
package com.huawei.hitouch;

import android.net.Uri;
import android.os.Bundle;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.hitouch.interfaceclass.CallBack;
import com.huawei.hitouch.litedetectionsdk.ClientCallback;
import com.huawei.hitouch.litedetectionsdk.LiteDetectionClient;
import com.huawei.hitouch.litedetectionsdk.bean.SkillDetectResult;
import com.huawei.hitouch.litedetectionsdk.bean.SkillInfo;

import java.util.List;

public class HiTouchAgent {
    static final String TAG = LogTags.getHiTouchTag(HiTouchAgent.class.getSimpleName());
    private static final String CLASSIFY_LABLE = "classifyType";
    private static HiTouchAgent sHiTouchAgent;
    CallBack mCallBack;
    /**
     * Set only from onServiceBind and cleared by unbind; bind and unbind check it together with
     * the client's own isConnect.
     */
    boolean isServiceBind = false;
    private int mVersionCode = -1;
    private LiteDetectionClient mLiteDetectionAdapter;
    private final ClientCallback mClientCallback = new ClientCallback() {
        @Override
        public void onServiceBind(boolean serviceState) {
            GalleryLog.debug(TAG, "detectImage onServiceBind:" + serviceState);
            isServiceBind = serviceState;
        }

        @Override
        public void onResult(SkillDetectResult skillDetectResult) {
            GalleryLog.debug(TAG, "detectImage onResult");
            // Results arriving after unbind has cleared the callback are dropped here.
            if (mCallBack == null) {
                GalleryLog.debug(TAG, "mCallBack is null");
                return;
            }
            // A null or empty result becomes an error call, so each result reaches the callback as
            // either success or error.
            if (skillDetectResult == null || skillDetectResult.isEmpty()) {
                mCallBack.error("skillDetectResult is null");
            } else {
                mCallBack.success(skillDetectResult);
            }
        }
    };

    private HiTouchAgent() {
        if (mLiteDetectionAdapter == null) {
            mLiteDetectionAdapter = new LiteDetectionClient(GalleryUtils.getContext());
        }
    }

    public static synchronized HiTouchAgent getInstance() {
        if (sHiTouchAgent == null) {
            sHiTouchAgent = new HiTouchAgent();
        }
        return sHiTouchAgent;
    }

    public void bind(CallBack callback) {
        GalleryLog.info(TAG, "bind");
        if (!HiTouchSwitchUtil.isAllowPhotoDetect()) {
            return;
        }
        // An agent that is already bound and connected returns before storing the new callback, so
        // the earlier callback stays in use.
        if (isServiceBind && mLiteDetectionAdapter.isConnect()) {
            GalleryLog.info(TAG, "service is ready connect");
            return;
        }
        mCallBack = callback;
        mLiteDetectionAdapter.bindService(mClientCallback);
    }

    public void unbind() {
        GalleryLog.info(TAG,"unbind");
        // Unbinding is skipped only when both the flag and the client report disconnected; it is
        // also skipped while detection is not allowed, leaving any existing binding in place.
        if (!isServiceBind && !mLiteDetectionAdapter.isConnect()) {
            GalleryLog.info(TAG, "service is ready disconnect");
            return;
        }
        if (!HiTouchSwitchUtil.isAllowPhotoDetect()) {
            return;
        }
        mLiteDetectionAdapter.unbind();
        isServiceBind = false;
        mCallBack = null;
        GalleryLog.info(TAG, "unbind end");
    }

    public void detectScreen(Uri path, int classifyType) {
        if (path == null) {
            GalleryLog.error(TAG, "detectScreen uri is null");
            return;
        }
        GalleryLog.debug(TAG, "detectScreen uri:" + path.getPath());
        if (!mLiteDetectionAdapter.isConnect()) {
            // Rebinds with the callback already stored, which may be null; bind does nothing when
            // detection is not allowed.
            bind(mCallBack);
        }
        Bundle extra = new Bundle();
        extra.putInt(CLASSIFY_LABLE, classifyType);
        // The classify type travels in the extras under the key "classifyType"; the outcome
        // arrives through mClientCallback.onResult.
        mLiteDetectionAdapter.detectImage(path, extra, mClientCallback);
    }

    public void jumpToHiTouch(String imageId, SkillInfo skillInfo, List<SkillInfo> skillInfoList) {
        GalleryLog.debug(TAG, "jumpToRecognize imageId : " + imageId);
        if (!mLiteDetectionAdapter.isConnect()) {
            bind(mCallBack);
        }
        mLiteDetectionAdapter.recognize(imageId, skillInfo, skillInfoList);
    }

    public int getModeVersion() {
        GalleryLog.info(TAG, "getModeVersion ");
        // The version is read once, on the first call made while connected; before that -1 is
        // returned, and later calls return the cached value.
        if ((-1 == mVersionCode) && mLiteDetectionAdapter.isConnect()) {
            mVersionCode = mLiteDetectionAdapter.getModeVersion();
            GalleryLog.info(TAG, "getModeVersion : " + mVersionCode);
        }
        return mVersionCode;
    }

    public boolean isShowBubble() {
        GalleryLog.info(TAG, "isShowBubble ");
        if (!mLiteDetectionAdapter.isConnect()) {
            bind(mCallBack);
        }
        return mLiteDetectionAdapter.isShowBubble();
    }

    public void setBubbleState(boolean state) {
        GalleryLog.info(TAG, "setBubbleState: " + state);
        if (!mLiteDetectionAdapter.isConnect()) {
            bind(mCallBack);
        }
        mLiteDetectionAdapter.setShowBubbleState(state);
    }
}
