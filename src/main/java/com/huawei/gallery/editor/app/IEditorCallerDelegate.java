/*
 * Declares nine methods an implementing caller supplies: action bar height, a transition store,
 * mode queries, leaving the editor with a Uri, preparing a database insert, sharing through a
 * chooser listener, and waiting for data load on two Uris.
 */
package com.huawei.gallery.editor.app;

import android.net.Uri;

import com.android.gallery3d.app.IntentChooser;
import com.android.gallery3d.app.TransitionStore;

public interface IEditorCallerDelegate {
    public int getActionBarHeight();

    public TransitionStore getTransitionStore();

    public boolean isCalledToSimpleEditor();

    public boolean isFromLocalImage();

    public void jumpPituIfNeeded(boolean simpleEditorResumed);

    public void onLeaveEditorMode(Uri uri);

    public void prepareForDataBaseInsert();

    public void share(Uri uri, IntentChooser.IntentChooserDialogClickListener intentChooserDialogClickListener);

    public boolean waitForDataLoad(Uri uri, Uri uri2, boolean isUriValid);
}
