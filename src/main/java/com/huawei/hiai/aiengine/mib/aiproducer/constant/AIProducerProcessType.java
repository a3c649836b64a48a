/*
 * Lists the processing kinds, each with a descriptive string that getName returns.
 */
package com.huawei.hiai.aiengine.mib.aiproducer.constant;

public enum AIProducerProcessType {
    AUTO_OPTIMIZE("AIProducer_process_auto_optimize"),
    BESTMOMENT("AIProducer_process_bestmoment"),
    REFLECTION_REMOVE("AIProducer_process_reflection_remove"),
    PASSERBY_REMOVE("AIProducer_process_passerby_remove");

    private String name;

    AIProducerProcessType(String name) {
        this.name = name;
    }

    /**
     * Returns the field string, which differs from the name stored by setProcessType.
     */
    public String getName() {
        return name;
    }

    /**
     * Matches constant names only and returns false for null. For example, "PASSERBY_REMOVE" gives
     * true and "AIProducer_process_passerby_remove" gives false.
     */
    public static boolean contains(String name) {
        if (name == null) {
            return false;
        }
        AIProducerProcessType[] processTypes = AIProducerProcessType.values();
        for (AIProducerProcessType type : processTypes) {
            if (type.name().equals(name)) {
                return true;
            }
        }
        return false;
    }
}
