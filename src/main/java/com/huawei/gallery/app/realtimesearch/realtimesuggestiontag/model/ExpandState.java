package com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.model;

/**
 * Expansion Status.
 */
public enum ExpandState {
    /**
     * no disPlay
     */
    NOT_DISPLAY,
    /**
     * to extend.
     */
    EXPAND,
    /**
     * Collapsed
     */
    COLLAPSE
}
