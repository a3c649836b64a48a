package com.huawei.vision.server.policy;

/**
 * One condition of the vision service's start/stop policy, as PolicyConfigXmlParser reads it:
 * its id (1 screen off, 2 charging, 3 battery level), name, whether it is active (1) and its value
 * (the battery percentage for id 3).
 */
public class StartupCondition {
    private final int mId;

    private final String mName;

    private final int mActive;

    private final int mValue;

    public StartupCondition(int id, String name, int active, int value) {
        mId = id;
        mName = name;
        mActive = active;
        mValue = value;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public int getActive() {
        return mActive;
    }

    public int getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        return "StartupCondition{id=" + mId + ", name=" + mName + ", active=" + mActive + ", value=" + mValue + "}";
    }
}
