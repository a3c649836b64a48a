package com.huawei.gallery.share;

/**
 * The share resolver list; Delegate supplies the gallery's own entries for it.
 */
public class HwResolverView {
    /**
     * One entry of the resolver list.
     */
    public static class DisplayResolveInfo {
    }
}
