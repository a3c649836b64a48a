/*
 * Holds a native listener handle plus two scheduled thread pools, one for request work and one for
 * response work. startListener must run before triggers are added or tasks are scheduled: it
 * builds the pools, then asks the native layer for a handle and passes itself as the callback
 * object. onDataEvent queues the subclass's processDataEvent on the response pool. addTrigger,
 * modTrigger and delTrigger register file descriptors against the handle, and stopListener frees
 * the handle and shuts down both pools.
 */
package com.huawei.hwddmp.servicebus;

import android.util.Log;

import java.io.FileDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

abstract class BaseListener {
    private static final String TAG = "BaseListener";
    /**
     * Event bit masks; EpollListener tests EPOLLERR and EPOLLHUP to decide whether events are
     * forwarded.
     */
    protected static final int EPOLLIN = 0x1;
    protected static final int EPOLLOUT = 0x4;
    protected static final int EPOLLERR = 0x8;
    protected static final int EPOLLHUP = 0x10;
    /**
     * Trigger modes passed as the events argument of addTrigger and modTrigger; DirectChannel and
     * EpollListener use ONESHOT_TRIGGERED.
     */
    public static final int LEVEL_TRIGGERED = 0;
    public static final int EDGE_TRIGGERED = 0x1;
    public static final int ONESHOT_TRIGGERED = 0x2;
    public static final int ONESHOT_OUT_TRIGGERED = 0x3;
    /**
     * Zero means no native listener exists, so startListener and stopListener use it as the
     * started flag.
     */
    private long nativeHandle = 0;
    private ScheduledThreadPoolExecutor requestPool = null;
    private ScheduledThreadPoolExecutor responsePool = null;
    /**
     * Values meant for setTrafficClass, which writes them as the IP_TOS socket option.
     */
    public static final int NORMAL_PRIORITY_TRAFFIC_CLASS = 0;
    public static final int LOW_PRIORITY_TRAFFIC_CLASS = 32;
    public static final int HIGH_PRIORITY_TRAFFIC_CLASS = 248;

    /**
     * Returns 0 on success or when already started, and -1 for a non-positive thread count or a
     * native failure. The pools are created before the native handle, so work can be scheduled as
     * soon as the handle exists. On native failure the pools are kept, and the next call reuses
     * them.
     */
    protected int startListener(int requestThreadNum, int responseThreadNum) {
        if ((requestThreadNum <= 0) || (responseThreadNum <= 0)) {
            Log.e(TAG, "invalid param");
            return -1;
        }

        if (this.nativeHandle != 0) {
            Log.i(TAG, "listener already started");
            return 0;
        }

        if (this.requestPool == null) {
            this.requestPool = new ScheduledThreadPoolExecutor(requestThreadNum);
        }
        if (this.responsePool == null) {
            this.responsePool = new ScheduledThreadPoolExecutor(responseThreadNum);
        }

        this.nativeHandle = DataBusSessionNative.createListenerNative(this, null, 0, null);
        if (this.nativeHandle == 0) {
            Log.e(TAG, "create listener failed");
            return -1;
        }

        return 0;
    }

    /**
     * Every step is guarded by a zero or null check, so repeated calls do nothing more.
     * shutdownNow discards queued tasks, and the nulled pools make schedule return null
     * afterwards.
     */
    protected void stopListener() {
        if (this.nativeHandle != 0) {
            DataBusSessionNative.freeListenerNative(this.nativeHandle);
            this.nativeHandle = 0;
        }

        if (this.requestPool != null) {
            this.requestPool.shutdownNow();
            this.requestPool = null;
        }
        if (this.responsePool != null) {
            this.responsePool.shutdownNow();
            this.responsePool = null;
        }
    }

