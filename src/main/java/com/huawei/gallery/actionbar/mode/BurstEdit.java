/*
 * A Selection subtype with no additions, so its mode code is 3.
 */
package com.huawei.gallery.actionbar.mode;

public class BurstEdit extends Selection {
}
