/*
 * Feeds the photo browse pager from six page slots, each built up front with its own
 * SinglePhotoBrowseFacade sharing one AbsPhotoBrowser. instantiateItem creates a slot's view on
 * first use, adds it to the pager and asks the browser to load the photo for that position.
 * destroyItem takes the view back out, and reset tears down every slot's photo view. The page
 * count is read from the browser only in notifyDataSetChanged, so getCount returns 0 until that
 * first call.
 */
package com.huawei.gallery.view.ui;

import android.view.View;
import android.view.ViewGroup;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.view.app.singlephoto.AbsPhotoBrowser;
import com.huawei.gallery.view.app.singlephoto.SinglePhotoBrowseFacade;
import com.huawei.uikit.hwviewpager.widget.HwPagerAdapter;

import java.util.Optional;

public class PhotoBrowsePaperAdapter extends HwPagerAdapter {
    /**
     * Positions six apart share one slot, for example 2 and 8, so the pager must never hold two
     * such pages at once.
     */
    public static final int CACHE_SIZE = 6;

    private static final String TAG = LogTags.getAppTag("PhotoBrowsePaperAdapter");

    private int mCount;

    private AbsPhotoBrowser mPhotoBrowser;

    private PhotoBrowsePaperAdapter.ItemInfo[] mItemInfo = new ItemInfo[CACHE_SIZE];

    public PhotoBrowsePaperAdapter(AbstractGalleryActivity activity, AbsPhotoBrowser photoBrowser) {
        mPhotoBrowser = photoBrowser;
        for (int i = 0; i < CACHE_SIZE; i++) {
            mItemInfo[i] = new ItemInfo();
            mItemInfo[i].mFacade = new SinglePhotoBrowseFacade(activity, mPhotoBrowser);
        }
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public void notifyDataSetChanged() {
        // The only place the count is refreshed; changes to the album reach the pager only through
        // this call.
        mCount = mPhotoBrowser.getAlbumMediaCount();
        GalleryLog.debug(TAG, "MediaItems changed to " + mCount);
        super.notifyDataSetChanged();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
    }

    // Pages are recycled through a fixed pool of CACHE_SIZE items, indexed by position modulo the pool size.
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (container == null) {
            GalleryLog.error(TAG, "error container is null");
            return null;
        }
        GalleryLog.debug(TAG, "instantiateItem, position is " + position + ", total: " + mPhotoBrowser.getAlbumMediaCount());
        if (position < 0) {
            return null;
        }

        GalleryLog.debug(TAG, "add view at " + position);
        // For example, position 13 maps to slot 1; negative positions are rejected above because %
        // would give a negative index.
        int index = position % CACHE_SIZE;
        ItemInfo info = mItemInfo[index];
        View view = info.mView;
        if (view == null) {
            view = info.mFacade.getSinglePhotoBrowseView();
            info.mView = view;
            info.mPhotoView = info.mFacade.getPhotoView();
        }
        // A slot still bound to a position is reused as is: its view stays in place and mPosition
        // keeps the earlier value.
        if (info.mPosition != ItemInfo.NONE) {
            GalleryLog.warning(TAG, "item isAdded too many times " + position);
        }
        if (!info.mIsAdded) {
            info.mContainer = container;
            container.addView(view);
            GalleryLog.debug(TAG, "do add view for " + view);
            info.mPosition = position;
            info.mIsAdded = true;
        }
        info.mIsUsing = true;
        // The photo is loaded for this position even when the view was already in the container.
        mPhotoBrowser.updatePhoto(position);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        GalleryLog.debug(TAG, "destroyItem, position is " + position + ", total: " + mPhotoBrowser.getAlbumMediaCount());
        if (position < 0) {
            return;
        }

        GalleryLog.debug(TAG, "remove view at " + position);
        int index = position % CACHE_SIZE;
        ItemInfo info = mItemInfo[index];
        // A slot with no view in a container has nothing to remove, which also makes a second
        // destroy for the same position a no-op.
        if (!info.mIsAdded) {
            return;
        }
        if (info.mIsUsing) {
            info.mIsUsing = false;
        }
        // On a mismatch the slot's view is still removed, even though it now belongs to another
        // position.
        if (info.mPosition != position) {
            GalleryLog.warning(TAG, "item removed by wrong position " + position + ", origin " + info.mPosition);
        }

        // Removes from the container saved when the view was added, not from the container
        // argument.
        info.mContainer.removeView(info.mView);
        GalleryLog.debug(TAG, "do remove view for " + info.mView);
        info.mPosition = ItemInfo.NONE;
        info.mIsAdded = false;
    }

    @Override
    public int getItemPosition(Object object) {
        // always report POSITION_NONE so every page is rebuilt on data change.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so identity comparison matches
        // a page to its view.
        return view == object;
    }

    /**
     * Positions in the same slot return the same facade; position must be non-negative, since a
     * negative remainder would index outside the array.
     */
    public SinglePhotoBrowseFacade get(int position) {
        return mItemInfo[position % CACHE_SIZE].mFacade;
    }

    public void reset() {
        GalleryLog.debug(TAG, "reset all photo browser");
        for (ItemInfo info : mItemInfo) {
            if (info.mIsUsing) {
                // still in use: only clear the flag.
                info.mIsUsing = false;
            } else if (info.mIsAdded) {
                // it is not using, but it is added to container, so remove it here.
                info.mContainer.removeView(info.mView);
                info.mIsAdded = false;
            } else {
                GalleryLog.doNothing();
            }
            // Teardown runs for each slot whose view was ever created, whether or not it is still
            // in use or added.
            if (info.mPhotoView != null) {
                // release resources of the photo view.
                info.mPhotoView.setActive(false, false);
                Optional.ofNullable(info.mFacade).ifPresent(facade -> facade.onDestroy());
                GalleryLog.debug(TAG, "exit photo browse state");
                info.mPhotoView.exit();
                info.mPhotoView.reset(false);
            }
        }
    }

    /**
     * Per-slot state: mPosition is NONE while the slot is free, mIsAdded says whether mView is in
     * mContainer, and mIsUsing is set on instantiate and cleared on destroy or reset; mView and
     * mPhotoView are created on the first instantiate.
     */
    private static class ItemInfo {
        static final int NONE = -1;

        View mView;

        int mPosition = NONE;

        boolean mIsUsing;

        boolean mIsAdded;

        ViewGroup mContainer;

        SinglePhotoBrowseFacade mFacade;

        PhotoBrowseView mPhotoView;
    }
}
