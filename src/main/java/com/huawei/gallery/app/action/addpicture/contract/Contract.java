/*
 * Groups the marker interfaces that tie the add-pictures action's view and its activity-result
 * handling to the shared contracts.
 */
package com.huawei.gallery.app.action.addpicture.contract;

import com.huawei.gallery.contracts.ActionContract;
import com.huawei.gallery.presenter.ActivityResultReceiver;

public interface Contract {
    interface AddPicturesActionView extends ActionContract.View {

    }

    interface AddPictureResultReceiver extends ActivityResultReceiver {

    }
}
