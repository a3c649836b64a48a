/*
 * Menu rules for a photo opened from a people cluster. It runs the normal single-photo pass first,
 * then overrides three entries: "not this person" is enabled unless the cluster is a group face,
 * and both rotate actions are disabled.
 */
package com.huawei.gallery.view.app.singlephoto;

import android.app.Activity;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.ActionBarStateBase;

import java.util.Map;

public class PeopleClusterMenuOperationStrategy extends NormalPhotoMenuOperationStrategy {
    /**
     * Fixed at construction; it only decides whether "not this person" is offered.
     */
    private final boolean mIsGroupFace;

    public PeopleClusterMenuOperationStrategy(Activity activity, boolean isGroupFace) {
        super(activity);
        this.mIsGroupFace = isGroupFace;
    }

    @Override
    public void updateMenuOperations(ActionBarStateBase actionBarStateBase,
            MediaItem currentPhoto, final Map<Path, Action> actionMap) {
        // Runs first, because the base pass disables "not this person" and the line below must
        // come after it to win.
        super.updateMenuOperations(actionBarStateBase, currentPhoto, actionMap);
        // The base method also returns on a null state, but this method would still reach the
        // setActionEnable calls below without this check.
        if (actionBarStateBase == null) {
            return;
        }
        actionBarStateBase.setActionEnable(!mIsGroupFace,
                Action.ACTION_ID_PHOTOSHARE_NOT_THIS_PERSON);
        actionBarStateBase.setActionEnable(false, Action.ACTION_ID_ROTATE_LEFT);
        actionBarStateBase.setActionEnable(false, Action.ACTION_ID_ROTATE_RIGHT);
    }
}
