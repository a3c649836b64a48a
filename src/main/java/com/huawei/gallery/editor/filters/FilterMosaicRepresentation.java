package com.huawei.gallery.editor.filters;

import android.graphics.Path;
import android.graphics.PointF;

/**
 * The representation of a drawing edit (mosaic, brush or shape): the strokes that the user drew.
 */
public class FilterMosaicRepresentation extends FilterRepresentation {
    public FilterMosaicRepresentation(String name) {
        super(name);
    }

    /**
     * One stroke in image coordinates: a free path, or a shape between its first and last
     * points, drawn in its colour with its radius as the line width.
     */
    public static class StrokeData {
        public Path path;
        public int color;
        public float radius;
        public PointF startPoint = new PointF(-1, -1);
        public PointF lastPoint = new PointF(-1, -1);
    }
}
