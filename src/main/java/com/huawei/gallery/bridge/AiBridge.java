/*
 * Geometry helpers for gallery crops: fitSide scales an image size to fit inside a panel while
 * keeping its proportions, and enlarge grows a rectangle such as a face box into a crop of a given
 * aspect ratio. The crop's area is chosen so the box fills a target fraction of it, and the crop
 * is centred on the box and kept inside the image. The RectF overload unpacks its arguments, and
 * both print methods write "debug" lines.
 */
package com.huawei.gallery.bridge;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.util.MyPrinter;

import java.util.Locale;

public class AiBridge {
    private static final MyPrinter LOG = new MyPrinter(LogTags.getPhotoMore("AiBridge"));

    /**
     * Fills the panel width first and falls back to the panel height when the scaled height
     * overflows. For a 400x300 image in a 200x100 panel, the height 150 exceeds 100, so the result
     * is 133x100.
     */
    public static Point fitSide(int imgWidth, int imgHeight, int panelWidth, int panelHeight) {
        Utils.assertTrue((imgWidth != 0));
        Utils.assertTrue((imgHeight != 0));
        int fitHeight = imgHeight * panelWidth / imgWidth;
        int fitWidth;
        if (fitHeight > panelHeight) {
            fitHeight = panelHeight;
            fitWidth = imgWidth * fitHeight / imgHeight;
        } else { // fit width
            fitWidth = panelWidth;
        }
        return new Point(fitWidth, fitHeight);
    }

    public static Rect enlarge(Rect r, float aspectX, float aspectY, int imageWidth, int imageHeight,
                               float percent) {
        if (r == null) {
            return new Rect();
        }

        int area = r.width() * r.height();
        print("face: %s, image(%sx%s): %s, target ratio: %s", r, imageWidth, imageHeight, area, percent);
        // Solves w*h = area/percent with w:h = aspectX:aspectY. A 100x100 box at 0.25 with aspect
        // 1:1 gives k = 200 and a 200x200 crop.
        double k = Math.sqrt(area / percent / aspectY / aspectX);
        // determine the crop area based the aspect ratio
        int w = (int) Math.round(k * aspectX);
        int h = (int) Math.round(k * aspectY);

        // Correct the crop area if it is larger than the image
        int centerX = r.centerX();
        int centerY = r.centerY();
        int enlargedWidth = w < imageWidth ? w : imageWidth;
        int enlargedHeight = h < imageHeight ? h : imageHeight;

        LOG.d("target size(" + w + "x" + h + "), limit(" + enlargedWidth + "x" + enlargedHeight + ")");
        // Shrinking one side recomputes the other from the aspect, which is why the height check
        // runs afterwards and may shrink both again.
        if (w > enlargedWidth) {
            LOG.d("target width larger than image adjust once");
            w = enlargedWidth;
            h = (int) (w * aspectY / aspectX);
        }
        if (h > enlargedHeight) {
            LOG.d("target height large than image adjust it");
            h = enlargedHeight;
            w = (int) (h * aspectX / aspectY);
        }

        Rect rect = new Rect();
        int x = centerX - w / 2;
        // Shifting the origin keeps the whole crop inside the image when the box lies near an
        // edge.
        x = Utils.clamp(x, 0, imageWidth - w);
        int y = centerY - h / 2;
        y = Utils.clamp(y, 0, imageHeight - h);
        rect.set(x, y, x + w, y + h);
        print("rect %s -> %s, aspect-> (actual:%s expect:%s)", r, rect,
                (float) rect.width() / rect.height(),
                aspectX / aspectY);
        return rect;
    }

    /**
     * The same crop with the aspect and image size packed in a RectF as (aspectX, imageWidth,
     * aspectY, imageHeight).
     */
    public static Rect enlarge(Rect r, RectF aspectAndSize, float percent) {
        return enlarge(r, aspectAndSize.left, aspectAndSize.right, (int) aspectAndSize.top,
                (int) aspectAndSize.bottom, percent);
    }

    public static void print(String desc, long start) {
        LOG.d("debug " + desc + ", cost time: " + (System.currentTimeMillis() - start));
    }

    @SuppressWarnings("boxing")
    public static void print(String format, Object... args) {
        LOG.d(String.format(Locale.ROOT, "debug " + format, args));
    }
}
