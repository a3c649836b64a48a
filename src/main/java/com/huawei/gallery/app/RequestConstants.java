/*
 * Int request codes kept in one interface so that any class can refer to the same numbers. Every
 * value listed is distinct, so a new code has to avoid all the existing ones, such as 100, 120 or
 * 500.
 */
package com.huawei.gallery.app;

public interface RequestConstants {
    int REQUEST_PRESSURE = 2;
    int REQUEST_PHOTO = 100;
    int REQUEST_CLOUD_PHOTO = 106;
    int REQUEST_KEYGUARD_PHOTO = 104;
    int REQUEST_SLIDESHOW = 103;
    int REQUEST_PREVIEW = 102;
    int REQUEST_CROP_WALLPAPER = 108;
    int REQUEST_PASTE_TARGET_CHOOSED = 107;

    int REQUEST_ALLFOCUS_IMAGE = 155;
    int REQUEST_3D_MODEL = 157;

    int REQUEST_EDIT_VIDEO = 200;
    int REQUEST_PASTE_PHOTO_BROWSER = 201;
    int REQUEST_ACTION_EDIT_VIDEO = 399;

    int REQUEST_RECTIFY_IMAGE = 230;

    //Photoshare
    int REQUEST_SHARE_PHOTO = 500;
    int REQUEST_ADD_PHOTO_TO_SHARE = 501;
    int REQUEST_SELECT_ALBUM_COVER = 502;

    // Photo share - get target photo
    int REQUEST_PHOTOSHARE_GET_PHOTO = 120;
    // Photo share - get target album
    int REQUEST_PHOTOSHARE_GET_TARGETALBUM = 121;
}
