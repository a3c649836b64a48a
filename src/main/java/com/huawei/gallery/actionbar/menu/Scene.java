/*
 * Lists the page, album and album-set contexts that a SceneMenu is keyed by, grouped by the kind
 * of screen.
 */
package com.huawei.gallery.actionbar.menu;

public enum Scene {

    /**************** Page *********************/
    CAMERA,
    TIMELINE,
    TV_TIMELINE,
    DISTRIBUTE_TIME_LINE,
    SHARED,
    DELETED,
    LOCATION,
    PHOTO_SHOT_MODE,
    HIGHLIGHT,
    PERSON_GROUP,
    PERSON_SINGLE,
    CATEGORY_THING,

    /**************** Album *********************/
    NORMAL_ALBUM,

    /**************** Album set *********************/
    NORMAL_ALBUM_SET,
    OTHER_ALBUM_SET,
    PERSON_ALBUM_SET,
    HIDDEN_ALBUM_SET,
    PRIVACY_ALBUM_SET,
}
