/*
 * Contract for views that can enter a selection mode and report their selected state.
 */
package com.huawei.gallery.view;

public interface Selectable {

    public enum SelectState {
        NONE,
        SELECTED,
        NOT_SELECTED
    }

    boolean isInSelectionMode();

    boolean isSelected();

    void setSelectionMode(SelectState selectState);
}
