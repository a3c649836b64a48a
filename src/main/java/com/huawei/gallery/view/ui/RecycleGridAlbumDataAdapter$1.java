package com.huawei.gallery.view.ui;

class RecycleGridAlbumDataAdapter$1 implements Runnable {
    final RecycleGridAlbumDataAdapter this$0;

    RecycleGridAlbumDataAdapter$1(RecycleGridAlbumDataAdapter adapter) {
        this.this$0 = adapter;
    }

    @Override
    public void run() {
        // Rebinds every tile so the remaining-day tips use the new server time.
        this.this$0.notifyDataSetChanged();
    }
}
