/*
 * Lists the result kinds, each with a descriptive string. The declaration order also serves as the
 * numeric code that createFromOrdinal decodes.
 */
package com.huawei.hiai.aiengine.mib.aiproducer.constant;

public enum AIProducerResultType {
    BESTMOMENT("AIProducer_result_bestmoment"),
    REFLECTION_REMOVE("AIProducer_result_reflection_remove"),
    PASSERBY_REMOVE("AIProducer_result_passerby_remove"),
    FREEZE_FRAME("AIProducer_result_freeze_frame"),
    DOCUMENT_ADJUST("AIProducer_result_document_adjust"),
    HORIZON_ADJUST("AIProducer_result_horizon_adjust"),
    FOG_REMOVE("AIProducer_result_fog_remove"),
    IMAGE_ENHANCE("AIProducer_result_image_enhance"),
    OTHER("AIProducer_result_other");

    private String name;

    AIProducerResultType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Maps an index to a constant in declaration order, for example 0 gives BESTMOMENT and 8 gives
     * OTHER. An index of -1, or 9 and above, gives null, so reordering or inserting constants
     * changes the meaning of each number.
     */
    public static AIProducerResultType createFromOrdinal(int ordinal) {
        AIProducerResultType[] resultTypes = AIProducerResultType.values();
        if (ordinal < 0 || ordinal >= resultTypes.length) {
            return null;
        }
        return resultTypes[ordinal];
    }
}
