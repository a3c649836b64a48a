/*
 * A Selection subtype with no additions, so its mode code is also 3.
 */
package com.huawei.gallery.actionbar.mode;

public class SelectionPreview extends Selection {
}
