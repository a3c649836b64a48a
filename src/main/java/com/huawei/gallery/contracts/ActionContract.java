/*
 * Defines the MVP pieces of an action. A Model may supply ActionManager.Params, and a Presenter
 * wired with setView and setModel runs doAction with or without explicit Params. Share is a
 * cancellable presenter, and ShareActionView covers progress, the share chooser, selection and
 * limit dialogs, and download or DRM toasts.
 */
package com.huawei.gallery.contracts;

import android.content.Intent;

import com.android.gallery3d.app.IntentChooser;
import com.huawei.gallery.actionbar.ActionManager;
import com.huawei.gallery.view.IView;

import java.util.Optional;

public final class ActionContract {
    public interface Model {
        Optional<ActionManager.Params> get();
    }

    public interface Presenter {
        void setView(View view);

        void setModel(Model model);

        boolean doAction();

        boolean doAction(ActionManager.Params params);
    }

    public interface Share extends Presenter {
        void cancel();
    }

    public interface View extends IView {
        void setPresenter(Presenter presenter);
    }

    public interface ShareActionView extends View {
        void showProgress();

        void hideProgress();

        void showShareDialog(IntentChooser chooser, Intent intent);

        void showEmptySelectionDialog();

        void showLimitExceedDialog(int selectionLimit);

        void showDownloadFailToast();

        void showDrmNotAllowedToast();
    }
}
