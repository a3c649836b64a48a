package com.huawei.gallery.editor.cache;

/**
 * The brushes that custom draw styles keep between strokes; the plain line and shape styles keep
 * none.
 */
public class CustDrawBrushCache {
}
