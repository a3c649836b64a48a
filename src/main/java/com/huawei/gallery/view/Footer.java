package com.huawei.gallery.view;

/**
 * a sub view which display extra information<br/>
 *
 */
public interface Footer {

    /**
     * get the height of footer view.
     *
     * @return footer view height
     */
    int getHeight();
}
