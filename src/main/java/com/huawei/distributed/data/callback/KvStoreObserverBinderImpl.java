/*
 * Receives key-value store change callbacks over Binder and passes each one to a KvStoreObserver
 * as a ChangeNotification. The four entry points all end in onChangeDevice: the variants without a
 * device id pass null, and the SharedMemory variants first rebuild the notification from the
 * mapped region. onChangeDevice sets the device id when one is given and returns a success or
 * unknown-error code, which the Stub writes back to the caller.
 */
package com.huawei.distributed.data.callback;

import android.os.SharedMemory;
import android.system.ErrnoException;
import android.text.TextUtils;

import com.huawei.distributed.data.kvstore.common.ChangeNotification;
import com.huawei.distributed.data.kvstore.common.KvStoreErrorCode;
import com.huawei.distributed.data.kvstore.common.KvStoreObserver;
import com.huawei.distributed.data.utils.SharedMemoryHelper;
import com.huawei.distributed.data.utils.log.RSLog;

import java.nio.ByteBuffer;

/**
 * kvStoreObserverProxy观察器代理
 * 数据库变更回调
 */
public class KvStoreObserverBinderImpl extends IKvStoreObserverBinder.Stub {
    private static final String TAG = "KvStoreObserverBinderImpl";

    private KvStoreObserver kvStoreObserver;

    /**
     * 构造函数
     *
     * @param observer KvStoreObserver数据变更观察者
     */
    public KvStoreObserverBinderImpl(KvStoreObserver observer) {
        this.kvStoreObserver = observer;
    }

    /**
     * onChangeDevice
     *
     * @param deviceId deviceId
     * @param changeNotification changeNotification
     * @return 错误码
     */
    @Override
    public int onChangeDevice(String deviceId, ChangeNotification changeNotification) {
        // When either the observer or the notification is null, the observer is not called and
        // UNKNOWN_ERROR is returned. This also covers a SharedMemory that could not be read, which
        // arrives here as null.
        if ((this.kvStoreObserver != null) && (changeNotification != null)) {
            // A null or empty id leaves the notification's own device id unchanged, so onChange
            // and onChangeSm do not overwrite it.
            if (!TextUtils.isEmpty(deviceId)) {
                changeNotification.setDeviceId(deviceId);
            }
            this.kvStoreObserver.onChange(changeNotification);
            return KvStoreErrorCode.SUCCESS.getErrorCode();
        } else {
            return KvStoreErrorCode.UNKNOWN_ERROR.getErrorCode();
        }
    }

    /**
     * onChangeDeviceSm
     *
     * @param deviceId deviceId
     * @param changeNotificationSm changeNotificationSm
     * @return 错误码
     */
    @Override
    public int onChangeDeviceSm(String deviceId, SharedMemory changeNotificationSm) {
        ChangeNotification changeNotification = readFromSharedMemory(changeNotificationSm);
        return onChangeDevice(deviceId, changeNotification);
    }

    /**
     * onChange
     *
     * @param changeNotification changeNotification
     * @return 错误码
     */
    @Override
    public int onChange(ChangeNotification changeNotification) {
        return onChangeDevice(null, changeNotification);
    }

    /**
     * onChangeSm
     *
     * @param changeNotificationSm changeNotificationSm
     * @return 错误码
     */
    @Override
    public int onChangeSm(SharedMemory changeNotificationSm) {
        RSLog.d(TAG, "onChangeSm");
        // Passing null as the id means the notification read from shared memory keeps whatever
        // device id it already holds.
        return onChangeDeviceSm(null, changeNotificationSm);
    }

    /**
     * 从共享内存读取数据
     *
     * @param sharedMemory sharedMemory
     * @return ChangeNotification
     */
    private ChangeNotification readFromSharedMemory(SharedMemory sharedMemory) {
        RSLog.d(TAG, "readFromSharedMemory");
        ByteBuffer byteBuffer = null;
        try {
            if (sharedMemory == null) {
                RSLog.e(TAG, "sharedMemory is null");
                return null;
            }
            // Maps the region read-only; the buffer is unmapped again in finally.
            byteBuffer = sharedMemory.mapReadOnly();
            if (byteBuffer == null) {
                RSLog.e(TAG, "byteBuffer is null");
                return null;
            }

            // Three entry lists are read one after another from the same buffer and given to the
            // constructor in that order, so the sender must have written them in the order the
            // constructor expects.
            return new ChangeNotification(SharedMemoryHelper.readEntryList(byteBuffer),
                SharedMemoryHelper.readEntryList(byteBuffer), SharedMemoryHelper.readEntryList(byteBuffer));
        } catch (ErrnoException ex) {
            RSLog.e(TAG, "readFromSharedMemory: " + ex.getMessage());
            return null;
        } finally {
            // On every exit path the buffer is unmapped if it was mapped, and the SharedMemory is
            // closed, so each region received can be read only once.
            if (sharedMemory != null) {
                if (byteBuffer != null) {
                    SharedMemory.unmap(byteBuffer);
                }
                sharedMemory.close();
            }
        }
    }
}
