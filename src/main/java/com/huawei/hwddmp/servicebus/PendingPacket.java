/*
 * Lets one thread wait, up to a timeout, for the data of a given sequence number that another
 * thread later supplies through setData.
 */
package com.huawei.hwddmp.servicebus;

import android.os.ConditionVariable;

public class PendingPacket {
    public int seq;
    public byte[] data;
    private ConditionVariable dataCV;

    public PendingPacket(int seq) {
        this.seq = seq;
        this.data = null;
        this.dataCV = new ConditionVariable(false);
    }

    public void setData(byte[] data) {
        this.data = data;
        this.dataCV.open();
    }

    public byte[] getData(long timeout) {
        // Returns early once setData opens the condition; on timeout without setData it returns
        // null.
        this.dataCV.block(timeout);
        return data;
    }
}
