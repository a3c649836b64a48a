/*
 * Binder endpoint that starts and stops background classification through IAPSessionManager
 * sessions. It posts the actual work to VisionManager's handler: message 4 starts work and message
 * 6 stops it. A start is refused when a higher-priority session is running, when the platform is
 * invalid, or when a ClassifyBg session already exists; an IPU request falls back to GPU when IPU
 * is unsupported. A stop first tries to disconnect VisionBase through ProcessorRunState, and sends
 * message 6 only if that returns a state other than 0 or 2.
 */
package com.huawei.vision.server;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.android.gallery3d.util.GalleryLog;
import com.huawei.featureimpl.GalleryVisionFeatureImpl;
import com.huawei.gallery.feature.galleryvision.GalleryVisionPolicy;
import com.huawei.gallery.feature.galleryvision.IGalleryVisionFeature;
import com.huawei.vision.model.AiEngine;
import com.huawei.vision.server.common.processor.ProcessorRunState;
import com.huawei.vision.server.policy.IAPSession;
import com.huawei.vision.server.policy.IAPSessionManager;

import java.util.Optional;

public class VisionServiceBinder extends IVisionService.Stub {
    private static final String TAG = "VisionServiceBinder";
    /**
     * VisionManager's handler, which processes messages 4 and 6; it stays null if the feature is
     * not GalleryVisionFeatureImpl.
     */
    private Handler mHandler;

    /**
     * Returned by startClassifyInBackend for each rejected start.
     */
    private static final int FAILURE_FLAG = -1;

    public VisionServiceBinder() {
        IGalleryVisionFeature feature = GalleryVisionPolicy.getInstance();
        if (feature instanceof GalleryVisionFeatureImpl) {
            VisionManager manager = ((GalleryVisionFeatureImpl)feature).getVisionManager();
            mHandler = manager.getHandler();
        }
    }

    /**
     * Only the ClassifyBg tag is limited to one session, and other tags always reach
     * createSession. A RemoteException is rethrown as a RuntimeException, and a null session
     * becomes an empty Optional.
     */
    private Optional<IAPSession> createSession(String tag) {
        GalleryLog.debug(TAG, "createSession tag = " + tag);
        IAPSessionManager apManager = IAPSessionManager.getInstance();
        apManager.dumpSessions();
        if (tag.equals("ClassifyBg")) {
            if (apManager.getSessionTokenByTag(tag) != null) {
                GalleryLog.infoToDfs("VISION_SERVICE", TAG, "Start " + tag + " classify was denied for task is exist!");
                return Optional.empty();
            }
        }
        IAPSession session;
        try {
            session = apManager.createSession(tag);
        } catch (RemoteException e) {
            throw new RuntimeException("Remote error creating session.", e);
        }
        return Optional.ofNullable(session);
    }

    /**
     * Returns the platform's int value unchanged, except for IPU without IPU support. For example,
     * IPU on a device where isSupportIpu() is false returns GPU's value.
     */
    private int changePlatformIfNeeded(AiEngine.AiPlatform oldPlatform) {
        int newPlatform = oldPlatform.getValue();
        IGalleryVisionFeature feature = GalleryVisionPolicy.getInstance();
        boolean supportIpu = false;
        if (feature instanceof GalleryVisionFeatureImpl) {
            VisionManager manager = ((GalleryVisionFeatureImpl)feature).getVisionManager();
            supportIpu = manager.isSupportIpu();
        }
        boolean ipuPlatform = oldPlatform.getValue() == AiEngine.AiPlatform.IPU.getValue();
        if (!supportIpu && ipuPlatform) {
            GalleryLog.warning(TAG, "IPU is not supported on this platform, GPU is used instead");
            newPlatform = AiEngine.AiPlatform.GPU.getValue();
        }
        return newPlatform;
    }

    @Override
    public int startClassifyInBackend(int platform) throws RemoteException {
        IAPSessionManager apManager = IAPSessionManager.getInstance();
        IAPSession.Token token = apManager.getRunningSessionToken();
        IAPSession runningSession = token != null ? token.getSession() : null;
        GalleryLog.debug(TAG, "runningSession:" + (runningSession != null ? runningSession.toString() : "null"));
        // If a running session outranks ClassifyBg, the method returns -1 before any session is
        // created.
        if (apManager.compareSessionPriority(runningSession, "ClassifyBg")) {
            GalleryLog.debug(TAG, "startClassifyInBackend failed, hasHigherPriorityJob");
            return FAILURE_FLAG;
        }

        // Unrecognised ints map to INVALID, which is rejected.
        AiEngine.AiPlatform aiPlatform = AiEngine.AiPlatform.valueOf(platform);
        if (aiPlatform == AiEngine.AiPlatform.INVALID) {
            GalleryLog.error(TAG, "unknown ai platform " + platform);
            return FAILURE_FLAG;
        }
        int changedPlatform = changePlatformIfNeeded(aiPlatform);
        Optional<IAPSession> optional = createSession("ClassifyBg");
        if (!optional.isPresent()) {
            GalleryLog.warning(TAG, "session exist!" + platform);
            return FAILURE_FLAG;
        }
        IAPSession session = optional.get();
        // The session is made active and given its platform before message 4 is posted, so the
        // handler finds it fully set.
        session.setActive(true);
        session.setAiPlatform(changedPlatform);
        Message msg = mHandler.obtainMessage();
        msg.what = 4;
        mHandler.sendMessage(msg);
        return 0;
    }

    @Override
    public int stopClassifyInBackend() throws RemoteException {
        GalleryLog.debug(TAG, "stopClassifyInBackend");
        // A run state of 0 means VisionBase is disconnected: clients are notified and the process
        // is killed. A state of 2 means a foreground task is running and is left alone. Other
        // states post message 6 for a running ClassifyBg session. Every path returns 0.
        int runState = ProcessorRunState.getInstance().tryDisconnectRemoteVisionbase();
        if (runState == 0) {
            VisionService.getInstance().notifyBackgroundDetectEnd(true);
            GalleryLog.debug(TAG, "stopClassifyInBackend sessionRunState is disconnected, so we stop the vision service");
            return 0;
        }
        if (runState == 2) {
            GalleryLog.debug(TAG, "fg task runs");
            return 0;
        }

        IAPSessionManager apManager = IAPSessionManager.getInstance();
        IAPSession.Token token = apManager.getSessionTokenByTag("ClassifyBg");
        if (token != null && token.getSession().isRunning()) {
            Message msg = mHandler.obtainMessage();
            msg.what = 6;
            msg.obj = token;
            mHandler.sendMessage(msg);
        }
        return 0;
    }
}
