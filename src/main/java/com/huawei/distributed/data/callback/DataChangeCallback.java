/*
 * Receives data-change notifications over binder and hands them to an IDataChangeListener on a
 * shared background thread. Small changes arrive as a parcelled ChangedDataContent in
 * onDataChanged. Large changes arrive as SharedMemory in onDataChangedLarge, which maps the
 * memory, rebuilds the insert, update and delete lists, and then calls onDataChanged, so both
 * paths reach the listener the same way. Listener calls are queued, so the binder call returns
 * before the listener runs.
 */
package com.huawei.distributed.data.callback;

import android.os.SharedMemory;
import android.system.ErrnoException;

import com.huawei.distributed.data.client.ChangedDataContent;
import com.huawei.distributed.data.client.IDataChangeListener;
import com.huawei.distributed.data.client.SharedData;
import com.huawei.distributed.data.utils.Utils;
import com.huawei.distributed.data.utils.log.RSLog;

import java.io.IOException;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * this is impl for data change callback
 */
public class DataChangeCallback extends IDataChangeCallback.Stub {
    private static final String TAG = "DataChangeCallback";
    /**
     * One single-thread executor is shared by every instance, so listener calls run off the
     * binder thread and are delivered in the order they arrive.
     */
    private static ExecutorService executorService = Executors.newSingleThreadExecutor(
                                                        );
    /**
     * May be null; onDataChanged then drops every change, though onDataChangedLarge still maps and
     * parses its buffer first.
     */
    private IDataChangeListener dataChangeListener;

    public DataChangeCallback(IDataChangeListener dataChangeListener) {
        this.dataChangeListener = dataChangeListener;
    }

    @Override
    public void onDataChanged(final int originalResultCode,
                              final ChangedDataContent allChangedData,
                              final int needCallBackCode,
                              final boolean hasMoreData) {
        if (dataChangeListener != null) {
            executorService.execute(() -> {
                // The timing log runs on the executor thread only when performance testing is on,
                // so the time it records is when delivery starts, not when the binder call
                // arrived.
                if (Utils.isPerformanceTestOpen()) {
                    RSLog.i(TAG, "onDataChanged begin time: "
                                + System.currentTimeMillis() + " progress: "
                                + needCallBackCode + " result: " + hasMoreData);
                }
                dataChangeListener.onDataChanged(originalResultCode, allChangedData,
                        needCallBackCode, hasMoreData);
            });
        }
    }

    @Override
    public void onDataChangedLarge(final int originalResultCode,
                                   SharedMemory sharedMemory,
                                   final int needCallBackCode,
                                   final boolean hasMoreData) {
        ByteBuffer byteBuffer = null;
        try {
            if (sharedMemory == null) {
                RSLog.e(TAG, "sharedMemory is null");
                return;
            }
            byteBuffer = sharedMemory.mapReadOnly();
            if (byteBuffer == null) {
                RSLog.e(TAG, "byteBuffer is null");
                return;
            }
            // All three lists are read from the one mapped buffer in the order inserts, updates,
            // deletes, and only the deletes call passes true.
            final List<SharedData> inserts = Utils.transformByteBufferToSharedDataList(
                false, byteBuffer);
            final List<SharedData> updates = Utils.transformByteBufferToSharedDataList(
                false, byteBuffer);
            final List<SharedData> deletes = Utils.transformByteBufferToSharedDataList(
                true, byteBuffer);
            ChangedDataContent changedDataSets = new ChangedDataContent(inserts, updates, deletes);
            onDataChanged(originalResultCode, changedDataSets, needCallBackCode, hasMoreData);
        } catch (ErrnoException | IOException | IndexOutOfBoundsException
                 | BufferOverflowException  exception) {
            // Mapping or parsing failures of these types are only logged, at debug level, and the
            // listener is not called for this change.
            RSLog.d(TAG, "onDataChangedLarge is failed" + exception.getMessage());
        } finally {
            // Runs on every exit, including the early returns and caught failures, so the mapping
            // is released and the shared memory closed after the lists are built synchronously; a
            // null sharedMemory has nothing to release.
            if (sharedMemory != null) {
                if(byteBuffer != null) {
                    SharedMemory.unmap(byteBuffer);
                }
                sharedMemory.close();
            }
        }
    }
}
