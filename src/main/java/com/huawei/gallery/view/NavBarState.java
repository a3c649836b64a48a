/*
 * Immutable value holding the navigation bar's visibility, direction (VERTICAL or HORIZONTAL),
 * width and height. equals and hashCode use all four fields, so two states with the same fields
 * are equal. A state can therefore be compared with INVALID by value rather than by reference.
 */
package com.huawei.gallery.view;

import android.view.View;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Objects;

public class NavBarState {

    /**
     * NavBar shows vertical.
     */
    public static final int VERTICAL = 1;

    /**
     * NavBar shows horizontal.
     */
    public static final int HORIZONTAL = 0;

    /**
     * NavBar state which may cause crash.
     */
    public static final NavBarState INVALID = new NavBarState(
            View.GONE, 0, 0, 0);

    /**
     *  Direction for NavBar.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LayoutDirection {
    }

    /**
     * NavBarVisibility which should be {@link View#GONE}, {@link View#INVISIBLE},
     * {@link View#VISIBLE}.
     */
    public final int visibility;

    /**
     * NavBar layout direction.
     */
    @LayoutDirection
    public final int direction;

    /**
     * NavBar width.
     */
    public final int width;

    /**
     * NavBar height.
     */
    public final int height;

    /**
     * The values are not checked; direction is meant to be VERTICAL or HORIZONTAL and visibility
     * one of the View visibility constants.
     */
    public NavBarState(int visibility, @LayoutDirection int direction, int width,
            int height) {
        this.visibility = visibility;
        this.direction = direction;
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof NavBarState)) {
            return false;
        }

        NavBarState state = (NavBarState) obj;
        // Equality needs all four fields to match, so states that differ only in size are
        // different.
        return visibility == state.visibility && direction == state.direction && width == state.width
                && height == state.height;
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal states have equal hash codes.
        return Objects.hash(visibility, direction, width, height);
    }
}
