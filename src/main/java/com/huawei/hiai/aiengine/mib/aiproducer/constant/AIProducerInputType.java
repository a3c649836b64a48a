/*
 * Lists the input kinds, each holding a longer descriptive string that getName returns.
 */
package com.huawei.hiai.aiengine.mib.aiproducer.constant;

public enum AIProducerInputType {
    SINGLE_IMAGE("AIProducer_input_single_image"),
    LIVEPHOTO("AIProducer_input_livephoto");

    private String name;

    AIProducerInputType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Compares against the constant name from name(), not the getName string. "SINGLE_IMAGE"
     * matches, but "AIProducer_input_single_image" does not.
     */
    public static boolean contains(String name) {
        if (name == null) {
            return false;
        }
        AIProducerInputType[] inputTypes = AIProducerInputType.values();
        for (AIProducerInputType type : inputTypes) {
            if (type.name().equals(name)) {
                return true;
            }
        }
        return false;
    }
}
