/*
 * Names the three auto-beauty states of an image; getNegetiveState swaps FRONT and BACK and keeps
 * NOT_PARSED unchanged.
 */
package com.huawei.gallery.autobeauty;

public enum AutoBeautyState {
    NOT_PARSED, FRONT, BACK;

    public static AutoBeautyState getNegetiveState(Enum state) {
        if (state == AutoBeautyState.NOT_PARSED) {
            return AutoBeautyState.NOT_PARSED;
        }
        return state == AutoBeautyState.FRONT ? AutoBeautyState.BACK
                                              : AutoBeautyState.FRONT;
    }
}
