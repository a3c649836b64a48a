/*
 * A wait with timeout built on a ReentrantLock and its Condition. One thread calls await, another
 * ends the wait with signal, which marks completion, or with interrupt, which makes it fail. Both
 * flags are cleared whenever await returns, so each await consumes one completion, and a signal
 * sent before await is still seen.
 */
package com.huawei.distributed.data.utils;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class Waiter {
    private Condition condition;
    private boolean completed = false;
    private boolean interrupted = false;
    private final ReentrantLock lock = new ReentrantLock();

    public Waiter() {
        this.condition = this.lock.newCondition();
    }

    /**
     * Returns true only on completion; a timeout, interrupt() or an interrupted thread gives
     * false, and interrupt wins if both flags are set. awaitNanos returns the time left, so a
     * spurious wakeup keeps the original deadline.
     */
    public boolean await(long time) {
        long nanos = TimeUnit.MILLISECONDS.toNanos(time);
        this.lock.lock();
        try {
            while (!this.interrupted) {
                if (this.completed) {
                    return true;
                }
                if (nanos <= 0) {
                    return false;
                }
                nanos = this.condition.awaitNanos(nanos);
            }
            return false;
        } catch (InterruptedException e) {
            return false;
        } finally {
            this.completed = false;
            this.interrupted = false;
            this.lock.unlock();
        }
    }

    public void interrupt() {
        this.lock.lock();
        try {
            this.interrupted = true;
            this.condition.signal();
        } finally {
            this.lock.unlock();
        }
    }

    public void signal() {
        this.lock.lock();
        try {
            this.completed = true;
            this.condition.signal();
        } finally {
            this.lock.unlock();
        }
    }
}
