package com.huawei.gallery.editor.filters;

import android.graphics.Bitmap;

/**
 * One editor filter: it gives the representation that a new edit of it starts from, takes the
 * representation of an edit step, and applies it to a bitmap.
 */
public abstract class ImageFilter {
    protected String mName = "Original";

    public String getName() {
        return mName;
    }

    /**
     * The representation that a new edit with this filter starts from.
     */
    public FilterRepresentation getDefaultRepresentation() {
        FilterRepresentation representation = new FilterRepresentation(mName);
        representation.setFilterClass(getClass());
        return representation;
    }

    /**
     * Takes the settings that the next {@link #apply(Bitmap)} uses.
     */
    public abstract void useRepresentation(FilterRepresentation representation);

    /**
     * Applies the filter to bitmap and returns the result; the base filter leaves it as it is.
     */
    public Bitmap apply(Bitmap bitmap) {
        return bitmap;
    }
}
