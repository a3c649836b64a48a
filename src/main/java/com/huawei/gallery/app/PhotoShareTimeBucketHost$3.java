package com.huawei.gallery.app;

import android.text.Editable;
import android.text.TextWatcher;

class PhotoShareTimeBucketHost$3 implements TextWatcher {
    final PhotoShareTimeBucketHost this$0;

    PhotoShareTimeBucketHost$3(PhotoShareTimeBucketHost this$0) {
        this.this$0 = this$0;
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
        if (!(this.this$0.mNameEditTipView == null || this.this$0.mNameEditTipView.getVisibility() != 0)) {
            this.this$0.mNameEditTipView.setVisibility(8);
        }
        this.this$0.setPositiveButtonStatus(true);
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }
}
