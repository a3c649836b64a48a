/*
 * Holds the parameters of an AI producer edit (a selected frame id, a bounds array and a
 * live-photo flag) and binds ImageFilterAiProducer as its filter class. copy builds a new instance
 * with the same name, and copyAllParameters copies the base fields first and then these three
 * through useParametersFrom.
 */
package com.huawei.gallery.editor.filters;

public class FilterAiProducerRepresentation extends FilterRepresentation {
    private int mSelectedFrameId;
    private float[] mBounds;
    private boolean mIsLivePhoto;

    public FilterAiProducerRepresentation(String name) {
        super(name);
        setFilterClass(ImageFilterAiProducer.class);
    }

    public void setSelectedFrameId(int value) {
        mSelectedFrameId = value;
    }

    /**
     * Keeps the caller's array itself, so a copy shares one bounds array with its source.
     */
    public void setBounds(float[] value) {
        mBounds = value;
    }

    public void setIsLivePhoto(boolean value) {
        mIsLivePhoto = value;
    }

    public int getSelectedFrameId() {
        return mSelectedFrameId;
    }

    public float[] getBounds() {
        return mBounds;
    }

    public boolean getIsLivePhoto() {
        return mIsLivePhoto;
    }

    @Override
    public FilterRepresentation copy() {
        FilterAiProducerRepresentation representation = new FilterAiProducerRepresentation(
                getName());
        copyAllParameters(representation);
        return representation;
    }

    @Override
    protected void copyAllParameters(FilterRepresentation representation) {
        super.copyAllParameters(representation);
        representation.useParametersFrom(this);
    }

    @Override
    public void useParametersFrom(FilterRepresentation source) {
        // A null source leaves every field unchanged.
        if (source == null) {
            return;
        }
        // Any other representation type is rejected here, before any field has been changed.
        if (!(source instanceof FilterAiProducerRepresentation)) {
            throw new IllegalArgumentException(
                    "calling useParametersFrom with incompatible types!");
        }

        FilterAiProducerRepresentation representation = (FilterAiProducerRepresentation) source;
        setSelectedFrameId(representation.getSelectedFrameId());
        setIsLivePhoto(representation.getIsLivePhoto());
        setBounds(representation.getBounds());
    }

}
