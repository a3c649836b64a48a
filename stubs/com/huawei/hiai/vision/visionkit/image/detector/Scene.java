/*
 * Stand-in for the HiAI vision kit's Scene (com.huawei.hiai.vision.visionkit.image.detector, the
 * maker's SDK): the scene the engine sees in an image.
 */

package com.huawei.hiai.vision.visionkit.image.detector;

/**
 * A scene type.
 */
public class Scene {
    private int type;

    public Scene(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
