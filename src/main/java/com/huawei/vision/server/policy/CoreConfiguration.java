/*
 * Takes a per-core thread count, a core name and default and turbo temperature limits, intervals
 * and deltas; the constructor keeps none of them.
 */
package com.huawei.vision.server.policy;

public class CoreConfiguration {
    public CoreConfiguration(int threads, String coreName, float quickStopTemperature, float defaultTemperatureInterval,
                             float turboTemperatureInterval, float defaultTemperatureDelta,
                             float turboTemperatureDelta, float defaultMaxTemperature, float turboMaxTemperature) {
    }
}
