package com.huawei.gallery.app.menus;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.SelectionMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * The menu of an album's selection: sharing, deleting, printing and copying to the clipboard are
 * offered; without the device's shared clipboard the copy leaves the menu, and selecting all
 * turns "all" into "none".
 */
@RunWith(RobolectricTestRunner.class)
public class SlotMenusHelperTest {
    @Test
    public void anAlbumsSelectionOffersItsActions() {
        List<Action> menus = Arrays.asList(SlotMenusHelper.createSelectedModeMenus(null));
        assertTrue(menus.toString(), menus.containsAll(
                Arrays.asList(Action.SHARE, Action.DEL, Action.COPY_TO_CLIPBOARD, Action.PRINT)));
        assertFalse(menus.contains(Action.TV_SELECT));
    }

    @Test
    public void withoutTheSharedClipboardTheCopyLeavesAndAllTurnsIntoNone() {
        SelectionMode mode = new SelectionMode();
        Action[] menus = SlotMenusHelper.createSelectedModeMenus(null);
        mode.setMenu(menus.length, menus);

        SlotMenusHelper.changeActionBarAction(mode, true);
        List<Action> shown = Arrays.asList(mode.getMenu());
        assertFalse(shown.toString(), shown.contains(Action.COPY_TO_CLIPBOARD));
        assertTrue(shown.contains(Action.DEALL));
        assertFalse(shown.contains(Action.ALL));
    }
}
