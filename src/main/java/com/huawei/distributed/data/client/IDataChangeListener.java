package com.huawei.distributed.data.client;

/**
 * Implemented by the receiver to receive Data Changed data.
 */
public interface IDataChangeListener {
    /**
     * This function is to be called when  Data is changed
     *
     * @param notifyType   notify type
     * @param changedData  new data
     * @param progress     progress
     * @param isFinished   whether the change notification is finished
     */
    void onDataChanged(int notifyType, ChangedDataContent changedData, int progress, boolean isFinished);
}
