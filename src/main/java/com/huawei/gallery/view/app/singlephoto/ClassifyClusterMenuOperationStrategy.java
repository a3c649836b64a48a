/*
 * Menu strategy that applies the normal photo menu rules first and then also enables the
 * photo-share move action.
 */
package com.huawei.gallery.view.app.singlephoto;

import android.app.Activity;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.ActionBarStateBase;

import java.util.Map;

public class ClassifyClusterMenuOperationStrategy extends NormalPhotoMenuOperationStrategy {
    public ClassifyClusterMenuOperationStrategy(Activity activity) {
        super(activity);
    }

    @Override
    public void updateMenuOperations(ActionBarStateBase actionBar, MediaItem current, Map<Path, Action> actionMap) {
        super.updateMenuOperations(actionBar, current, actionMap);
        // The null check comes after super, so the parent still receives a null action bar, and
        // only this class's extra enable is skipped.
        if (actionBar == null) {
            return;
        }
        actionBar.setActionEnable(true, Action.ACTION_ID_PHOTOSHARE_MOVE);
    }
}
