package com.huawei.transitionengine.node;

/**
 * The overlay needs of a node: the anim type bits of all its creators (0x2/0x4 start image view or
 * drawable, 0x10/0x20 end image view or drawable) and the largest pixel count of an image copy.
 */
public class AnimTypeInfo {
    /**
     * An image copy holds at most this many pixels (1024 x 1024).
     */
    public static final int DEFAULT_IMAGE_VIEW_SIZE = 1048576;

    private int animType;

    /**
     * Adds the bits of one creator.
     *
     * @param type anim type bits
     */
    public void addAnimType(int type) {
        animType |= type;
    }

    /**
     * The bits of all creators added.
     *
     * @return anim type bits
     */
    public int getAnimType() {
        return animType;
    }

    /**
     * Largest pixel count of an image view copy.
     *
     * @return pixel count
     */
    public int getImageViewSize() {
        return DEFAULT_IMAGE_VIEW_SIZE;
    }
}
