package com.huawei.gallery.app.timeline.view;

/**
 * timeline recyclerview lib use this to get timeline page info
 */
public interface RecyclerViewDelegate {
    /**
     * get timeline page actual width , used for scale
     *
     * @return page width
     */
    int getContentWidth();

    /**
     * get timeline page actual height , used for scale
     *
     * @return page height
     */
    int getViewHeight();
}
