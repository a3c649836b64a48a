/*
 * Holds the AI platform codes as a nested enum, with a reverse lookup from a stored integer code
 * back to its constant.
 */
package com.huawei.vision.model;

/**
 * AiEngine
 * Description: basic Ai engine
 */
public abstract class AiEngine {
    public static enum AiPlatform {
        INVALID(-1),
        OLD(0),
        IPU(11),
        GPU(21),
        DSP(31);

        private final int mValue;

        private AiPlatform(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Scans every constant and keeps the one whose code matches, so valueOf(21) gives GPU and
         * an unknown code such as 5 gives INVALID.
         */
        public static AiPlatform valueOf(int code) {
            AiPlatform state = AiPlatform.INVALID;
            for (AiPlatform stateCode : values()) {
                if (stateCode.getValue() == code) {
                    state = stateCode;
                }
            }
            return state;
        }
    }
}
