/*
 * Holds the photo, video and grid action menus for one Scene. Instances come only from the nested
 * Builder, whose setters return the builder so calls can chain. Any menu never set stays null. The
 * arrays are stored and returned as given, without copying.
 */
package com.huawei.gallery.actionbar.menu;

import com.huawei.gallery.actionbar.Action;

final class SceneMenu {
    private final Scene mScene;
    private Action[] mPhotoMenu;
    private Action[] mVideoMenu;
    private Action[] mGridMenu;

    private SceneMenu(Scene scene, Action[] photo, Action[] video, Action[] grid) {
        mScene = scene;
        mPhotoMenu = photo;
        mVideoMenu = video;
        mGridMenu = grid;
    }

    public Scene getScene() {
        return mScene;
    }

    public Action[] getPhotoMenu() {
        return mPhotoMenu;
    }

    public Action[] getVideoMenu() {
        return mVideoMenu;
    }

    public Action[] getGridMenu() {
        return mGridMenu;
    }

    static class Builder {
        private Action[] mPhotoMenu;
        private Action[] mVideoMenu;
        private Action[] mGridMenu;
        private final Scene mScene;

        Builder(Scene scene) {
            mScene = scene;
        }

        Builder setPhotoMenu(Action[] menu) {
            mPhotoMenu = menu;
            return this;
        }

        Builder setVideoMenu(Action[] menu) {
            mVideoMenu = menu;
            return this;
        }

        Builder setGridMenu(Action[] menu) {
            mGridMenu = menu;
            return this;
        }

        /**
         * Reads the builder fields at call time, so later setter calls do not affect a SceneMenu
         * that was already built.
         */
        SceneMenu build() {
            return new SceneMenu(mScene, mPhotoMenu, mVideoMenu, mGridMenu);
        }
    }
}
