/*
 * Callback contract for drag positions, drag start and end positions, position-tip visibility, and
 * int-coded events with payloads.
 */
package com.huawei.himovie.fastpreviewframe.api.intfc;

public interface IPreviewFrameListener {
    void onDragged(long positionMs);

    void onDragStop(long fromPos, long toPos);

    void onPositionTipsShow(long positionMs);

    void onPositionTipsHide();

    void onEventFromSDK(int event, Object data);
}
