/*
 * Defines one string key constant, KEY_SINGLE_CHOOSE, for selection preview.
 */
package com.huawei.gallery.contracts;

public final class SelectionPreviewContract {
    public static final String KEY_SINGLE_CHOOSE = "key-multi-choose";
}
