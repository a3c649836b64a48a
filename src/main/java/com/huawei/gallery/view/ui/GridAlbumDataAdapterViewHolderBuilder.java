/*
 * Builds album grid view holders from the context, selection manager, adapter and parent view
 * bundled in the builder data. On most products the item view comes from the outer adapter's
 * mGridLoader. On home-vision products a TV item layout is inflated into the given parent without
 * attaching it. The holder is always created as an inner instance of the outer adapter passed to
 * this builder.
 */
package com.huawei.gallery.view.ui;

import android.content.Context;
import android.view.ViewGroup;

import com.android.gallery3d.ui.SelectionManager;
import com.huawei.photos.R;
import com.huawei.util.ProductShape;

class GridAlbumDataAdapterViewHolderBuilder implements GridAlbumDataAdapter.ViewHolderBuilder {
    GridAlbumDataAdapterViewHolderBuilder(GridAlbumDataAdapter adapter) {
        outer = adapter;
    }

    /**
     * build viewholder
     *
     * @param holderBuilderData holderBuilderData
     * @param isHead isHead
     * @return CommonViewHolder
     */
    public GridAlbumDataAdapter.CommonViewHolder build(
            GridAlbumDataAdapter.ViewHolderBuilder.ViewHolderBuilderData holderBuilderData, boolean isHead) {
        Context context = holderBuilderData.getmContext();
        SelectionManager selectionManager = holderBuilderData.getmSelectionManager();
        GridAlbumDataAdapter adapter = holderBuilderData.getmAdapter();
        ViewGroup root = holderBuilderData.getmRoot();
        if (!ProductShape.isHomeVision()) {
            // The adapter handed to the holder comes from the builder data, not from outer, even
            // though outer owns the inner holder instance.
            return outer.new CommonViewHolder(context, selectionManager,
                    adapter, outer.mGridLoader.get());
        } else {
            return outer.new CommonViewHolder(context, selectionManager,
                    adapter, outer.mLayoutInflater.inflate(R.layout.tv_layout_grid_album_item, root, false));
        }
    }

    private final GridAlbumDataAdapter outer;
}
