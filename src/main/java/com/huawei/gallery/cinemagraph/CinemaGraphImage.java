/*
 * Exposes an item's state string. The setter does nothing by default.
 */
package com.huawei.gallery.cinemagraph;

/**
 * CinemaGraphImage for CinemaGraph.
 *
 */
public interface CinemaGraphImage {

    String getCinemaGraphState();

    default void setCinemaGraphState(String state) {
    }
}
