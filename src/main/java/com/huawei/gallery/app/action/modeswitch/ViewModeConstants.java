/*
 * Shared view-mode values and keys; the switch presenter saves each album's chosen mode under this
 * preference file name.
 */
package com.huawei.gallery.app.action.modeswitch;

public interface ViewModeConstants {
    int GRID_MODE = 0;
    int TIME_LINE_MODE = 1;
    String ALBUM_DATA = "album_data";
    String ALBUM_CURRENT_VIEW_MODE = "album_current_view_mode";
    String VIEW_MODE_PRE_FILE_NAME = "albumViewMode_pre";
}
