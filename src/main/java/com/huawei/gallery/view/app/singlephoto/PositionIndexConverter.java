package com.huawei.gallery.view.app.singlephoto;

/**
 * Maps an index in the data adapter to its display position.
 */
public interface PositionIndexConverter {

    /**
     * DataIndexToPosition converter
     *
     * @param index of dataAdapter
     * @return the position corresponding the input dataIndex
     */
    int dataIndexToPosition(int index);

}
