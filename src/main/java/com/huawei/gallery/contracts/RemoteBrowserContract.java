/*
 * Contract for a remote media browser. The View shows download progress, outcome toasts and a
 * storage warning, and updates the menu and action bar. The Presenter starts an origin download
 * for a Downloadable and cancels, pauses or resumes the task.
 */
package com.huawei.gallery.contracts;

import com.android.gallery3d.data.MediaItem;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.data.Downloadable;
import com.huawei.gallery.view.IView;

import java.util.List;

public class RemoteBrowserContract {

    public interface View extends IView {

        void showProgress();

        void hideProgress();

        void updateProgress(int progress);

        void showDownloadFailedToast();

        void showDownloadSuccessToast();

        void showDownloadCancelledToast();

        void updateMenu(int menuRightColor, List<Action> actions);

        void showInsufficientStorageToast();

        void updateActionBar(MediaItem current);
    }

    public interface Presenter {

        void cancelDownloadTask();

        void resumeDownloadTask();

        void pauseDownloadTask();

        void downloadOrigin(Downloadable downloadable);

    }
}
