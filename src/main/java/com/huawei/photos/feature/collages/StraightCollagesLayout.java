package com.huawei.photos.feature.collages;

import android.graphics.Point;
import android.graphics.Rect;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

import java.util.ArrayList;
import java.util.List;

/**
 * A collage layout cut with straight lines. {@link #setOuterBounds(Rect)} starts with one area
 * filling the bounds; the cut methods replace an area by its pieces. After each cut the areas are
 * kept in reading order (by top, then left), so a later cut names an area by that order.
 */
public abstract class StraightCollagesLayout implements CollagesLayout {
    private static final String TAG = LogTags.getAppTag("StraightCollagesLayout");
    private static final int SPIRAL_RATIO_COUNT = 4;

    private final List<StraightArea> mAreas = new ArrayList<>();
    private final List<Line> mLines = new ArrayList<>();

    @Override
    public Area getArea(int themeId) {
        return mAreas.get(themeId);
    }

    @Override
    public List<StraightArea> getAreas() {
        return mAreas;
    }

    public List<Line> getLines() {
        return mLines;
    }

    @Override
    public void setOuterBounds(Rect rect) {
        mAreas.clear();
        mLines.clear();
        Point leftTop = new Point(rect.left, rect.top);
        Point rightTop = new Point(rect.right, rect.top);
        Point leftBottom = new Point(rect.left, rect.bottom);
        Point rightBottom = new Point(rect.right, rect.bottom);
        StraightArea area = new StraightArea();
        area.setLeftLine(borderLine(leftTop, leftBottom));
        area.setTopLine(borderLine(leftTop, rightTop));
        area.setRightLine(borderLine(rightTop, rightBottom));
        area.setBottomLine(borderLine(leftBottom, rightBottom));
        mAreas.add(area);
    }

    private Line borderLine(Point start, Point end) {
        Line line = new StraightLine(start, end);
        line.setBorder(true);
        return line;
    }

    @Override
    public void setPadding(int padding) {
        for (StraightArea area : mAreas) {
            area.setPadding(padding);
        }
    }

    @Override
    public void sortAreasByRatio() {
        mAreas.sort(new StraightArea.AreaComparatorByRatio());
    }

    /**
     * Cuts the area at index in two with a line at ratio of its height (HORIZONTAL) or of its
     * width (VERTICAL), counted from its top or left.
     */
    protected void addLine(int index, Line.Direction direction, float ratio) {
        if (!isValidIndex(index)) {
            return;
        }
        StraightArea area = mAreas.remove(index);
        splitInto(area, direction, new float[] {ratio});
        sortAreas();
    }

    /**
     * Cuts the area at index into part equal pieces, with lines of the given direction:
     * HORIZONTAL lines give rows, VERTICAL lines give columns.
     */
    protected void cutAreaEqualPart(int index, int part, Line.Direction direction) {
        if (!isValidIndex(index) || part < 2) {
            return;
        }
        StraightArea area = mAreas.remove(index);
        splitInto(area, direction, equalRatios(part));
        sortAreas();
    }

    /**
     * Cuts the area at index into a grid with horizontalLines equally spaced horizontal lines
     * and verticalLines equally spaced vertical lines.
     */
    protected void cutAreaEqualPart(int index, int horizontalLines, int verticalLines) {
        cutGrid(index, equalRatios(horizontalLines + 1), equalRatios(verticalLines + 1));
    }

    /**
     * Cuts the area at index into four with a horizontal and a vertical line, both at ratio.
     */
    protected void addCross(int index, float ratio) {
        addCross(index, ratio, ratio);
    }

    /**
     * Cuts the area at index into four with a horizontal line at horizontalRatio of its height
     * and a vertical line at verticalRatio of its width.
     */
    protected void addCross(int index, float horizontalRatio, float verticalRatio) {
        cutGrid(index, new float[] {horizontalRatio}, new float[] {verticalRatio});
    }

    /**
     * Cuts the area at index into three rows (horizontal lines at horizontalRatio and at
     * 1 - horizontalRatio of its height) and two columns (a vertical line at verticalRatio).
     */
    protected void addCrossRight(int index, float horizontalRatio, float verticalRatio) {
        cutGrid(index, new float[] {horizontalRatio, 1f - horizontalRatio}, new float[] {verticalRatio});
    }

    /**
     * Cuts the area at index into two rows (a horizontal line at horizontalRatio) and three
     * columns (vertical lines at verticalRatio and at 1 - verticalRatio of its width).
     */
    protected void addCrossBottom(int index, float horizontalRatio, float verticalRatio) {
        cutGrid(index, new float[] {horizontalRatio}, new float[] {verticalRatio, 1f - verticalRatio});
    }

