package com.huawei.gallery.photoshare.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.album.PhotoShareAlbum;
import com.android.gallery3d.data.photoshare.PhotoShareAlbumInfo;
import com.huawei.gallery.app.AlbumSetDataLoader;
import com.huawei.gallery.app.ListSetAlbumHiddenDataAdapter;
import com.huawei.gallery.media.GalleryShareInfo;
import com.huawei.photos.R;

import java.util.List;

/**
 * The album list of the discover page: a row a sub set of the loader's set, with its cover, name
 * and count (the hidden-albums list it builds on, without the hide switch). The number of rows
 * the list sees changes only through setCount, which the page calls before notifying the list;
 * clicks and long clicks on the rows go to the page.
 */
public class PhotoShareMainDataAdapter extends ListSetAlbumHiddenDataAdapter {
    /**
     * Receives the clicks and long clicks on the rows of the list.
     */
    public interface AdapterViewOnClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);

        boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id);
    }

    private AdapterViewOnClickListener mOnClickListener;
    private int mCount;

    public PhotoShareMainDataAdapter(Activity activity, AlbumSetDataLoader model) {
        super(activity, model, null);
    }

    /**
     * The tip line under a shared album: who shared it, for an album shared with the user, or how
     * many members it is shared with, for the user's own; empty for a set that is no shared album.
     */
    public static String getAlbumTips(Context context, MediaSet mediaSet) {
        if (!(mediaSet instanceof PhotoShareAlbum)) {
            return "";
        }
        PhotoShareAlbumInfo info = mediaSet.getAlbumInfo();
        if (info.getShareInfo().getType() == GalleryShareInfo.TYPE_RECEIVE) {
            return context.getString(R.string.albumshare_tips_shared_by, info.getOwnerAcc());
        }
        int members = info.getReceiverCount();
        return context.getResources().getQuantityString(R.plurals.albumshare_tips_members, members, members);
    }

    /**
     * Hands the clicks and long clicks on the list's rows to the listener set by setOnClickListener.
     */
    public void setAdapterView(ListView list) {
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (mOnClickListener != null) {
                mOnClickListener.onItemClick(parent, view, position, id);
            }
        });
        list.setOnItemLongClickListener((parent, view, position, id) ->
                mOnClickListener != null && mOnClickListener.onItemLongClick(parent, view, position, id));
    }

    public void setOnClickListener(AdapterViewOnClickListener listener) {
        mOnClickListener = listener;
    }

    /**
     * Takes the loader's current number of albums as the number of rows.
     */
    public void setCount() {
        mCount = mSource == null ? 0 : mSource.size();
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    protected int getListViewLayoutId() {
        return R.layout.photoshare_main_list_item;
    }

    @Override
    public void onSizeChanged(int size) {
        setCount();
        super.onSizeChanged(size);
    }

    @Override
    public void onSizeChanged(int size, int start, int end) {
        setCount();
        super.onSizeChanged(size, start, end);
    }

    @Override
    public void onContentChanged(int index, List<String> fields) {
        setCount();
        super.onContentChanged(index, fields);
    }
}
