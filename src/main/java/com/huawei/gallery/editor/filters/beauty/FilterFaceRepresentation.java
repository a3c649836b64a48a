/*
 * Extends the basic representation with a face type and marks it as filter type 5. The face type
 * is carried through copy, taken from another face representation in useParametersFrom, and
 * included in equality.
 */
package com.huawei.gallery.editor.filters.beauty;

import com.huawei.gallery.editor.filters.FilterBasicRepresentation;
import com.huawei.gallery.editor.filters.FilterRepresentation;

public class FilterFaceRepresentation extends FilterBasicRepresentation {
    /**
     * The constructor always replaces this initial 2.
     */
    private int mFaceType = 2;

    public FilterFaceRepresentation(String name, int minimum, int maximum, int defaultValue,
            int faceType) {
        super(name, minimum, maximum, defaultValue);
        setFilterType(5);
        mFaceType = faceType;
    }

    public int getFaceType() {
        return mFaceType;
    }

    @Override
    public FilterRepresentation copy() {
        // Only the name and face type go through the constructor; the other parameters are left to
        // copyAllParameters.
        FilterFaceRepresentation representation = new FilterFaceRepresentation(getName(),
                0, 0, 0, mFaceType);
        copyAllParameters(representation);
        return representation;
    }

    @Override
    public void useParametersFrom(FilterRepresentation other) {
        super.useParametersFrom(other);
        if (other instanceof FilterFaceRepresentation) {
            FilterFaceRepresentation representation = (FilterFaceRepresentation) other;
            mFaceType = representation.mFaceType;
        }
    }

    @Override
    public boolean equals(FilterRepresentation representation) {
        if (!super.equals(representation)) {
            return false;
        }
        // An object that passes the parent's equality check but is not a face representation still
        // compares unequal.
        if (representation instanceof FilterFaceRepresentation) {
            return mFaceType == ((FilterFaceRepresentation) representation).mFaceType;
        }
        return false;
    }
}
