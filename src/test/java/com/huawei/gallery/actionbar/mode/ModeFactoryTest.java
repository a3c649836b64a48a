/*
 * Checks that ModeFactory.create gives a Tab for 1, a Selection for 3 and a Detail for 7, keeps 22
 * as the mode, and gives 0 for a number it does not handle, such as 5.
 */
package com.huawei.gallery.actionbar.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ModeFactoryTest {
    @Test
    public void createsTheModeKindForEachNumberAndFallsBackToZero() {
        assertTrue(ModeFactory.create(1) instanceof Tab);
        assertTrue(ModeFactory.create(3) instanceof Selection);
        assertTrue(ModeFactory.create(7) instanceof Detail);
        assertEquals(22, ModeFactory.create(22).mode);
        assertEquals(0, ModeFactory.create(5).mode);
    }
}
