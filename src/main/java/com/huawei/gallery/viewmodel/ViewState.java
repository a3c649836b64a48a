package com.huawei.gallery.viewmodel;

import java.util.Objects;

/**
 * Where a bar of the window is and whether it shows: its top and bottom edge and its View
 * visibility. Compared by value, so observers hear only real changes.
 */
public class ViewState {
    public final int top;
    public final int bottom;
    public final int visibility;

    public ViewState(int top, int bottom, int visibility) {
        this.top = top;
        this.bottom = bottom;
        this.visibility = visibility;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ViewState)) {
            return false;
        }
        ViewState state = (ViewState) other;
        return top == state.top && bottom == state.bottom && visibility == state.visibility;
    }

    @Override
    public int hashCode() {
        return Objects.hash(top, bottom, visibility);
    }
}