    private void cutGrid(int index, float[] rowRatios, float[] columnRatios) {
        if (!isValidIndex(index)) {
            return;
        }
        StraightArea area = mAreas.remove(index);
        List<StraightArea> rows = splitInto(area, Line.Direction.HORIZONTAL, rowRatios);
        for (StraightArea row : rows) {
            mAreas.remove(row);
            splitInto(row, Line.Direction.VERTICAL, columnRatios);
        }
        sortAreas();
    }

    /**
     * Cuts the area at index into a pinwheel of five areas. The ratios are, in order: the
     * height of the top left area, the width of the top left area, the height of the top right
     * area, and the width of the bottom left area (each as a fraction of the whole area). The
     * area left in the middle is the fifth one.
     */
    protected void cutSpiral(int index, float[] ratios) {
        if (!isValidIndex(index) || ratios == null || ratios.length < SPIRAL_RATIO_COUNT) {
            GalleryLog.d(TAG, "cutSpiral: invalid index or ratios");
            return;
        }
        StraightArea area = mAreas.remove(index);
        int left = area.getLeftLine().minX();
        int top = area.getTopLine().minY();
        int right = area.getRightLine().maxX();
        int bottom = area.getBottomLine().maxY();
        int width = right - left;
        int height = bottom - top;
        int y1 = top + (int) (height * ratios[0]);
        int x1 = left + (int) (width * ratios[1]);
        int y2 = top + (int) (height * ratios[2]);
        int x2 = left + (int) (width * ratios[3]);
        Line topLeftBottom = innerLine(new Point(left, y1), new Point(x1, y1));
        Line topRightLeft = innerLine(new Point(x1, top), new Point(x1, y2));
        Line bottomRightTop = innerLine(new Point(x2, y2), new Point(right, y2));
        Line bottomLeftRight = innerLine(new Point(x2, y1), new Point(x2, bottom));
        mAreas.add(newArea(area.getLeftLine(), area.getTopLine(), topRightLeft, topLeftBottom));
        mAreas.add(newArea(topRightLeft, area.getTopLine(), area.getRightLine(), bottomRightTop));
        mAreas.add(newArea(area.getLeftLine(), topLeftBottom, bottomLeftRight, area.getBottomLine()));
        mAreas.add(newArea(bottomLeftRight, topLeftBottom, topRightLeft, bottomRightTop));
        mAreas.add(newArea(bottomLeftRight, bottomRightTop, area.getRightLine(), area.getBottomLine()));
        sortAreas();
    }

    private List<StraightArea> splitInto(StraightArea area, Line.Direction direction, float[] ratios) {
        int left = area.getLeftLine().minX();
        int top = area.getTopLine().minY();
        int right = area.getRightLine().maxX();
        int bottom = area.getBottomLine().maxY();
        List<StraightArea> pieces = new ArrayList<>(ratios.length + 1);
        Line previous = direction == Line.Direction.HORIZONTAL ? area.getTopLine() : area.getLeftLine();
        for (float ratio : ratios) {
            Line line;
            if (direction == Line.Direction.HORIZONTAL) {
                int y = top + (int) ((bottom - top) * ratio);
                line = innerLine(new Point(left, y), new Point(right, y));
                pieces.add(newArea(area.getLeftLine(), previous, area.getRightLine(), line));
            } else {
                int x = left + (int) ((right - left) * ratio);
                line = innerLine(new Point(x, top), new Point(x, bottom));
                pieces.add(newArea(previous, area.getTopLine(), line, area.getBottomLine()));
            }
            previous = line;
        }
        if (direction == Line.Direction.HORIZONTAL) {
            pieces.add(newArea(area.getLeftLine(), previous, area.getRightLine(), area.getBottomLine()));
        } else {
            pieces.add(newArea(previous, area.getTopLine(), area.getRightLine(), area.getBottomLine()));
        }
        mAreas.addAll(pieces);
        return pieces;
    }

    private static float[] equalRatios(int part) {
        float[] ratios = new float[Math.max(part - 1, 0)];
        for (int i = 0; i < ratios.length; i++) {
            ratios[i] = (i + 1) / (float) part;
        }
        return ratios;
    }

    private Line innerLine(Point start, Point end) {
        Line line = new StraightLine(start, end);
        mLines.add(line);
        return line;
    }

    private static StraightArea newArea(Line left, Line top, Line right, Line bottom) {
        StraightArea area = new StraightArea();
        area.setLeftLine(left);
        area.setTopLine(top);
        area.setRightLine(right);
        area.setBottomLine(bottom);
        return area;
    }

    private void sortAreas() {
        mAreas.sort(new StraightArea.AreaComparator());
    }

    private boolean isValidIndex(int index) {
        if (index < 0 || index >= mAreas.size()) {
            GalleryLog.d(TAG, "invalid area index: " + index + ", area count: " + mAreas.size());
            return false;
        }
        return true;
    }
}
