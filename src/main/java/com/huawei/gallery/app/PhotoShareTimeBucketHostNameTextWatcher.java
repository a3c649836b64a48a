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
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    /**
     * Any edit hides a visible name tip and enables the positive button. Visibility 0 and 8 are
     * View.VISIBLE and View.GONE.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        if (!(this.host.mNameEditTipView == null || this.host.mNameEditTipView.getVisibility() != View.VISIBLE)) {
            this.host.mNameEditTipView.setVisibility(View.GONE);
        }
        this.host.setPositiveButtonStatus(true);
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }
}
