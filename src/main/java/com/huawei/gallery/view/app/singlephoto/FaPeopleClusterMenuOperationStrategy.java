/*
 * Narrows the people-cluster menu for pages opened from a card. The parent inflates its menu
 * first, then setMenu is given the fixed action list below with its full length. A null state is
 * logged, and no menu is inflated for it.
 */
package com.huawei.gallery.view.app.singlephoto;

import android.app.Activity;

import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.ActionBarStateBase;
import com.huawei.gallery.util.logutils.MyPrinter;

public class FaPeopleClusterMenuOperationStrategy extends PeopleClusterMenuOperationStrategy {
    private static final String TAG = LogTags.getAppTag("FaPeopleClusterMenuOperationStrategy");
    private static final MyPrinter LOG = new MyPrinter(TAG);

    /**
     * The fixed set of actions offered on card pages, passed to setMenu together with its length
     * after the parent's own inflation.
     */
    private Action[] mFaMenu = new Action[] {
            Action.SHARE, Action.NOT_MYFAVORITE, Action.EDIT, Action.DEL, Action.PHOTOSHARE_DOWNLOAD,
            Action.MOVE, Action.COPY, Action.COPY_TO_CLIPBOARD, Action.ADD_COMMENT,
            Action.EDIT_COMMENT, Action.HIDDEN, Action.MORE_EDIT, Action.SLIDESHOW,
            Action.SAVE_AS_GIF, Action.SAVE_AS_VIDEO, Action.PRINT, Action.RENAME,
            Action.MULTI_SCREEN, Action.SETAS, Action.ROTATE_LEFT, Action.SEE_CONTENT_INFO,
            Action.PHOTOSHARE_NOT_THIS_PERSON, Action.PHOTOSHARE_MOVE };

    public FaPeopleClusterMenuOperationStrategy(Activity activity, boolean isDiscoverGroup) {
        super(activity, isDiscoverGroup);
    }

    @Override
    public void onInflateMenu(ActionBarStateBase stateBase) {
        // The null check comes before super, so the parent is never called with a null state.
        if (stateBase == null) {
            LOG.e("onInflateMenu() mode is null");
            return;
        }
        super.onInflateMenu(stateBase);
        stateBase.setMenu(mFaMenu.length, mFaMenu);
    }
}
