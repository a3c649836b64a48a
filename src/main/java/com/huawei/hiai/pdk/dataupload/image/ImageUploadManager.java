/*
 * Runs image uploads, cloud-data deletion and teardown as tasks on one dispatcher queue, behind a
 * lazily created singleton. init validates the config and starts the dispatcher loop. dataUpload,
 * deleteCloudData and destroy first check the init flag: when it is false they report an error
 * code through the callback, otherwise they enqueue work that ImageUploadHelper carries out. init
 * and the final stage of the destroy task lock the same instance.
 */
package com.huawei.hiai.pdk.dataupload.image;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hiai.pdk.dataupload.DataCacheManager;
import com.huawei.hiai.pdk.dataupload.DataUploadAuthManager;
import com.huawei.hiai.pdk.dataupload.DataUploadResultCode;
import com.huawei.hiai.pdk.dataupload.IDataUploadCallback;
import com.huawei.hiai.pdk.dataupload.base.IDataUpload;
import com.huawei.hiai.pdk.dataupload.bean.DataUploadConfig;
import com.huawei.hiai.pdk.unifiedaccess.AuthInfo;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.pdk.utils.NetworkUtil;

public class ImageUploadManager implements IDataUpload<DataUploadConfig, ImageMainData, IDataUploadCallback> {
    private static final int ASYNCHRONOUS_UPLOAD_QUEUE_SIZE_THRESHOLD = 10;
    private static final String TAG = "ImageUploadManager";
    private Context mContext;
    private IDataUploadCallback mDataUploadCallback;
    private DataUploadConfig mDataUploadConfig;
    private ImageUploadDispatcher mImageUploadDispatcher = new ImageUploadDispatcher();
    /**
     * Volatile so that calls on other threads see init and destroy change it without taking the
     * lock. destroy clears it at call time, before its queued task runs.
     */
    private volatile boolean mIsInitSuccess = false;

    private ImageUploadManager() {
    }

    private static final class InstanceHolder {
        private static final ImageUploadManager INSTANCE = new ImageUploadManager();

        private InstanceHolder() {
        }
    }

    public static ImageUploadManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override // com.huawei.hiai.pdk.dataupload.base.IDataUpload
    public boolean init(Context context, DataUploadConfig dataUploadConfig, IDataUploadCallback iDataUploadCallback) {
        HiAILog.i(TAG, "init");
        // The callback is stored even when validation fails, so the next rejected call reports its
        // error code to it.
        synchronized (this) {
            this.mDataUploadCallback = iDataUploadCallback;
            if (!isParameterValid(context, dataUploadConfig)) {
                this.mIsInitSuccess = false;
                return false;
            }
            HiAILog.i(TAG, "upload model is:" + dataUploadConfig.getUploadMode());
            this.mContext = context;
            this.mDataUploadConfig = dataUploadConfig;
            this.mIsInitSuccess = true;
        }
        this.mImageUploadDispatcher.startTakeLoop();
        return true;
    }

    /**
     * Requires a context, a config, and auth info with a non-empty device id, ak and sk. It also
     * requires a non-empty app name, app version, algorithm name and algorithm version.
     * TextUtils.isEmpty treats null and "" alike, and each failure logs its own message.
     */
    private boolean isParameterValid(Context context, DataUploadConfig dataUploadConfig) {
        if (context == null) {
            HiAILog.e(TAG, "context is invalid");
            return false;
        } else if (dataUploadConfig == null) {
            HiAILog.e(TAG, "dataUploadConfig is invalid");
            return false;
        } else {
            AuthInfo authInfo = dataUploadConfig.getAuthInfo();
            if (authInfo == null || TextUtils.isEmpty(authInfo.getDeviceId()) || TextUtils.isEmpty(authInfo.getAk()) || TextUtils.isEmpty(authInfo.getSk())) {
                HiAILog.e(TAG, "authInfo is invalid");
                return false;
            } else if (!TextUtils.isEmpty(dataUploadConfig.getAppName()) && !TextUtils.isEmpty(dataUploadConfig.getAppVersion()) && !TextUtils.isEmpty(dataUploadConfig.getAlgorithmName()) && !TextUtils.isEmpty(dataUploadConfig.getAlgorithmVersion())) {
                return true;
            } else {
                HiAILog.e(TAG, "app or algorithm information is invalid");
                return false;
            }
        }
    }

