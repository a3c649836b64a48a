/*
 * Defines the photo-share contract. A Presenter handles origin-download state and current-photo
 * updates, a View handles download progress, errors, network tips and menu refreshes, and the
 * Model is empty. The View also carries fixed Action arrays giving menu layouts per photo context,
 * most paired with a variant for an ongoing download.
 */
package com.huawei.gallery.contracts;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.photoshare.PhotoShareMediaItem;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.view.IView;

public final class PhotoShareContract {
    public interface Presenter {
        boolean hasOriginPicture();

        boolean photoShareDownLoadOrigin();

        int getSourceType();

        boolean addDownloadOriginTask(boolean needToast);

        boolean updateCurrentPhoto(MediaItem mediaItem, boolean needUpdate);
    }

    /**
     * Fields declared in this interface are implicitly public, static and final.
     */
    public interface View extends IView {
        void setPresenter(Presenter presenter);

        void showDownloadStatus(boolean isStartDownload);

        void setPhotoShareDownLoadVisibility(long current, long total, int percentage);

        void showDownloadFinished();

        void showDownloadFailedError();

        void showCantPlayRecycledVideoError();

        void showCantPlayVideoThumbnailError(PhotoShareMediaItem item);

        void showDownloading();

        void showStartDownload(MediaItem item);

        void showNextItem();

        void showUpdatedItemMenu(MediaItem item);

        void showNoNetworkTips();

        void showUsingMobileNetTips();

        /**
         * Each downloading variant matches its base array, except that PHOTOSHARE_DOWNLOADING
         * replaces PHOTOSHARE_DOWNLOAD at the same index.
         */
        final static Action[] CAMERA_BACKUP_SHARE_MENUS = {Action.SHARE,
                Action.PHOTOSHARE_DOWNLOAD, Action.PHOTOSHARE_DELETE, Action.EDIT, Action.PRINT,
                Action.SETAS};
        /**
         * The PC-mode arrays drop SETAS and put Action.NONE before PRINT, so they keep six
         * entries.
         */
        final static Action[] CAMERA_BACKUP_SHARE_PC_MODE_MENUS = {Action.SHARE,
                Action.PHOTOSHARE_DOWNLOAD, Action.PHOTOSHARE_DELETE, Action.EDIT, Action.NONE,
                Action.PRINT};
        final static Action[] CAMERA_BACKUP_SHARE_MENU_DOWNLOADINGS = {Action.SHARE,
                Action.PHOTOSHARE_DOWNLOADING, Action.PHOTOSHARE_DELETE, Action.EDIT, Action.PRINT,
                Action.SETAS};
        final static Action[] CAMERA_BACKUP_SHARE_PC_MODE_MENU_DOWNLOADINGS = {Action.SHARE,
                Action.PHOTOSHARE_DOWNLOADING, Action.PHOTOSHARE_DELETE, Action.EDIT, Action.NONE,
                Action.PRINT};
        /**
         * Tag arrays have four entries with the download action last; the people variant has
         * PHOTOSHARE_NOT_THIS_PERSON where the classify one has PHOTOSHARE_MOVE.
         */
        final static Action[] TAG_OTHER_CLASSIFY_MENUS = {Action.SHARE,
                Action.PHOTOSHARE_MOVE, Action.PHOTOSHARE_DELETE, Action.PHOTOSHARE_DOWNLOAD};
        final static Action[] TAG_OTHER_CLASSIFY_MENU_DOWNLOADINGS = {Action.SHARE,
                Action.PHOTOSHARE_MOVE, Action.PHOTOSHARE_DELETE, Action.PHOTOSHARE_DOWNLOADING};
        final static Action[] TAG_PEOPLE_MENUS = {Action.SHARE, Action.PHOTOSHARE_NOT_THIS_PERSON,
                Action.PHOTOSHARE_DELETE, Action.PHOTOSHARE_DOWNLOAD};
        final static Action[] TAG_PEOPLE_MENU_DOWNLOADINGS = {Action.SHARE,
                Action.PHOTOSHARE_NOT_THIS_PERSON, Action.PHOTOSHARE_DELETE,
                Action.PHOTOSHARE_DOWNLOADING};
        /**
         * Local arrays have no download entry, except LOCAL_GROUP_MENUS and its downloading
         * variant.
         */
        final static Action[] LOCAL_PEOPLE_MENUS = {Action.SHARE,
                Action.PHOTOSHARE_NOT_THIS_PERSON, Action.PHOTOSHARE_DELETE,};
        final static Action[] LOCAL_OTHER_CLASSIFY_MENUS = {Action.SHARE, Action.PHOTOSHARE_MOVE,
                Action.PHOTOSHARE_DELETE,};
        final static Action[] LOCAL_GROUP_ONLY_LOCAL_MENUS = {Action.SHARE, Action.PHOTOSHARE_DELETE,
        };
        final static Action[] LOCAL_GROUP_MENUS = {Action.SHARE, Action.PHOTOSHARE_DELETE,
                Action.PHOTOSHARE_DOWNLOAD};
        final static Action[] LOCAL_GROUP_MENU_DOWNLOADINGS = {Action.SHARE,
                Action.PHOTOSHARE_DELETE, Action.PHOTOSHARE_DOWNLOADING};
    }

    public interface Model {
    }
}
