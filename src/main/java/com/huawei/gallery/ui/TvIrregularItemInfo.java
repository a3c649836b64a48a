/*
 * TV item layout info in which the item at index 0 is square and every other index uses the normal
 * view type, replacing the type the superclass constructor set.
 */
package com.huawei.gallery.ui;

public class TvIrregularItemInfo extends IrregularItemInfo {

    public TvIrregularItemInfo(int index) {
        super(index);
        if (index == 0) {
            this.itemType = IrregularItemInfo.IrregularItemType.SQUARE_TYPE;
        } else {
            this.itemType = IrregularItemInfo.IrregularItemType.NORMAL_VIEW_TYPE;
        }
    }

}
