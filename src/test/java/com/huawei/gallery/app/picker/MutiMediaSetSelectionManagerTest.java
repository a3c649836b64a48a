/*
 * Drives the selection manager with hand-made paths and no source set. It checks that picks
 * survive a change of source album, that an implicit select all adds nothing, and that a limit of
 * one refuses a second pick.
 */
package com.huawei.gallery.app.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.gallery3d.data.Path;

import org.junit.Test;

/**
 * What is picked in one album stays picked when the picker shows another.
 */
public class MutiMediaSetSelectionManagerTest {
    @Test
    public void thePicksOfEveryAlbumAddUp() {
        MutiMediaSetSelectionManager manager = new MutiMediaSetSelectionManager(null, false);
        Path first = Path.fromString("/test/picker/item/1");
        Path second = Path.fromString("/test/picker/item/2");

        manager.toggle(first);
        // Changing the source album between the two toggles must keep the first pick.
        manager.setSourceMediaSet(null);
        manager.toggle(second);

        assertEquals(2, manager.getSelectedCount());
        assertTrue(manager.isItemSelected(first));
        assertTrue(manager.isItemSelected(second));
        // getSelected keeps pick order: the first toggled path comes back first.
        assertEquals(first, manager.getSelected(false).get(0));
    }

    @Test
    public void anImplicitSelectAllPicksNothingMore() {
        MutiMediaSetSelectionManager manager = new MutiMediaSetSelectionManager(null, false);
        Path first = Path.fromString("/test/picker/item/3");
        manager.toggle(first);

        // The earlier pick is kept and nothing is added, so the count stays at 1 and select-all
        // mode stays off.
        manager.selectAll(false);
        assertEquals(1, manager.getSelectedCount());
        assertFalse(manager.inSelectAllMode());
    }

    @Test
    public void theLimitStopsThePicks() {
        MutiMediaSetSelectionManager manager = new MutiMediaSetSelectionManager(null, false);
        manager.setLimitExceedNum(1);
        manager.toggle(Path.fromString("/test/picker/item/4"));
        // With a limit of 1 the second toggle returns false and is not recorded, so the count
        // stays at 1.
        assertFalse(manager.toggle(Path.fromString("/test/picker/item/5")));
        assertEquals(1, manager.getSelectedCount());
    }
}
