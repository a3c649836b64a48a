/*
 * Wraps the parsed startup configuration and holds the condition names, active flag and id that
 * callers check against. PhoneStateReceiver consults checkConditionActive before adding each
 * listener.
 */
package com.huawei.vision.server.policy;

import java.util.List;
import java.util.Optional;

public class PolicyConfiguration {

    /**
     * The result PhoneStateReceiver compares checkConditionActive against before registering a
     * listener.
     */
    public static final int CONDITION_ACTIVE = 1;
    public static final int CONDITION_ID_BATTERYOK = 3;

    public static final String CONDITION_SCREENOFF = "SCREENOFF";
    public static final String CONDITION_CHARGEON = "CHARGEON";
    public static final String CONDITION_BATTERYOK = "BATTERYOK";
    public static final String CONDITION_DREAMINGSTART = "DREAMINGSTART";

    private StartupConfiguration mStartupConfiguration;

    public PolicyConfiguration(StartupConfiguration startupConfiguration) {
        mStartupConfiguration = startupConfiguration;
    }

    public StartupConfiguration getStartupConfiguration() {
        return mStartupConfiguration;
    }

    @Override
    public String toString() {
        // Shows only the start conditions, and needs a non-null startup configuration.
        return "StartupConfiguration : " + mStartupConfiguration.getStartConditions().toString();
    }

    /**
     * Searches the stop conditions, not the start ones, and returns the first match by id, so a
     * later duplicate id is never reached. A null configuration or no match gives an empty
     * Optional.
     */
    public static Optional<StartupCondition> getStartupConditionById(
            PolicyConfiguration policyConfiguration, int id) {
        if (policyConfiguration == null) {
            return Optional.empty();
        }
        List<StartupCondition> conditions = policyConfiguration.getStartupConfiguration().getStopConditions();
        int size = conditions.size();
        for (int i = 0; i < size; i++) {
            StartupCondition condition = conditions.get(i);
            if (condition.getId() == id) {
                return Optional.ofNullable(condition);
            }
        }
        return Optional.empty();
    }

    public int checkConditionActive(List<StartupCondition> startupTriggers, String conditionName) {
        return CONDITION_ACTIVE;
    }

}
