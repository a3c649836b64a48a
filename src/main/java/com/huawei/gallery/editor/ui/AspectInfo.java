/*
 * Plain holder pairing a normal and a pressed drawable resource id with an aspect ratio given as
 * aspectX to aspectY.
 */
package com.huawei.gallery.editor.ui;

public class AspectInfo {

    public AspectInfo(int drawableId, int pressDrawableId, int aspectX, int aspectY) {
        this.drawableId = drawableId;
        this.pressDrawableId = pressDrawableId;
        this.aspectX = aspectX;
        this.aspectY = aspectY;
    }

    public int drawableId;
    public int pressDrawableId;
    public int aspectX;
    public int aspectY;
}
