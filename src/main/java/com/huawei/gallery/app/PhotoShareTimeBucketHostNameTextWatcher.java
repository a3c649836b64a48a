/*
 * Text watcher for the host's name field. The before-change and after-change callbacks are empty,
 * so all of the work happens in onTextChanged on each change.
 */
package com.huawei.gallery.app;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class PhotoShareTimeBucketHostNameTextWatcher implements TextWatcher {
    final PhotoShareTimeBucketHost host;

    PhotoShareTimeBucketHostNameTextWatcher(PhotoShareTimeBucketHost host) {
        this.host = host;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Any edit hides a visible name tip and enables the positive button. Visibility 0 and 8 are
     * View.VISIBLE and View.GONE.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The negated condition means the tip is non-null and visible. A null tip, or one already
        // hidden, is skipped.
        if (!(this.host.mNameEditTipView == null || this.host.mNameEditTipView.getVisibility() != View.VISIBLE)) {
            this.host.mNameEditTipView.setVisibility(View.GONE);
        }
        // This runs on every change, even one that empties the field, because no check of the text
        // is made here.
        this.host.setPositiveButtonStatus(true);
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }
}
