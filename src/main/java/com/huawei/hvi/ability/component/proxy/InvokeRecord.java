/*
 * Holds timing and thread data for one proxied method call and logs how long it waited and ran. A
 * record is created with the method name, calling thread and invoke time; the start-execute time
 * and target thread are set later. recordInvokeDelay is called when the call finishes, because the
 * run duration is measured against the clock at that moment.
 */
package com.huawei.hvi.ability.component.proxy;

import android.os.SystemClock;

import com.huawei.hvi.ability.component.log.Logger;

/**
 * 调用Record
 *
 * @deprecated This class is deprecated.
 **/
@Deprecated
public class InvokeRecord {
    /**
     * Threshold in milliseconds for both waiting and running time; exceeding either switches the
     * log from debug to warning.
     */
    public static final long MAX_DURATION = 100;

    private String methodName;

    private long startInvokeTime;

    private long startExecuteTime;

    private long fromThreadId;

    private long toThreadId;

    private String logTag;

    /**
     * Leaves logTag null.
     */
    public InvokeRecord(String methodName, long fromThreadId, long startInvokeTime) {
        super();
        this.methodName = methodName;
        this.fromThreadId = fromThreadId;
        this.startInvokeTime = startInvokeTime;
    }

    public InvokeRecord(String logTag, String methodName, long fromThreadId, long startInvokeTime) {
        super();
        this.logTag = logTag;
        this.methodName = methodName;
        this.fromThreadId = fromThreadId;
        this.startInvokeTime = startInvokeTime;
    }

    public long getWaitingForRun() {
        // startExecuteTime defaults to 0, so until setStartExecuteTime is called this returns
        // minus startInvokeTime.
        return startExecuteTime - startInvokeTime;
    }

    public long getRunDuration() {
        // startExecuteTime must come from SystemClock.elapsedRealtime in milliseconds for this
        // difference to mean anything.
        return SystemClock.elapsedRealtime() - startExecuteTime;
    }

    public void recordInvokeDelay() {
        final long waitingForRun = getWaitingForRun();
        final long runDuration = getRunDuration();
        // Example: waiting 40 ms and running 150 ms logs a warning; exactly 100 ms for both still
        // logs at debug level, since the bound is inclusive.
        if (MAX_DURATION >= waitingForRun && MAX_DURATION >= runDuration) {
            Logger.d(logTag, "Invoke " + methodName + " from " + fromThreadId + " to " + toThreadId
                    + " waiting " + waitingForRun + "ms for execute! and execute cost " + runDuration + "ms");
        } else {
            Logger.w(logTag, "Invoke " + methodName + " from " + fromThreadId + " to " + toThreadId
                    + " waiting " + waitingForRun + "ms for execute! and execute cost " + runDuration + "ms");
        }
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public long getFromThreadId() {
        return fromThreadId;
    }

    public void setFromThreadId(long fromThreadId) {
        this.fromThreadId = fromThreadId;
    }

    public long getToThreadId() {
        return toThreadId;
    }

    public void setToThreadId(long toThreadId) {
        this.toThreadId = toThreadId;
    }

    public long getStartInvokeTime() {
        return startInvokeTime;
    }

    public void setStartInvokeTime(long startInvokeTime) {
        this.startInvokeTime = startInvokeTime;
    }

    public long getStartExecuteTime() {
        return startExecuteTime;
    }

    public void setStartExecuteTime(long startExecuteTime) {
        this.startExecuteTime = startExecuteTime;
    }

    public String getLogTag() {
        return logTag;
    }

    public void setLogTag(String logTag) {
        this.logTag = logTag;
    }
}
