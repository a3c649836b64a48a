package com.huawei.vision.server.common;

/**
 * Hears how a vision processor's run goes: started, stopped, done with its data, idle (nothing left
 * to do) or failed. The batch classifier drives its pipeline from these calls.
 */
public abstract class Callback {
    public abstract void onStartCompleted();

    public abstract void onStopCompleted();

    public abstract void onProcessDone();

    public abstract void onProcessIdling();

    public abstract void onErrors();
}
