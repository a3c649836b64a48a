/*
 * Fills a list with the keywords of SearchData entries, one text row per entry. Each row view
 * keeps a ViewHolder in its tag so the text view is looked up only once per inflated row. Before
 * display, each keyword has "--" replaced by SearchCondition.ORIG_INTERVAL.
 */
package com.android.gallery3d.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.search.util.SearchCondition;
import com.huawei.gallery.search.util.SearchData;

import java.util.ArrayList;

public class SearchListAdapter extends BaseAdapter {
    private static final String TAG = LogTags.getAppTag("SearchHistoryListAdapter");
    private Context mContext;
    /**
     * Starts empty, with initial capacity 10; getCount, getItem and getView all read from it.
     */
    private ArrayList<SearchData> mData;

    static class ViewHolder {
        TextView historyText;

        ViewHolder() {
        }
    }

    public SearchListAdapter(Context context) {
        mData = new ArrayList<>(10);
        mContext = context;
    }

    public int getCount() {
        GalleryLog.d(TAG, "getCount,count is:" + mData.size());
        return mData.size();
    }

    public Object getItem(int position) {
        GalleryLog.d(TAG, "getItem,position is:" + position);
        // Out-of-range positions return null instead of throwing.
        if (position < 0 || position >= getCount()) {
            return null;
        }
        return mData.get(position);
    }

    public long getItemId(int position) {
        GalleryLog.d(TAG, "getItemId,position is:" + position);
        // The id is just the position, so it does not follow an entry when the list changes.
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        GalleryLog.d(TAG, "getView start");
        int size = getCount();
        // A position at or past the end yields a null view instead of an index error.
        if (position >= size) {
            GalleryLog.d(TAG, "Invalid view position : " + position + ", Actual size is : " + size);
            GalleryLog.d(TAG, "position > = size , so return null");
            return null;
        }
        // A new row is inflated only when no recycled view is offered.
        if (convertView == null) {
            // list item layout resource
            convertView = View.inflate(mContext, -2096758772, null);
        }
        ViewHolder holder = null;
        // A null tag means this view has no holder yet, so its text view is looked up once and
        // cached.
        if (convertView.getTag() == null) {
            GalleryLog.d(TAG, "convertView.getTag() is null , so crate new");
            holder = new ViewHolder();
            // history text view resource id
            holder.historyText = (TextView) convertView.findViewById(-2096889819);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Example: the keyword "a--b" is shown as "a", then SearchCondition.ORIG_INTERVAL, then
        // "b".
        String showText = mData.get(position).getKeyWord().replace("--",
                SearchCondition.ORIG_INTERVAL);
        holder.historyText.setText(showText);
        GalleryLog.d(TAG, "getView end");
        return convertView;
    }
}
