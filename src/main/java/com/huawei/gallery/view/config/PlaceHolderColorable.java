/*
 * Holds a single package-visible placeholder color int, with no behavior of its own.
 */
package com.huawei.gallery.view.config;

public class PlaceHolderColorable {
    int placeholderColor;
}
