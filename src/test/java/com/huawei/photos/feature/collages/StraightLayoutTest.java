package com.huawei.photos.feature.collages;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Rect;

import com.huawei.photos.feature.collages.layout.EightStraightLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The collage templates, as CollagesUtils picks them: every theme of a layout for n images cuts
 * the canvas into n areas that tile it, and the cuts name areas in reading order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StraightLayoutTest {
    private static final int HEIGHT = 700;

    @Test
    public void everyThemeTilesTheCanvasWithOneAreaPerImage() {
        for (int count = 2; count <= 9; count++) {
            int themes = CollagesUtils.getCollagesLayout(count, 0).getThemeCount();
            for (int theme = 0; theme < themes; theme++) {
                CollagesLayout layout = CollagesUtils.getCollagesLayout(count, theme);
                int width = (int) (HEIGHT * layout.getAreaRatio());
                layout.setOuterBounds(new Rect(0, 0, width, HEIGHT));
                layout.layout();
                List<StraightArea> areas = layout.getAreas();
                String name = count + " images, theme " + theme;
                assertEquals(name, count, areas.size());
                long covered = 0;
                for (StraightArea area : areas) {
                    covered += (long) area.width() * area.height();
                }
                assertEquals(name, (long) width * HEIGHT, covered);
            }
        }
    }

    @Test
    public void cutsFollowReadingOrder() {
        // Eight images, theme 1: bands of 3, 2 and 3 cells from top to bottom.
        CollagesLayout layout = new EightStraightLayout(1);
        layout.setOuterBounds(new Rect(0, 0, 600, 800));
        layout.layout();
        List<StraightArea> areas = layout.getAreas();
        assertEquals(400, areas.get(2).left());
        assertEquals(areas.get(0).top(), areas.get(2).top());
        assertEquals(300, areas.get(4).left());
        assertEquals(areas.get(3).top(), areas.get(4).top());
        assertEquals(800, areas.get(7).bottom());
    }
}
