/*
 * Carries the objects a single-photo menu action needs: the media item and its set, the Android
 * context, the browse facade, the action bar, a main-thread handler, the selection manager and the
 * menu executor. Values are read once from an ActionContextBuilder in the constructor and have no
 * setters, so to change one, copy writes them back into a builder, which is edited and built
 * again. Subclasses add their own fields and extend copy by calling super.copy and then setting
 * their extra values.
 */
package com.huawei.gallery.view.app.singlephoto.photomenu.actioncontext;

import android.content.Context;
import android.os.Handler;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.ui.MenuExecutor;
import com.android.gallery3d.ui.SelectionManager;
import com.huawei.gallery.actionbar.GalleryActionBar;
import com.huawei.gallery.view.app.singlephoto.SinglePhotoBrowseFacade;

public class ActionContext {

    private MediaItem mMediaItem;

    private MediaSet mMediaSet;

    private Context mContext;

    private SinglePhotoBrowseFacade mSinglePhotoBrowseFacade;

    private GalleryActionBar mGalleryActionBar;

    private Handler mMainHandler;

    private SelectionManager mSelectionManager;

    private MenuExecutor mMenuExecutor;

    /**
     * Each value is read through the builder's getter at construction, so later changes to the
     * builder do not reach this object; a null builder throws a NullPointerException.
     */
    public ActionContext(ActionContextBuilder builder) {
        mMediaItem = builder.getMediaItem();
        mMediaSet = builder.getMediaSet();
        mContext = builder.getContext();
        mSinglePhotoBrowseFacade = builder.getSinglePhotoBrowseFacade();
        mGalleryActionBar = builder.getGalleryActionBar();
        mMainHandler = builder.getMainHandler();
        mSelectionManager = builder.getSelectionManager();
        mMenuExecutor = builder.getMenuExecutor();
    }

    /**
     * Rejects nothing; the subclasses that override this only call through to this empty body.
     */
    public void checkArguments() {
        return;
    }

    /**
     * Writes only the eight base values, so the builder's subclass-only values such as listeners,
     * flags and the data controller keep whatever they held; a null builder is ignored without
     * logging.
     */
    public void copy(ActionContextBuilder actionContextbuilder) {
        if (actionContextbuilder == null) {
            return;
        }
        actionContextbuilder.setMediaItem(getActionItem());
        actionContextbuilder.setMediaSet(getActionMediaSet());
        actionContextbuilder.setContext(getContext());
        actionContextbuilder.setSinglePhotoBrowseFacade(getActionFacade());
        actionContextbuilder.setActionBar(getGalleryActionBar());
        actionContextbuilder.setMainHandler(getMainHandler());
        actionContextbuilder.setSelectionManager(getSelectionManager());
        actionContextbuilder.setMenuExecutor(getMenuExecutor());
    }

    public MediaItem getActionItem() {
        return mMediaItem;
    }

    public MediaSet getActionMediaSet() {
        return mMediaSet;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Null when the builder never set it, which is the case after buildBaseActionContextBuilder
     * alone.
     */
    public SinglePhotoBrowseFacade getActionFacade() {
        return mSinglePhotoBrowseFacade;
    }

    public GalleryActionBar getGalleryActionBar() {
        return mGalleryActionBar;
    }

    public Handler getMainHandler() {
        return mMainHandler;
    }

    public SelectionManager getSelectionManager() {
        return mSelectionManager;
    }

    public MenuExecutor getMenuExecutor() {
        return mMenuExecutor;
    }
}
