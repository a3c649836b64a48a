package com.huawei.gallery.app.hiddenalbum;

/**
 * HiddenAlbumViewSwitchListener used for switching hidden album and categories view
 *
 */
interface HiddenAlbumViewSwitchListener {
    /**
     * Hidden Album view switch
     *
     * @param flag indicates hidden album's view which would be switch to.
     */
    void viewSwitch(int flag);
}
