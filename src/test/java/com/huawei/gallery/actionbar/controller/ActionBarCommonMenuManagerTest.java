/*
 * Tests that ActionBarCommonMenuManager turns an action list into menu items. setActions fills the
 * list, setActionEnable and changeAction edit it, and inflaterMenu writes the result into a Menu.
 * saveToState and resumeState carry the list to a new manager. Each test gets a fresh Robolectric
 * activity and a PopupMenu's Menu to inflate into.
 */
package com.huawei.gallery.actionbar.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.Menu;
import android.widget.PopupMenu;

import com.huawei.gallery.actionbar.Action;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActionBarCommonMenuManagerTest {
    private Activity mActivity;
    private ActionBarCommonMenuManager mManager;
    private Menu mMenu;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mManager = new ActionBarCommonMenuManager(mActivity);
        // A PopupMenu is built only for its empty Menu; nothing is shown.
        mMenu = new PopupMenu(mActivity, mActivity.getWindow().getDecorView()).getMenu();
    }

    @Test
    public void menuItemsCarryTheActionIdsAndLabelsAndSkipNone() {
        // NONE sits between real actions to check that it yields no item.
        mManager.setActions(2, true, Action.SHARE, Action.NONE, Action.DEL, Action.DETAIL);
        mManager.inflaterMenu(mMenu);

        // Four actions minus NONE leave three items.
        assertEquals(3, mMenu.size());
        assertEquals(mActivity.getString(Action.SHARE.textResID), mMenu.findItem(Action.SHARE.id).getTitle());
        assertNotNull(mMenu.findItem(Action.SHARE.id).getIcon());
        assertNull(mMenu.findItem(Action.NONE.id));
        // Every menu item leads back to its action, which is how a tap is dispatched.
        assertSame(Action.DETAIL, Action.getAction(mMenu.findItem(Action.DETAIL.id).getItemId()));
    }

    @Test
    public void disabledOverflowActionsAreLeftOutAndSwappedActionsReplaceTheirSlot() {
        mManager.setActions(1, true, Action.ALL, Action.DEL, Action.PRINT);
        // PRINT is disabled before inflating, so its item should be left out.
        mManager.setActionEnable(false, Action.ACTION_ID_PRINT);
        // DEALL takes ALL's place, so only DEALL should get an item.
        mManager.changeAction(Action.ACTION_ID_ALL, Action.ACTION_ID_DEALL);
        mManager.inflaterMenu(mMenu);

        assertNull(mMenu.findItem(Action.PRINT.id));
        assertNull(mMenu.findItem(Action.ALL.id));
        // The swapped-in action comes out enabled even though it was never enabled by hand.
        assertTrue(mMenu.findItem(Action.DEALL.id).isEnabled());
        assertNotNull(mMenu.findItem(Action.DEL.id));
    }

    @Test
    public void savedStateRestoresActionsAndEnableFlags() {
        mManager.setActions(3, true, Action.SHARE, Action.MYFAVORITE, Action.RENAME);
        // Unlike PRINT above, the disabled RENAME still gets an item, shown disabled.
        mManager.setActionEnable(false, Action.ACTION_ID_RENAME);
        Bundle state = new Bundle();
        mManager.saveToState(state);

        // The new manager shares only the activity, so the actions and flags must come back
        // through the Bundle.
        ActionBarCommonMenuManager restored = new ActionBarCommonMenuManager(mActivity);
        restored.resumeState(state);
        Menu menu = new PopupMenu(mActivity, mActivity.getWindow().getDecorView()).getMenu();
        restored.inflaterMenu(menu);

        // MYFAVORITE's item comes back checked after the restore.
        assertTrue(menu.findItem(Action.MYFAVORITE.id).isChecked());
        assertFalse(menu.findItem(Action.RENAME.id).isEnabled());
    }
}
