/*
 * Declares one callback that hands an implementer a cinemagraph URI string.
 */
package com.huawei.gallery.cinemagraph;

public interface CinemaGraphSelectListener {
    /**
     * 定义回调接口
     */
    void onCinemaGraphSelected(String cinemaGraphUri);
}
