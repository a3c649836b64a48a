/*
 * Holds the start and stop condition lists by reference, as the parser built them. Lists from the
 * parser are never null but may be empty.
 */
package com.huawei.vision.server.policy;

import java.util.List;

public class StartupConfiguration {

    private List<StartupCondition> mStartConditions;
    private List<StartupCondition> mStopConditions;

    public StartupConfiguration(List<StartupCondition> startupTriggers, List<StartupCondition> stopTriggers) {
        mStartConditions = startupTriggers;
        mStopConditions = stopTriggers;
    }

    public List<StartupCondition> getStartConditions() {
        return mStartConditions;
    }

    public List<StartupCondition> getStopConditions() {
        return mStopConditions;
    }
}
