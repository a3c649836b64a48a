/*
 * Persists whether the delete-from-all-devices checkbox is checked, as one boolean under a fixed
 * preference name and key, and reads false when nothing is stored.
 */
package com.android.gallery3d.util;

public class GallerySharePreferenceUtils {

    private static final String CHECKBOX_SELECTED_IN_DELETE_ALL_DEVICES = "DeleteFromAllDevices";
    private static final String DELETE_FROM_ALL_DEVICES_KEY = "DELETE_ALL_CHECKBOX";

    private GallerySharePreferenceUtils() {
    }

    public static boolean isDeleteAllDeviceChecked() {
        // Passes a null context, leaving the choice of context to SharePreferenceUtils.
        boolean hasBeenChecked = SharePreferenceUtils.getBoolean(null, CHECKBOX_SELECTED_IN_DELETE_ALL_DEVICES,
                DELETE_FROM_ALL_DEVICES_KEY, false);
        return hasBeenChecked;
    }

    public static void setDeletedAllDeviceCheckBox(boolean hasBeenChecked) {
        SharePreferenceUtils.putBoolean(null, CHECKBOX_SELECTED_IN_DELETE_ALL_DEVICES,
                DELETE_FROM_ALL_DEVICES_KEY, hasBeenChecked);
    }

}
