/*
 * Holds four integer codes, 0, -21, -20 and -10, in insertion order, which indexing and iteration
 * follow; initialCapacity only presizes storage.
 */
package com.huawei.gallery.classify;

import java.util.ArrayList;

final class ClassifyTypeDefinePortraitCategoryVersions extends ArrayList<Integer> {
    ClassifyTypeDefinePortraitCategoryVersions(int initialCapacity) {
        super(initialCapacity);
        add(Integer.valueOf(0));
        add(Integer.valueOf(-21));
        add(Integer.valueOf(-20));
        add(Integer.valueOf(-10));
    }
}
