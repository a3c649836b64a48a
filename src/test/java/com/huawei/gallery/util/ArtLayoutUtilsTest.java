/*
 * Checks ArtLayoutUtils's layout tables as plain arrays, without running any layout code.
 * assertCardsFill treats each card style as a list of component ids and looks up each component's
 * two sizes in a components table. It requires every piece to fit within the card's band, and all
 * pieces together to cover exactly columns times band height cells. Portrait uses 6 columns and
 * landscape 12, and in landscape each component's two sizes are read the other way round. The
 * second test checks the tables that split runs of pictures into cards.
 */
package com.huawei.gallery.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;

public class ArtLayoutUtilsTest {
    private static void assertCardsFill(int[][] cards, int[] heights, int[][] components, boolean isLand, int columns) {
        for (int style = 0; style < cards.length; style++) {
            int area = 0;
            for (int id : cards[style]) {
                // In portrait a component's first number is its rows and its second its columns,
                // and landscape swaps them. For example, a component {2, 3} takes 2 rows by 3
                // columns in portrait but 3 rows by 2 columns in landscape.
                int rows = isLand ? components[id][1] : components[id][0];
                int cols = isLand ? components[id][0] : components[id][1];
                assertTrue("style " + style, rows > 0 && rows <= heights[style] && cols <= columns);
                area += rows * cols;
            }
            // Only sizes and the total are checked, not positions. In a 6-column grid with a band
            // 4 rows high, the pieces must total exactly 24 cells.
            assertEquals("style " + style, columns * heights[style], area);
        }
    }

    @Test
    public void everyCardFillsItsBandOfTheGrid() {
        assertCardsFill(ArtLayoutUtils.TWO_COMPONENT, ArtLayoutUtils.TWO_COMPONENT_CARD_HEIGHT,
                ArtLayoutUtils.COMPONENTS, false, 6);
        assertCardsFill(ArtLayoutUtils.THREE_COMPONENT, ArtLayoutUtils.THREE_COMPONENT_CARD_HEIGHT,
                ArtLayoutUtils.COMPONENTS, false, 6);
        assertCardsFill(ArtLayoutUtils.FOUR_COMPONENT, ArtLayoutUtils.FOUR_COMPONENT_CARD_HEIGHT,
                ArtLayoutUtils.COMPONENTS, false, 6);
        assertCardsFill(ArtLayoutUtils.TWO_COMPONENT_FOR_LAND, ArtLayoutUtils.TWO_COMPONENT_CARD_HEIGHT_FOR_LAND,
                ArtLayoutUtils.COMPONENTS_FOR_LAND, true, 12);
        assertCardsFill(ArtLayoutUtils.THREE_COMPONENT_FOR_LAND, ArtLayoutUtils.THREE_COMPONENT_CARD_HEIGHT_FOR_LAND,
                ArtLayoutUtils.COMPONENTS_FOR_LAND, true, 12);
        assertCardsFill(ArtLayoutUtils.FOUR_COMPONENT_FOR_LAND, ArtLayoutUtils.FOUR_COMPONENT_CARD_HEIGHT_FOR_LAND,
                ArtLayoutUtils.COMPONENTS_FOR_LAND, true, 12);
    }

    @Test
    public void runsAreCutIntoCardsOfOneToFourPictures() {
        // Only counts 5 to 10 are checked. The entry at each count lists card sizes, each of 1 to
        // 4 pictures, that must add back up to the count.
        for (int count = 5; count <= 10; count++) {
            int[] cards = ArtLayoutUtils.CARD_GROUP_CAPCITY_SECOND[count];
            assertEquals(count, Arrays.stream(cards).sum());
            assertTrue(Arrays.stream(cards).allMatch(size -> size >= 1 && size <= 4));
        }
        // Every run length in either divide sequence must lie from 1 to 10.
        for (int[] sequence : ArtLayoutUtils.RANDOM_DIVIDE_SEQUENCE) {
            assertTrue(Arrays.stream(sequence).allMatch(run -> run >= 1 && run <= 10));
        }
        for (int[] sequence : ArtLayoutUtils.RANDOM_DIVIDE_SEQUENCE_FOR_LAND) {
            assertTrue(Arrays.stream(sequence).allMatch(run -> run >= 1 && run <= 10));
        }
    }
}
