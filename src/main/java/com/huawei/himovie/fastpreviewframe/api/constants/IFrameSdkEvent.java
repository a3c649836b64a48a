/*
 * Declares two integer event codes, 1 and 2, as interface constants.
 */
package com.huawei.himovie.fastpreviewframe.api.constants;

public interface IFrameSdkEvent {
    int READY_FOR_SCROLL = 1;
    int READY_FOR_SHOW_TIMELINE = 2;
}
