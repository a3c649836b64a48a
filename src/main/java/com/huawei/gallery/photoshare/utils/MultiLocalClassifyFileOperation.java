/*
 * Applies classify-album file operations to the photos currently selected in a SelectionManager.
 * Each public action first runs the base class step, then the matching do* routine, and reports
 * progress to the caller's Handler as a message whose arg1 is the result and arg2 the count.
 */
package com.huawei.gallery.photoshare.utils;

import android.os.Handler;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.ui.SelectionManager;

import java.util.List;

public class MultiLocalClassifyFileOperation extends BaseLocalClassifyFileOperation {
    private SelectionManager mSelectionManager;

    public MultiLocalClassifyFileOperation(GalleryContext context, SelectionManager selectionManager,
                                           Handler handler, int type) {
        super(context, type, handler);
        mSelectionManager = selectionManager;
    }

    /**
     * The base class runs first, so doCreateNewTag sees whatever state super.createNewTag
     * prepares.
     */
    @Override
    public synchronized void createNewTag(String content) {
        super.createNewTag(content);
        doCreateNewTag();
    }

    @Override
    public void deleteFile() {
        super.deleteFile();
        doDelete();
        // A single delete message is sent with result 0 and count 1 after doDelete returns.
        sendDeleteMessage(0, 1);
    }

    @Override
    public synchronized void moveToOtherTag(final String tagName) {
        super.moveToOtherTag(tagName);
        doMoveToOtherTag();
    }

    @Override
    public synchronized void moveOutFromClassify() {
        super.moveOutFromClassify();
        doMove();
    }

    /**
     * Fills mSelectedPaths directly from the selection instead of going through
     * super.moveOutFromClassify, and sends the delete message before doMove starts.
     */
    public void moveOutForGroupPhoto() {
        mSelectedPaths = getSelectedPath();
        sendDeleteMessage(0, 1);
        doMove();
    }

    @Override
    public List<Path> getSelectedPath() {
        // Passes true to getSelected, while LocalFaceSetOperation.getSelectedAlbumName passes
        // false.
        return mSelectionManager.getSelected(true);
    }

    @Override
    protected void sendDeleteMessage(int result, int currentCount) {
        // Sends message code 11 with the result in arg1 and the count in arg2; move-out progress
        // uses code 13 below.
        mHandler.sendMessage(mHandler.obtainMessage(11, result, currentCount));
    }

    @Override
    protected void sendMoveOutMessage(int result, int currentCount) {
        mHandler.sendMessage(mHandler.obtainMessage(13, result, currentCount));
    }
}
