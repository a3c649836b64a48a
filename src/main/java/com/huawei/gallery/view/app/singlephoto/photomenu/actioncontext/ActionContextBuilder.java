/*
 * Gathers, through chained setters, the values for every kind of action context, then creates
 * either the base ActionContext or one of its subclasses, whose constructors read back the getters
 * here. Each build call makes a new context from the values held at that moment, so one builder
 * can produce several contexts, and values set afterwards do not change contexts already built.
 * Values never set stay null, or false for the two flags. Every setter and build method returns
 * without checking its input.
 */
package com.huawei.gallery.view.app.singlephoto.photomenu.actioncontext;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.ui.MenuExecutor;
import com.android.gallery3d.ui.SelectionManager;
import com.huawei.gallery.actionbar.GalleryActionBar;
import com.huawei.gallery.view.app.singlephoto.SinglePhotoBrowseFacade;
import com.huawei.gallery.view.app.singlephoto.photomenu.actionexecutor.OnDownloadOriginListener;

public class ActionContextBuilder {

    private MediaItem mMediaItem;

    private MediaSet mMediaSet;

    private Context mContext;

    private SinglePhotoBrowseFacade mSinglePhotoBrowseFacade;

    private GalleryActionBar mGalleryActionBar;

    private Handler mMainHandler;

    /**
     * Read only by DownloadActionContext.
     */
    private OnDownloadOriginListener mOnDownloadOriginListener;

    /**
     * Read only by SaveVideoOrGifActionContext.
     */
    private SaveVideoOrGifActionContext.DataController mDataController;

    /**
     * Read only by RenameActionContext; stays false unless setInSecureAlbum is called.
     */
    private boolean mIsInSecureAlbum;

    private MenuExecutor mMenuExecutor;

    private SelectionManager mSelectionManager;

    /**
     * Read only by DownloadActionContext, together with the download-origin listener.
     */
    private DialogInterface.OnKeyListener mOnKeyListener;

    /**
     * Read only by SaveVideoOrGifActionContext.
     */
    private boolean mIsGif;

    /**
     * Each setter replaces the previous value, null included, and returns this so calls can be
     * chained.
     */
    public ActionContextBuilder setMediaItem(MediaItem mediaItem) {
        mMediaItem = mediaItem;
        return this;
    }

    public ActionContextBuilder setMediaSet(MediaSet mediaSet) {
        mMediaSet = mediaSet;
        return this;
    }

    public ActionContextBuilder setContext(Context context) {
        mContext = context;
        return this;
    }

    public ActionContextBuilder setMainHandler(Handler handler) {
        mMainHandler = handler;
        return this;
    }

    public ActionContextBuilder setSinglePhotoBrowseFacade(
            SinglePhotoBrowseFacade singlePhotoBrowseFacade) {
        mSinglePhotoBrowseFacade = singlePhotoBrowseFacade;
        return this;
    }

    public ActionContextBuilder setActionBar(GalleryActionBar galleryActionBar) {
        mGalleryActionBar = galleryActionBar;
        return this;
    }

    public ActionContextBuilder setDownloadOriginListener(
            OnDownloadOriginListener onDownloadOriginListener) {
        mOnDownloadOriginListener = onDownloadOriginListener;
        return this;
    }

    public ActionContextBuilder setKeyListener(DialogInterface.OnKeyListener onKeyListener) {
        mOnKeyListener = onKeyListener;
        return this;
    }

    public ActionContextBuilder setInSecureAlbum(boolean isInSecureAlbum) {
        mIsInSecureAlbum = isInSecureAlbum;
        return this;
    }

    public ActionContextBuilder setMenuExecutor(MenuExecutor menuExecutor) {
        mMenuExecutor = menuExecutor;
        return this;
    }

    public ActionContextBuilder setSelectionManager(SelectionManager selectionManager) {
        mSelectionManager = selectionManager;
        return this;
    }

    public ActionContextBuilder setDataController(SaveVideoOrGifActionContext.DataController dataController) {
        mDataController = dataController;
        return this;
    }

    public ActionContextBuilder setIsGif(boolean isGif) {
        mIsGif = isGif;
        return this;
    }

    /**
     * Sets five values: for example buildBaseActionContextBuilder(ctx, set, item, handler,
     * executor).build() gives a context whose facade, action bar and selection manager are null,
     * so callers that need them must set them before building.
     */
    public static ActionContextBuilder buildBaseActionContextBuilder(Context context,
            MediaSet mediaSet, MediaItem mediaItem, Handler mainHandler, MenuExecutor menuExecutor) {
        return new ActionContextBuilder().setContext(context).setMediaSet(mediaSet)
                .setMediaItem(mediaItem).setMainHandler(mainHandler).setMenuExecutor(menuExecutor);
    }

    /**
     * Builds the base type, so the subclass-only values held here are ignored.
     */
    public ActionContext build() {
        return new ActionContext(this);
    }

    /**
     * Besides the base values, the result reads the download-origin listener and the key listener.
     */
    public DownloadActionContext buildDownloadActionContext() {
        return new DownloadActionContext(this);
    }

    /**
     * Besides the base values, the result reads the secure-album flag.
     */
    public RenameActionContext buildRenameActionContext() {
        return new RenameActionContext(this);
    }

    /**
     * Besides the base values, the result reads the data controller and the GIF flag.
     */
    public SaveVideoOrGifActionContext buildSaveVideoOrGifActionContext() {
        return new SaveVideoOrGifActionContext(this);
    }

    /**
     * These getters are what the context constructors read.
     */
    public MediaItem getMediaItem() {
        return mMediaItem;
    }

    public MediaSet getMediaSet() {
        return mMediaSet;
    }

    public Context getContext() {
        return mContext;
    }

    public SinglePhotoBrowseFacade getSinglePhotoBrowseFacade() {
        return mSinglePhotoBrowseFacade;
    }

    public GalleryActionBar getGalleryActionBar() {
        return mGalleryActionBar;
    }

    public OnDownloadOriginListener getOnDownloadOriginListener() {
        return mOnDownloadOriginListener;
    }

    public DialogInterface.OnKeyListener getKeyListener() {
        return mOnKeyListener;
    }

    public Handler getMainHandler() {
        return mMainHandler;
    }

    public boolean isInSecureAlbum() {
        return mIsInSecureAlbum;
    }

    public MenuExecutor getMenuExecutor() {
        return mMenuExecutor;
    }

    public SelectionManager getSelectionManager() {
        return mSelectionManager;
    }

    public SaveVideoOrGifActionContext.DataController getDataController() {
        return mDataController;
    }

    public boolean isGif() {
        return mIsGif;
    }
}
