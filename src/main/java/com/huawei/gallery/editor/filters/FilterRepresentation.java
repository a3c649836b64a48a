package com.huawei.gallery.editor.filters;

import java.util.Objects;

/**
 * The settings of one editor filter, as kept in an edit step: which filter class applies it, its
 * type, its serialization name, and the text and icons of its menu entry. Subclasses add the
 * filter's own parameters; {@link #copy()} and {@link #useParametersFrom(FilterRepresentation)}
 * carry them.
 */
public class FilterRepresentation {
    private String mName;
    private Class<?> mFilterClass;
    private int mFilterType;
    private String mSerializationName;
    private int mTextId;
    private int mOverlayId;
    private int mOverlayPressedId;

    public FilterRepresentation(String name) {
        mName = name;
    }

    /**
     * A new representation with the same settings.
     */
    public FilterRepresentation copy() {
        FilterRepresentation representation = new FilterRepresentation(mName);
        copyAllParameters(representation);
        return representation;
    }

    /**
     * Copies the common settings into representation; subclasses add their parameters.
     */
    protected void copyAllParameters(FilterRepresentation representation) {
        representation.setName(mName);
        representation.setFilterClass(mFilterClass);
        representation.setFilterType(mFilterType);
        representation.setSerializationName(mSerializationName);
        representation.setTextId(mTextId);
        representation.setOverlayId(mOverlayId);
        representation.setOverlayPressedId(mOverlayPressedId);
    }

    /**
     * Takes the filter's own parameters from source; the base class has none.
     */
    public void useParametersFrom(FilterRepresentation source) {
    }

    /**
     * Whether the representation leaves the image as it is; the base class changes nothing.
     */
    public boolean isNil() {
        return false;
    }

    /**
     * Whether representation is the same filter with the same settings.
     */
    public boolean equals(FilterRepresentation representation) {
        if (representation == null) {
            return false;
        }
        return representation.mFilterClass == mFilterClass
                && representation.mFilterType == mFilterType
                && Objects.equals(representation.mName, mName)
                && Objects.equals(representation.mSerializationName, mSerializationName);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof FilterRepresentation && equals((FilterRepresentation) other);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mName, mFilterClass, mFilterType, mSerializationName);
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public Class<?> getFilterClass() {
        return mFilterClass;
    }

    public void setFilterClass(Class<?> filterClass) {
        mFilterClass = filterClass;
    }

    public int getFilterType() {
        return mFilterType;
    }

    public void setFilterType(int filterType) {
        mFilterType = filterType;
    }

    public String getSerializationName() {
        return mSerializationName;
    }

    public void setSerializationName(String serializationName) {
        mSerializationName = serializationName;
    }

    public int getTextId() {
        return mTextId;
    }

    public void setTextId(int textId) {
        mTextId = textId;
    }

    public int getOverlayId() {
        return mOverlayId;
    }

    public void setOverlayId(int overlayId) {
        mOverlayId = overlayId;
    }

    public int getOverlayPressedId() {
        return mOverlayPressedId;
    }

    public void setOverlayPressedId(int overlayPressedId) {
        mOverlayPressedId = overlayPressedId;
    }

    @Override
    public String toString() {
        return "FilterRepresentation{" + mName + ", type " + mFilterType + "}";
    }
}
