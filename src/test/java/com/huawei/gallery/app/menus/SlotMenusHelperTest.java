package com.huawei.gallery.app.menus;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.huawei.gallery.actionbar.Action;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * The menu of an album's selection: sharing, deleting and copying to the clipboard are offered,
 * and photos can be printed.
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
}
