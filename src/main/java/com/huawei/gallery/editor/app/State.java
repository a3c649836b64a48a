/*
 * Defines the contract for one editor mode: integer constants identify each mode, and
 * implementations receive lifecycle calls, layout bounds, canvas drawing, touch events, back-key
 * presses and action-bar clicks.
 */
package com.huawei.gallery.editor.app;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.huawei.gallery.actionbar.Action;

public interface State {
    // State IDs
    int CROP = 0;
    /**
     * The mode IDs skip 1 and 6.
     */
    int FILTER = 2;
    int ADJUST = 3;
    int PREVIEW = 4;
    int SKIN = 5;
    int LABEL = 7;
    int BRUSH = 8;
    int MOSAIC = 9;
    int WATERMARK = 10;
    int ILLUSION = 11;
    int SPLASH = 12;
    int MAKEUP = 13;
    int OMRON_SKIN = 14;
    int SFB_SKIN = 15;
    // end IDs

    int AI_PRODUCER = -1;

    void show();
    void hide();
    void pause();
    void resume();
    void onLayout(boolean changed, int left, int top, int right, int bottom);
    void onLeaveEditor();
    void draw(Canvas canvas);
    void destroy();
    boolean onBackPressed();

    boolean onTouch(MotionEvent event);
    void onActionItemClick(Action action);
}
