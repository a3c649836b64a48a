/*
 * Receives sync-completed notifications over binder and runs IDataSyncListener.syncCompleted with
 * the device map on a background pool; a null listener drops them.
 */
package com.huawei.distributed.data.callback;

import com.huawei.distributed.data.client.IDataSyncListener;
import com.huawei.distributed.data.utils.Utils;
import com.huawei.distributed.data.utils.log.RSLog;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * this is impl for data sync callback
 */
public class DataSyncCallback extends IDataSyncCallback.Stub {
    private static final String TAG = "DataSyncCallback";
    /**
     * Sixteen threads are shared by all instances, so completions can reach listeners concurrently
     * and not necessarily in arrival order, unlike the single-thread delivery in
     * DataChangeCallback.
     */
    private static ExecutorService executorService = Executors.newFixedThreadPool(
        16);
    private IDataSyncListener dataSyncListener;

    public DataSyncCallback(IDataSyncListener dataSyncListener) {
        this.dataSyncListener = dataSyncListener;
    }

    @Override
    public void syncCompleted(final Map devices) {
            if (dataSyncListener != null) {
                executorService.execute(() -> {
                    // Logs the start time only in performance-test mode.
                    if (Utils.isPerformanceTestOpen()) {
                        RSLog.i(TAG, "onDataSyncChanged begin time: "
                            + System.currentTimeMillis());
                    }
                    dataSyncListener.syncCompleted(devices);
                });
            }
    }
}
