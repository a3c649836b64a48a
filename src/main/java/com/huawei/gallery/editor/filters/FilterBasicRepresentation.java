/*
 * Slider filter state (minimum, maximum, current and default value) that plugs into
 * FilterRepresentation's copy and compare scheme. copy builds a blank instance and fills it
 * through copyAllParameters, which has the copy pull all four values from this one via
 * useParametersFrom. reset and isNil both key on the stored default.
 */
package com.huawei.gallery.editor.filters;

/**
 * A filter with one slider value: its range, its default and its current value. It leaves the
 * image unchanged while the value is the default.
 */
public class FilterBasicRepresentation extends FilterRepresentation {
    private int mMinimum;
    private int mValue;
    private int mMaximum;
    private int mDefaultValue;

    /**
     * The value starts at, and is the default, value.
     */
    public FilterBasicRepresentation(String name, int minimum, int value, int maximum) {
        super(name);
        mMinimum = minimum;
        mValue = value;
        mMaximum = maximum;
        mDefaultValue = value;
    }

    @Override
    public FilterRepresentation copy() {
        // The zeros are placeholders: for a source built as (name, 0, 50, 100), the copy ends with
        // range 0 to 100, value 50 and default 50.
        FilterBasicRepresentation representation = new FilterBasicRepresentation(getName(), 0, 0, 0);
        copyAllParameters(representation);
        return representation;
    }

    @Override
    protected void copyAllParameters(FilterRepresentation representation) {
        super.copyAllParameters(representation);
        // The target pulls the values from this object, not the other way round.
        representation.useParametersFrom(this);
    }

    @Override
    public void useParametersFrom(FilterRepresentation other) {
        // Any other representation type is ignored, leaving this one unchanged.
        if (other instanceof FilterBasicRepresentation) {
            FilterBasicRepresentation representation = (FilterBasicRepresentation) other;
            mMinimum = representation.mMinimum;
            mMaximum = representation.mMaximum;
            mValue = representation.mValue;
            mDefaultValue = representation.mDefaultValue;
        }
    }

    @Override
    public boolean equals(FilterRepresentation representation) {
        if (!super.equals(representation) || !(representation instanceof FilterBasicRepresentation)) {
            return false;
        }
        FilterBasicRepresentation basic = (FilterBasicRepresentation) representation;
        // Equal only when the base fields match and all four slider values agree.
        return basic.mMinimum == mMinimum && basic.mMaximum == mMaximum && basic.mValue == mValue
                && basic.mDefaultValue == mDefaultValue;
    }

    @Override
    public int hashCode() {
        // Only the value is mixed in, so representations that are equal here also hash alike; for
        // example, base hash 7 and value 3 give 7 * 31 + 3 = 220.
        return super.hashCode() * 31 + mValue;
    }

    @Override
    public boolean isNil() {
        return mValue == mDefaultValue;
    }

    /**
     * Sets the value back to the default.
     */
    public void reset() {
        mValue = mDefaultValue;
    }

    public int getMinimum() {
        return mMinimum;
    }

    public void setMinimum(int minimum) {
        mMinimum = minimum;
    }

    public int getMaximum() {
        return mMaximum;
    }

    public void setMaximum(int maximum) {
        mMaximum = maximum;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * There is no clamping: a value outside minimum to maximum is stored as given.
     */
    public void setValue(int value) {
        mValue = value;
    }

    public int getDefaultValue() {
        return mDefaultValue;
    }

    /**
     * Moving the default changes what isNil compares against and where reset goes.
     */
    public void setDefaultValue(int defaultValue) {
        mDefaultValue = defaultValue;
    }
}
