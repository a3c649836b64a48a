/*
 * Defines the single method the status-bar receiver calls on a click.
 */
package com.huawei.gallery.broadcast;

public interface ClickStatusBarCallBack {
    void backToWindowTop();
}