    @Override // com.huawei.hiai.pdk.dataupload.base.IDataUpload
    public void dataUpload(ImageMainData imageMainData) {
        HiAILog.i(TAG, "dataUpload");
        if (!this.mIsInitSuccess) {
            HiAILog.e(TAG, "initialization failed when dataUpload was invoked");
            onResultCallback(DataUploadResultCode.ERROR_INVALID_UPLOAD_PARAMETER);
            // Dropping the callback after one error report means a second call made while
            // uninitialized only logs the null-callback warning.
            this.mDataUploadCallback = null;
            return;
        }
        this.mImageUploadDispatcher.put(() -> {
            HiAILog.i(TAG, "do dataUpload task");
            // a long backlog of pending tasks switches the request to asynchronous upload
            boolean isQueueCrowded = this.mImageUploadDispatcher.getQueueSize() > ASYNCHRONOUS_UPLOAD_QUEUE_SIZE_THRESHOLD;
            // The crowded flag is measured when the task runs, not when it is queued: with 11
            // tasks still waiting it is true, with exactly 10 it is false. Context, config and
            // callback are also read at that moment, not at the dataUpload call.
            ImageUploadHelper.getInstance().processImageUploadRequest(this.mContext, imageMainData, isQueueCrowded, this.mDataUploadConfig, this.mDataUploadCallback);
        });
    }

    @Override // com.huawei.hiai.pdk.dataupload.base.IDataUpload
    public void deleteCloudData() {
        HiAILog.i(TAG, "deleteCloudData");
        if (!this.mIsInitSuccess) {
            HiAILog.e(TAG, "initialization failed when deleteCloudData was invoked");
            onResultCallback(DataUploadResultCode.ERROR_INVALID_DELETE_PARAMETER);
            this.mDataUploadCallback = null;
            return;
        }
        this.mImageUploadDispatcher.clear();
        this.mImageUploadDispatcher.put(() -> {
            HiAILog.i(TAG, "do deleteCloudData task");
            // Local cache and auth data are cleared before the network check, so they are gone
            // even when the cloud deletion then fails for lack of a network.
            clearData();
            if (!NetworkUtil.isNetworkConnected(this.mContext)) {
                HiAILog.w(TAG, "it's network problem when deleteCloudData was invoked");
                onResultCallback(DataUploadResultCode.ERROR_DELETE_NETWORK_EXCEPTION);
                return;
            }
            ImageUploadHelper.getInstance().deleteCloudData(this.mContext, this.mDataUploadConfig, this.mDataUploadCallback);
        });
    }

    @Override // com.huawei.hiai.pdk.dataupload.base.IDataUpload
    public void destroy() {
        HiAILog.i(TAG, "destroy");
        if (!this.mIsInitSuccess) {
            HiAILog.e(TAG, "initialization failed when destroy was invoked");
            onResultCallback(DataUploadResultCode.ERROR_INVALID_DESTROY_PARAMETER);
            this.mDataUploadCallback = null;
            return;
        }
        // These values are captured now because a later init may replace the fields, or they may
        // be set to null, before the queued task runs. The task uses these copies for its flush
        // and for the reinit notice.
        final Context oldContext = this.mContext;
        final DataUploadConfig oldConfig = this.mDataUploadConfig;
        final IDataUploadCallback oldCallback = this.mDataUploadCallback;
        this.mIsInitSuccess = false;
        // The task first calls executeDataUpload repeatedly, in EFFICIENCY mode with the crowded
        // flag false, until it returns false, which sends cached data before teardown.
        this.mImageUploadDispatcher.put(() -> {
            HiAILog.i(TAG, "do destroy task");
            // flush all cached data before tearing down
            while (ImageUploadHelper.getInstance().executeDataUpload(oldContext, oldConfig, DataUploadConfig.UploadMode.EFFICIENCY, false, oldCallback)) {
                HiAILog.d(TAG, "upload successfully when destroy was invoked");
            }
            synchronized (this) {
                // Inside the lambda, this is the manager, so this lock is the same one init holds.
                // That makes the reinit check and the teardown atomic against a concurrent init.
                if (this.mIsInitSuccess) {
                    // init() succeeded again while this task was queued, so the new state is kept.
                    HiAILog.i(TAG, "reinitialized before destroy task ran");
                    if (oldCallback != null) {
                        oldCallback.onResult(DataUploadResultCode.SUCCESS_DESTROY_SERVICE, null);
                    }
                    return;
                }
                // Teardown order is: drop queued tasks, stop the loop, clear cache and auth data,
                // report success while the callback is still set, then null the shared fields.
                this.mImageUploadDispatcher.clear();
                this.mImageUploadDispatcher.stopTakeLoop();
                clearData();
                onResultCallback(DataUploadResultCode.SUCCESS_DESTROY_SERVICE);
                this.mContext = null;
                this.mDataUploadConfig = null;
                this.mDataUploadCallback = null;
            }
        });
    }

    private void clearData() {
        DataCacheManager.getInstance().clearCacheData();
        DataUploadAuthManager.getInstance().clearAuthData();
    }

    private void onResultCallback(DataUploadResultCode dataUploadResultCode) {
        // The field is read into a local once, so the null check and the call use the same
        // reference even if another thread nulls the field in between. The second argument to
        // onResult is always null here.
        IDataUploadCallback dataUploadCallback = this.mDataUploadCallback;
        if (dataUploadCallback == null) {
            HiAILog.w(TAG, "mDataUploadCallback is null");
        } else {
            dataUploadCallback.onResult(dataUploadResultCode, null);
        }
    }
}
