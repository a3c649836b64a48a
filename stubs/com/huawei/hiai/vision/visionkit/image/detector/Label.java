/*
 * Stand-in for the HiAI vision kit's Label (com.huawei.hiai.vision.visionkit.image.detector, the
 * maker's SDK): the labels the engine gives an image.
 */

package com.huawei.hiai.vision.visionkit.image.detector;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * The category of an image, its probability, the boxes of the objects found and the label
 * contents.
 */
public class Label {
    private int category = -1;

    private float categoryProbability;

    private List<Rect> objectRects = new ArrayList<>();

    private List<LabelContent> labelContent;

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public float getCategoryProbability() {
        return categoryProbability;
    }

    public void setCategoryProbability(float categoryProbability) {
        this.categoryProbability = categoryProbability;
    }

    public List<Rect> getObjectRects() {
        return objectRects;
    }

    public void setObjectRects(List<Rect> objectRects) {
        this.objectRects = objectRects;
    }

    public List<LabelContent> getLabelContent() {
        return labelContent;
    }

    public void setLabelContent(List<LabelContent> labelContent) {
        this.labelContent = labelContent;
    }
}
