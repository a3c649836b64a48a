/*
 * Carries what a frame view needs when it is created: a context, a middle and a bottom container
 * view, and a theme mode. The context and container setters return this, so their calls can be
 * chained. setThemeMode returns void and must be called as a separate statement.
 */
package com.huawei.himovie.fastpreviewframe.api.bean;

import android.content.Context;
import android.view.ViewGroup;

/**
 * frame view init param
 */
public class FrameViewInitParam {
    private Context context;

    private ViewGroup middleContainer;

    private ViewGroup bottomContainer;

    /**
     * Stays 0 until setThemeMode is called.
     */
    private int themeMode;


    public ViewGroup getMiddleContainer() {
        return middleContainer;
    }

    public FrameViewInitParam setMiddleContainer(ViewGroup middleContainer) {
        this.middleContainer = middleContainer;
        return this;
    }

    public int getThemeMode() {
        return themeMode;
    }

    public void setThemeMode(int themeMode) {
        this.themeMode = themeMode;
    }

    public Context getContext() {
        return context;
    }

    public FrameViewInitParam setContext(Context context) {
        this.context = context;
        return this;
    }

    public ViewGroup getBottomContainer() {
        return bottomContainer;
    }

    public FrameViewInitParam setBottomContainer(ViewGroup bottomContainer) {
        this.bottomContainer = bottomContainer;
        return this;
    }
}
