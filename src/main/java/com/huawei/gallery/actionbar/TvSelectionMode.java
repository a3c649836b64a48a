/*
 * Selection mode that turns down key events and overrides the action-bar mode setup and view item
 * setup to do nothing.
 */
package com.huawei.gallery.actionbar;

public class TvSelectionMode extends SelectionMode {

    @Override
    public boolean shouldProcessKeyEvent() {
        return false;
    }

    @Override
    protected void setActionBarMode() { }

    @Override
    protected void initViewItem() { }

}
