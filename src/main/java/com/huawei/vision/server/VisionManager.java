package com.huawei.vision.server;

import android.app.Application;
import android.content.res.Resources;

import com.android.gallery3d.util.GalleryLog;
import com.huawei.photos.R;
import com.huawei.vision.server.policy.PolicyConfigXmlParser;
import com.huawei.vision.server.policy.PolicyConfiguration;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Holds the vision service's parts of the app process: the handler that runs classification jobs
 * (VisionHandler with its VisionJobExecutor), the binder through which background classification
 * is started and stopped, and the start/stop policy read from res/raw/vision_policy_config.xml.
 */
public class VisionManager {
    private static final String TAG = "VisionManager";

    private static PolicyConfiguration sVisionConfig;

    private final Application mApplication;

    private VisionHandler mHandler;

    private VisionJobExecutor mJobExecutor;

    private VisionServiceBinder mVisionBinder;

    public VisionManager(Application application) {
        mApplication = application;
    }

    /**
     * Loads the policy and creates the job handler, on the calling thread's looper.
     */
    public void init() {
        loadVisionConfig(mApplication.getResources());
        mJobExecutor = new VisionJobExecutor(mApplication);
        mHandler = new VisionHandler();
        mHandler.setJobExecutor(mJobExecutor);
    }

    /**
     * Drops pending jobs and stops the running ones.
     */
    public void quit() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mJobExecutor != null) {
            mJobExecutor.quit();
        }
    }

    public VisionHandler getHandler() {
        return mHandler;
    }

    /**
     * The binder of background classification, made on first use (it finds this manager through
     * the vision feature, so it cannot be made before init()).
     */
    public synchronized VisionServiceBinder getVisionBinder() {
        if (mVisionBinder == null) {
            mVisionBinder = new VisionServiceBinder();
        }
        return mVisionBinder;
    }

    /**
     * Whether the device has the AI processor ("IPU") the engine can run on. Without the device's
     * AI engine there is none, so classification runs on the GPU setting.
     */
    public boolean isSupportIpu() {
        return false;
    }

    /**
     * The start/stop policy of background classification; null before any manager was
     * initialised or when the policy cannot be read.
     */
    public static synchronized PolicyConfiguration getVisionConfig() {
        return sVisionConfig;
    }

    private static synchronized void loadVisionConfig(Resources resources) {
        if (sVisionConfig != null) {
            return;
        }
        try (InputStream in = resources.openRawResource(R.raw.vision_policy_config)) {
            sVisionConfig = new PolicyConfigXmlParser().parse(in);
        } catch (IOException | XmlPullParserException | Resources.NotFoundException e) {
            GalleryLog.error(TAG, "read vision policy failed: " + e.getMessage());
        }
    }
}
