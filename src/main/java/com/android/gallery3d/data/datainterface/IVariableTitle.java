package com.android.gallery3d.data.datainterface;

/**
 * Lets an item replace the default title it is given with its own.
 */
public interface IVariableTitle {
    /**
     * get the variable title.
     *
     * @param title Default title
     * @return Variable title.
     */
    String getTitle(String title);
}
