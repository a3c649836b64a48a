/*
 * A Runnable that holds one adapter and, each time it runs, calls that adapter's
 * notifyDataSetChanged.
 */
package com.huawei.gallery.view.ui;

class RecycleGridAlbumDataAdapterDaysRefresher implements Runnable {
    final RecycleGridAlbumDataAdapter adapter;

    RecycleGridAlbumDataAdapterDaysRefresher(RecycleGridAlbumDataAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        this.adapter.notifyDataSetChanged();
    }
}
