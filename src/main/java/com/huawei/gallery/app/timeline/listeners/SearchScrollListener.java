/*
 * Forwards RecyclerView scroll events to a SearchView: a state change passes the new state, and a
 * scroll passes only the vertical delta. Each callback is wrapped in a trace section, and both
 * branches close it, so begin and end stay paired even when no SearchView was given.
 */
package com.huawei.gallery.app.timeline.listeners;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.app.timebucket.normal.SearchView;

public class SearchScrollListener extends RecyclerView.OnScrollListener {
    private SearchView mSearchView;

    public SearchScrollListener(SearchView searchView) {
        this.mSearchView = searchView;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.OnScrollListener
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        TraceControllerUtils.beginSection("SearchScrollListener.onScrollStateChanged " + newState);
        SearchView searchView = this.mSearchView;
        if (searchView == null) {
            TraceControllerUtils.endSection();
        } else {
            // The SearchView itself, not the RecyclerView, is passed as the view argument.
            searchView.onScrollStateChanged(searchView, newState);
            TraceControllerUtils.endSection();
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.OnScrollListener
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        TraceControllerUtils.beginSection("SearchScrollListener.onScrolled ");
        SearchView searchView = this.mSearchView;
        if (searchView == null) {
            TraceControllerUtils.endSection();
        } else {
            // Only dy is forwarded; horizontal movement is dropped.
            searchView.onScrollby(dy);
            TraceControllerUtils.endSection();
        }
    }
}
