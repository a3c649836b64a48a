package com.huawei.gallery.view.app.singlephoto.photomenu.actionexecutor;

/**
 * The class represent menu style parameters.
 */
public class MenuStyleParams {
    /**
     * The two builders set disjoint fields; each build overload copies only its own fields into
     * this instance and leaves the rest unchanged.
     */
    private boolean mIsSecureAlbum;
    private boolean mIsOnlyPreview;
    private boolean mIsSupportChangeAlbumCover;

    public boolean isSecureAlbum() {
        return mIsSecureAlbum;
    }

    public boolean isOnlyPreview() {
        return mIsOnlyPreview;
    }

    public boolean isSupportChangeAlbumCover() {
        return mIsSupportChangeAlbumCover;
    }

    /**
     * Init by MenuStyleParamsBuilder.
     *
     * @param builder MenuStyleParamsBuilder
     * @return A MenuStyleParams Object
     */
    public MenuStyleParams build(MenuStyleParamsBuilder builder) {
        // mIsSupportChangeAlbumCover is not touched here; it keeps false or whatever an earlier
        // build(MenuAlbumCoverParamBuilder) call set.
        mIsSecureAlbum = builder.mIsSecureAlbum;
        mIsOnlyPreview = builder.mIsOnlyPreview;
        return this;
    }

    /**
     * Init by MenuAlbumCoverParamBuilder.
     *
     * @param builder MenuAlbumCoverParamBuilder
     * @return A MenuStyleParams Object
     */
    public MenuStyleParams build(MenuAlbumCoverParamBuilder builder) {
        // Only the cover flag is set, so both overloads can be chained on one instance to combine
        // style and cover settings.
        mIsSupportChangeAlbumCover = builder.mIsSupportChangeAlbumCover;
        return this;
    }

    /**
     * Build the params.
     */
    public static class MenuStyleParamsBuilder {
        private boolean mIsSecureAlbum;
        private boolean mIsOnlyPreview;

        /**
         * Set whether the album is secure.
         *
         * @param isSecureAlbum True if the secure album.
         * @return MenuStyleParamsBuilder
         */
        public MenuStyleParamsBuilder setIsSecureAlbum(boolean isSecureAlbum) {
            mIsSecureAlbum = isSecureAlbum;
            return this;
        }

        /**
         * Set whether the album is only previewed.
         *
         * @param isOnlyPreview True if only preview album.
         * @return MenuStyleParamsBuilder
         */
        public MenuStyleParamsBuilder setIsOnlyPreview(boolean isOnlyPreview) {
            mIsOnlyPreview = isOnlyPreview;
            return this;
        }
    }

    /**
     * Build the cover params.
     */
    public static class MenuAlbumCoverParamBuilder {
        private boolean mIsSupportChangeAlbumCover;

        /**
         * Set whether changing the album cover is supported.
         *
         * @param isSupportChangeAlbumCover  True if support change album cover.
         * @return MenuAlbumCoverParamBuilder
         */
        public MenuAlbumCoverParamBuilder setIsSupportChangeAlbumCover(boolean isSupportChangeAlbumCover) {
            mIsSupportChangeAlbumCover = isSupportChangeAlbumCover;
            return this;
        }
    }
}
