package com.huawei.gallery.app.hiddenalbum;

import android.view.DragEvent;
import android.view.View;

class AlbumModeHiddenAlbumSetFragment$2 implements View.OnDragListener {
    final AlbumModeHiddenAlbumSetFragment this$0;

    AlbumModeHiddenAlbumSetFragment$2(AlbumModeHiddenAlbumSetFragment this$0) {
        this.this$0 = this$0;
    }

    public boolean onDrag(View view, DragEvent dragEvent) {
        // List-level drag events have no item, so -1 marks a drop with no target album.
        return this.this$0.onDrag(view, dragEvent, -1);
    }
}
