package com.huawei.hvi.foundation.utils.analyze;

import com.huawei.hvi.foundation.utils.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.DelayConcentrator;

/**
 * the Delay Analyzer is used to analyze the delay between different time point.<br>
 * <P>DelayAnalyzer support record time point and to get the delay between two points.
 * two points' delay can be defined, when corresponding time points are recorded, the
 * delay will be calculate automatically.
 * </P>
 *
 * <P>
 * implements {@code IAnalyzer}
 * </P>
 *
 * @see IAnalyzer
 */
public class DelayAnalyzer implements IAnalyzer {
    /**
     * Default upper bound in ms: 30 * 60 * 1000 = 1,800,000. Delays at or above it count as
     * invalid.
     */
    private static final int MAX_REASONABLE_DELAY_VALUE = 30 * 60 * 1000; // 30分钟

    private static final AtomicInteger UNIQUE_ID_GENERATER = new AtomicInteger(0);

    private static final String TAG = "DelayAnalyzer";

    /**
     * Shared by every analyzer. Averages are kept per analyzer name and target point.
     */
    private static DelayConcentrator concentrator = new DelayConcentrator();

    /**
     * Rules are keyed by analyzer name. An analyzer copies them only in its constructor, so rules
     * defined later do not reach existing instances.
     */
    private static Map<String, DelayDefinition> delayDefinition = new HashMap<String, DelayDefinition>();

    private final int UNIQUE_ID;

    private final String name;

    private int maxReasonableDelayValue = MAX_REASONABLE_DELAY_VALUE;

    private boolean enabled = true;

    private Map<String, TimeStampValue> timeStampValueObjects = new HashMap<String, TimeStampValue>();

    /**
     * Such instances have id -1, copy no rules and so store only raw timestamps.
     */
    DelayAnalyzer() {
        this.UNIQUE_ID = -1;
        this.name = "NotSet";
    }

    /**
     * 启动或停止DelayAnalyzer，启用或停用时间点记录和依赖来源对象
     *
     * @param enable true表示启用 false表示停用
     */
    @Override
    public void enable(boolean enable) {
        enabled = enable;
    }

    /**
     * obtain the unique identity.
     *
     * @return the unique identity
     */
    @Override
    public int getUniqueId() {
        return UNIQUE_ID;
    }

    DelayAnalyzer(String name) {
        this.name = name;
        UNIQUE_ID = UNIQUE_ID_GENERATER.getAndIncrement();
        copyRelations();
    }

    /**
     * add delay rule when defined, when corresponding time point is recorded, the delay will be calculated out.
     *
     * @param key name of the analyzer the rule belongs to
     * @param targetPoint the point the calculated delay is stored under
     * @param depPoint the point the delay is measured from
     * @param sourcePoint the point whose recording triggers the calculation
     * @param report {@code true} if need report to analytics, else {@code false}
     */
    public static void defineDelayRule(String key, String targetPoint, String depPoint, String sourcePoint,
        boolean report) {
        DelayDefinition definition = delayDefinition.get(key);
        if (definition == null) {
            definition = new DelayDefinition();
            delayDefinition.put(key, definition);
        }
        // addRelation names its parameters differently: depPoint arrives as its sourcePoint, and
        // sourcePoint (the trigger) as its point. Repeated calls add relations without removing
        // duplicates.
        definition.addRelation(targetPoint, depPoint, sourcePoint, report);
    }

    /**
     * define the max reasonable delay value, default 30 minutes
     *
     * @param maxReasonableDelayValue the time length of ms
     */
    public void setMaxReasonableDelayValue(int maxReasonableDelayValue) {
        this.maxReasonableDelayValue = maxReasonableDelayValue;
    }

    /**
     * 记录时间
     *
     * @param point 时间点名称
     */
    @Override
    public void recordPoint(String point) {
        if (!enabled) {
            return;
        }
        // A recorded point stores an absolute wall-clock time in ms. Only target points hold real
        // delays.
        long time = System.currentTimeMillis();
        TimeStampValue timeStampValue = timeStampValueObjects.get(point);
        if (timeStampValue == null) {
            timeStampValueObjects.put(point, createValueObject(time, null));
        } else {
            timeStampValue.record(time);
        }
    }

