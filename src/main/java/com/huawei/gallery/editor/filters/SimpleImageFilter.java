/*
 * Stores the last basic representation handed to the filter, which reads it back through
 * getParameters.
 */
package com.huawei.gallery.editor.filters;

public class SimpleImageFilter extends ImageFilter {
    private FilterBasicRepresentation mParameters;

    @Override
    public void useRepresentation(FilterRepresentation parameters) {
        // Any other representation type is ignored and the previous parameters stay.
        if (!(parameters instanceof FilterBasicRepresentation)) {
            return;
        }
        mParameters = (FilterBasicRepresentation) parameters;
    }

    public FilterBasicRepresentation getParameters() {
        return mParameters;
    }
}
