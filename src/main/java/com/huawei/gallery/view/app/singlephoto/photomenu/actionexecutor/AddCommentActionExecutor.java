/*
 * Runs the same comment editing flow as its parent, changing only the reported action type to
 * ADD_COMMENT, so one implementation serves both menu entries.
 */
package com.huawei.gallery.view.app.singlephoto.photomenu.actionexecutor;

import com.huawei.gallery.view.app.singlephoto.photomenu.ActionType;

public class AddCommentActionExecutor extends CommentActionExecutor {

    @Override
    public ActionType getProcessAction() {
        return ActionType.ADD_COMMENT;
    }
}
