/*
 * Stand-in for the HiAI vision kit's CardRectifyDetectResult
 * (com.huawei.hiai.vision.visionkit.image.cardrectify, the maker's SDK): a card found in a photo,
 * straightened.
 */

package com.huawei.hiai.vision.visionkit.image.cardrectify;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.List;

/**
 * The straightened image of a card and the corners it was found at.
 */
public class CardRectifyDetectResult {
    private transient Bitmap image;

    private List<Point> cornerPoints;

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    /** Takes over the other result. */
    public void copyData(CardRectifyDetectResult other) {
        if (other == null) {
            return;
        }
        image = other.image;
        cornerPoints = other.cornerPoints;
    }
}