    /**
     * Returns -1 when disabled, unknown or out of range. Raw points hold timestamps, which fail
     * the range check, so only computed targets return a delay.
     */
    public long getDelay(String point) {
        if (!enabled) {
            return -1L;
        }

        TimeStampValue value = timeStampValueObjects.get(point);

        if (value != null && isDelayValid(value.delay)) {
            return value.delay;
        } else {
            return -1L;
        }

    }

    /**
     * 取平均值
     *
     * @param point 时间点名称
     * @return 平均值
     */
    @Override
    public long getAvgDelay(String point) {
        if (!enabled) {
            return -1L;
        }

        // Fed only by relations defined with report true whose delay was in range.
        long time = concentrator.getAverageDelay(name, point);
        return time;
    }

    private void copyRelations() {
        DelayDefinition definition = delayDefinition.get(name);
        if (definition == null) {
            Log.w(TAG, "no delay definition for " + name);
        } else {
            for (Map.Entry<String, List<DelayRelation>> e : definition.pointRelations.entrySet()) {
                // Trigger points start at 0 with their relation list.
                timeStampValueObjects.put(e.getKey(), createValueObject(0, e.getValue()));
            }
        }
    }

    private TimeStampValue createValueObject(long delay, final List<DelayRelation> relations) {
        TimeStampValue value = new TimeStampValue();
        value.delay = delay;
        value.relations = relations;
        return value;
    }

    class TimeStampValue {
        private long delay;

        private List<DelayRelation> relations;

        private TimeStampValue() {
        }

        void record(long time) {
            // Stored first, so this time also serves as the dependency time for relations that
            // depend on this point.
            delay = time;
            if (relations == null) {
                return;
            }
            for (DelayRelation relation : relations) {
                // Example: dep at 1,000 ms and trigger at 1,250 ms store 250 under the target. A
                // dep never recorded, or a trigger still at 0, yields the raw time, which fails
                // isDelayValid and is not reported.
                TimeStampValue sourceValue = timeStampValueObjects.get(relation.sourcePoint);
                long sourceDelay = computeDelay(sourceValue);
                // The target gets a new value object without relations on every trigger.
                timeStampValueObjects.put(relation.targetPoint, createValueObject(sourceDelay, null));
                if (relation.report && isDelayValid(sourceDelay)) {
                    concentrator.addDelay(name, relation.targetPoint, sourceDelay);
                }
            }
        }

        long computeDelay(TimeStampValue sourceValue) {
            if (sourceValue == null) {
                return delay;
            } else {
                return delay - sourceValue.delay;
            }
        }
    }

    private boolean isDelayValid(long delay) {
        // Rejects negative results (dep recorded after the trigger) as well as values at or above
        // the limit.
        return delay >= 0 && delay < maxReasonableDelayValue;
    }

    static class DelayRelation {
        String sourcePoint;

        String targetPoint;

        boolean report;

        private DelayRelation() {
        }

        static DelayRelation create(String sourcePoint, String targetPoint, boolean report) {
            DelayRelation relation = new DelayRelation();
            relation.sourcePoint = sourcePoint;
            relation.targetPoint = targetPoint;
            relation.report = report;
            return relation;
        }
    }

    static class DelayDefinition {
        Map<String, List<DelayRelation>> pointRelations = new HashMap<String, List<DelayRelation>>();

        private DelayDefinition() {
        }

        /**
         * Grouped under the trigger point so that recording it evaluates all its relations.
         */
        void addRelation(String targetPoint, String sourcePoint, String point, boolean report) {
            List<DelayRelation> relations = pointRelations.get(point);
            if (relations == null) {
                relations = new ArrayList<DelayRelation>();
                pointRelations.put(point, relations);
            }
            relations.add(DelayRelation.create(sourcePoint, targetPoint, report));
        }
    }

}