    public void setTrafficClass(int fd, int trafficClass) {
        if (fd < 0) {
            Log.e(TAG, "set traffic class failed: invalid param");
            return;
        }
        try {
            // wrap the raw fd in a FileDescriptor via reflection
            FileDescriptor fds = new FileDescriptor();
            // Os.setsockoptInt needs a FileDescriptor, so the raw int is written into the private
            // descriptor field of a fresh one.
            Field descriptor = FileDescriptor.class.getDeclaredField("descriptor");
            descriptor.setAccessible(true);
            descriptor.set(fds, fd);

            android.system.Os.setsockoptInt(fds, android.system.OsConstants.IPPROTO_IP,
                    android.system.OsConstants.IP_TOS, trafficClass);

            // The option is read back through a reflective getsockoptInt lookup, to compare the
            // stored value with the requested one.
            Class<?> clazz = Class.forName("android.system.Os");
            Method method = clazz.getMethod("getsockoptInt", FileDescriptor.class, int.class, int.class);
            int aa = (int) method.invoke(null, fds, android.system.OsConstants.IPPROTO_IP,
                    android.system.OsConstants.IP_TOS);
            if (aa != trafficClass) {
                Log.e(TAG, "set traffic class failed:  " + fd + aa + " " + trafficClass);
            } else {
                Log.i(TAG, "set traffic class successfully:  " + fd + " " + aa);
            }
        } catch (ClassNotFoundException | NoSuchFieldException | SecurityException | IllegalArgumentException
                | IllegalAccessException | android.system.ErrnoException | NoSuchMethodException
                | InvocationTargetException e) {
            Log.e(TAG, "set traffic class error: " + e.getMessage());
        }
    }

    public boolean onConnectEvent(int events, int fd, String remoteIp) {
        Log.e(TAG, "onConnectEvent should never be called");
        return false;
    }

    /**
     * Runs processDataEvent on the response pool (request flag false), not on the calling thread.
     * Returns false when the task could not be queued.
     */
    public boolean onDataEvent(final int events, final int fd) {
        return execute(new Runnable() {
            @Override
            public void run() {
                processDataEvent(events, fd);
            }
        }, false);
    }

    /**
     * Schedules with zero delay; returns true only when a Future came back.
     */
    public boolean execute(Runnable command, boolean request) {
        return schedule(command, 0, TimeUnit.NANOSECONDS, request) != null;
    }

    /**
     * Uses the request pool when request is true, and the response pool otherwise. Returns null
     * for a null unit or command, a missing or shut-down pool, or a rejected task, and callers
     * treat null as failure.
     */
    public Future schedule(Runnable command, long delay, TimeUnit unit, boolean request) {
        if (unit == null) {
            Log.e(TAG, "unit invalid param");
            return null;
        }

        if (command == null) {
            Log.e(TAG, "schedule invalid param");
            return null;
        }

        ScheduledThreadPoolExecutor threadPool = null;
        Future result = null;
        if (request) {
            threadPool = this.requestPool;
        } else {
            threadPool = this.responsePool;
        }
        if ((threadPool == null) || threadPool.isShutdown()) {
            Log.e(TAG, "threadPool is not available");
            return null;
        }

        try {
            result = threadPool.schedule(command, delay, unit);
        } catch (RejectedExecutionException e) {
            Log.e(TAG, "schedule failed:" + e.getMessage());
        }
        return result;
    }

    /**
     * Negative fds are rejected before the native call. Success means a native return of 0 on the
     * handle made by startListener; modTrigger and delTrigger follow the same rule.
     */
    public boolean addTrigger(int fd, int events) {
        if (fd < 0) {
            return false;
        }

        return DataBusSessionNative.addTriggerNative(this.nativeHandle, fd, events) == 0;
    }

    public boolean modTrigger(int fd, int events) {
        if (fd < 0) {
            return false;
        }

        return DataBusSessionNative.modTriggerNative(this.nativeHandle, fd, events) == 0;
    }

    public boolean delTrigger(int fd) {
        if (fd < 0) {
            return false;
        }

        return DataBusSessionNative.delTriggerNative(this.nativeHandle, fd) == 0;
    }

    protected abstract void processDataEvent(int events, int fd);
}
