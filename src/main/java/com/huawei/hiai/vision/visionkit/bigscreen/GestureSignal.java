/*
 * Mutable holder for one gesture message and its rectangles, with no behaviour beyond getters and
 * setters. A fresh instance marks each int field with -1 and holds empty, non-null rectangles.
 */
package com.huawei.hiai.vision.visionkit.bigscreen;

import android.graphics.Rect;

public class GestureSignal {

    /**
     * Assigned to every int field in the constructor, so a field never written reads -1 rather
     * than 0.
     */
    private final int DEFAULT_VALUE = -1;

    private int msgType; //消息类型
    private int msgLength;

    private int gestureType;

    private int gestureEvent;

    private int gestureEventOffset;

    private int portraitStatus;

    private Rect gestureRect;

    private Rect faceRect;

    public GestureSignal() {
        msgType = DEFAULT_VALUE;
        msgLength = DEFAULT_VALUE;

        gestureType = DEFAULT_VALUE;
        gestureEvent = DEFAULT_VALUE;
        gestureEventOffset = DEFAULT_VALUE;

        portraitStatus = DEFAULT_VALUE;

        // New empty Rects, so both rect getters return non-null until a setter is given null.
        gestureRect = new Rect();
        faceRect = new Rect();
    }


    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }


    public int getMsgLength() {
        return msgLength;
    }

    public void setMsgLength(int msgLength) {
        this.msgLength = msgLength;
    }


    public int getGestureType() {
        return gestureType;
    }

    public void setGestureType(int gestureType) {
        this.gestureType = gestureType;
    }


    public int getGestureEvent() {
        return gestureEvent;
    }

    public void setGestureEvent(int gestureEvent) {
        this.gestureEvent = gestureEvent;
    }


    public int getGestureEventOffset() {
        return gestureEventOffset;
    }

    public void setGestureEventOffset(int gestureEventOffset) {
        this.gestureEventOffset = gestureEventOffset;
    }


    public int getPortraitStatus() {
        return portraitStatus;
    }

    public void setPortraitStatus(int portraitStatus) {
        this.portraitStatus = portraitStatus;
    }


    public Rect getGestureRect() {
        return gestureRect;
    }

    /**
     * Keeps the passed Rect itself, so later changes the caller makes to it show up here;
     * setFaceRect behaves the same way.
     */
    public void setGestureRect(Rect gestureRect) {
        this.gestureRect = gestureRect;
    }


    public Rect getFaceRect() {
        return faceRect;
    }

    public void setFaceRect(Rect faceRect) {
        this.faceRect = faceRect;
    }

}
