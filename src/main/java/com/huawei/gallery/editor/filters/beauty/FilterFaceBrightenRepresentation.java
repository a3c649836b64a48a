/*
 * Holds a face-brightening setting with two values, whitening at index 0 and bronzer at index 1.
 * Each value is clamped to the inherited minimum and maximum and may also be mirrored into the
 * single base value. Both values and the face type travel through copy and useParametersFrom,
 * while isNil and reset look only at the whitening value.
 */
package com.huawei.gallery.editor.filters.beauty;

import com.huawei.gallery.editor.filters.FilterRepresentation;
import com.huawei.gallery.editor.sfb.FaceEdit;

public class FilterFaceBrightenRepresentation extends FilterFaceRepresentation {
    public static final int FACEBRONZER = 1;
    public static final int FACEWHITE = 0;
    private static final int FACECOLORNUM = 2;

    /**
     * Hides the parent's face type, so getFaceType here returns this field; the constructor always
     * replaces the initial 15.
     */
    private int mFaceType = 15;
    private int[] mFaceColorValues;

    public FilterFaceBrightenRepresentation(String name, int minimum, int maximum, int defaultValue, int faceType) {
        super(name, minimum, maximum, defaultValue, faceType);
        mFaceColorValues = new int[FACECOLORNUM];
        setFilterType(5);
        mFaceType = faceType;
    }

    public int getFaceType() {
        return mFaceType;
    }

    /**
     * When bronze and sculpt are supported, only the whitening value is mirrored into the base
     * value. Otherwise every accepted type writes it, so the last call wins.
     */
    private void saveValueForSelectChange(int facetype, int value) {
        if (FaceEdit.isSupportBronzeAndSculpted()) {
            if (facetype == 0) {
                setValue(value);
            }
        } else {
            setValue(value);
        }
    }

    public int getValue(int type) {
        // No bounds check here, unlike setValue, so an index outside 0..1 throws
        // ArrayIndexOutOfBoundsException.
        return mFaceColorValues[type];
    }

    public int[] getValues() {
        // Returns a copy, so callers cannot change the stored values through it.
        return mFaceColorValues.clone();
    }

    public void setValue(int type, int value) {
        // Out-of-range types are dropped silently and leave both stored values and the base value
        // unchanged.
        if ((type < 0) || (type >= FACECOLORNUM)) {
            return;
        }
        mFaceColorValues[type] = value;
        // With a minimum of 0 and a maximum of 100, a value of 150 is stored as 100 and a value of
        // -5 is stored as 0.
        if (mFaceColorValues[type] < getMinimum()) {
            mFaceColorValues[type] = getMinimum();
        }
        if (mFaceColorValues[type] > getMaximum()) {
            mFaceColorValues[type] = getMaximum();
        }
        saveValueForSelectChange(type, value);
    }

    @Override
    public FilterRepresentation copy() {
        FilterFaceBrightenRepresentation representation = new FilterFaceBrightenRepresentation(getName(),
                0, 0, 0, mFaceType);
        copyAllParameters(representation);
        return representation;
    }

    @Override
    public void useParametersFrom(FilterRepresentation other) {
        super.useParametersFrom(other);
        if (other instanceof FilterFaceBrightenRepresentation) {
            FilterFaceBrightenRepresentation representation = (FilterFaceBrightenRepresentation) other;
            // The range is set before the value so the clamp in setValue uses the other's bounds.
            // FACEBRONZER is copied before FACEWHITE so the base value ends up mirroring FACEWHITE.
            setMinimum(representation.getMinimum());
            setMaximum(representation.getMaximum());
            setValue(FACEBRONZER, representation.getValue(FACEBRONZER));
            setValue(0, representation.getValue(0));
            setDefaultValue(representation.getDefaultValue());
            mFaceType = representation.mFaceType;
        }
    }

    @Override
    public boolean isNil() {
        // Only the whitening value is compared, so a changed bronzer value alone still counts as
        // nil.
        return (getValue(0) == getDefaultValue());
    }

    @Override
    public void reset() {
        // Leaves the bronzer value as it is.
        setValue(0, getDefaultValue());
    }

}
