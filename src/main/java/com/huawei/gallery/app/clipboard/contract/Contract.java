/*
 * Declares the view type that clipboard actions require, adding nothing to the generic action
 * view.
 */
package com.huawei.gallery.app.clipboard.contract;

import com.huawei.gallery.contracts.ActionContract;

public interface Contract {

    interface ClipboardActionView extends ActionContract.View {
    }
}
