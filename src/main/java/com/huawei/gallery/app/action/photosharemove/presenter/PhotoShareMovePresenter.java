/*
 * Runs the move-out action for items selected in a classified album. doAction only asks the view
 * to show the move dialog; the view then calls doMove with the chosen type. doMove reports
 * analytics events and starts a ClassifyFileOperation built with a main-thread Handler. The
 * operation reports back through that Handler with message 13 and a result in arg1, which
 * moveTagFile handles. setView must have run first, because doMove and the handler use mView.
 */
package com.huawei.gallery.app.action.photosharemove.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.ui.SelectionManager;
import com.android.gallery3d.util.ContextedUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.google.gson.JsonObject;
import com.huawei.gallery.actionbar.ActionManager;
import com.huawei.gallery.app.action.photosharemove.contract.Contract;
import com.huawei.gallery.contracts.ActionContract;
import com.huawei.gallery.feature.discover.DiscoverPolicy;
import com.huawei.gallery.photoshare.utils.ClassifyFileOperation;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.presenter.SimpleActionPresenter;
import com.huawei.photos.R;

import java.util.Optional;

/**
 * PhotoShareMove
 *
 */
public class PhotoShareMovePresenter extends SimpleActionPresenter implements Contract
        .PhotoShareMoveFeaturePresenter {
    static final String TAG = LogTags.getAppTag(PhotoShareMovePresenter.class.getSimpleName());
    /**
     * Null unless the attached view implements the move view interface; the move dialog and the
     * progress dismissal are skipped in that case.
     */
    private Contract.PhotoShareMoveActionView mMoveActionView;
    private SelectionManager mSelectionManager;
    private MediaSet mMediaSet;
    private ClassifyFileOperation mClassifyFileOperation;
    /**
     * Bound to the main looper, so moveTagFile, which touches the UI, runs on the main thread
     * whichever thread the file operation posts from.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 13:
                    GalleryLog.debug(TAG, "msg move file");
                    // The activity is read when the message arrives, not when the move started.
                    moveTagFile(msg.arg1, mView.getActivity());
                    break;
                default:
                    break;
            }
        }
    };

    public PhotoShareMovePresenter(GalleryApp application, ActionManager actionManager,
            SelectionManager selectionManager, MediaSet mediaSet) {
        super(application, actionManager);
        mSelectionManager = selectionManager;
        mMediaSet = mediaSet;
    }

    @Override
    public void setView(ActionContract.View view) {
        super.setView(view);
        if (mView instanceof Contract.PhotoShareMoveActionView) {
            mMoveActionView = (Contract.PhotoShareMoveActionView) mView;
        }
    }

    @Override
    public boolean doAction(ActionManager.Params params) {
        GalleryLog.debug(TAG, "doAction: PhotoShareMove");
        if (null != mMoveActionView) {
            mMoveActionView.showMoveDialog();
        }
        return true;
    }

    @Override
    public void doMove(int type) {
        GalleryLog.debug(TAG, "doMove sourceType = " + type);
        JsonObject data = new JsonObject();
        data.addProperty("OperationFrom", "AlbumPage");
        // Reported before the activity check, so this event is logged even when the move then
        // aborts.
        ReportToBigDataUtils.report(137, data.toString());

        Optional<String> categoryName = mMediaSet.getCategoryName();
        // The second event, which carries the selected count, is sent only for sets that have a
        // category name.
        if (categoryName.isPresent()) {
            data = new JsonObject();
            data.addProperty("MoveAlbumNum", mSelectionManager.getSelectedCount());
            data.addProperty("Type", categoryName.get());
            ReportToBigDataUtils.report(192, data.toString());
        }

        Activity activity = mView.getActivity();
        if (!(activity instanceof GalleryContext)) {
            GalleryLog.error(TAG, "activity is not instanceof GalleryContext");
            return;
        }
        // Created on the first doMove that gets this far and reused afterwards, so it keeps the
        // type and selection manager from that first call; only the source set is refreshed on
        // each call.
        if (mClassifyFileOperation == null) {
            mClassifyFileOperation = DiscoverPolicy.getDiscoverFeatureInstance()
                    .createMultiClassifyOperation((GalleryContext) activity, mSelectionManager, mHandler, type);
        }
        mClassifyFileOperation.setSourceMediaSet(mMediaSet);
        mClassifyFileOperation.moveOutFromClassify();
    }

    final void moveTagFile(int result, Context context) {
        GalleryLog.debug(TAG, "moveTagFile");
        // Any nonzero result is shown as a failure; the cleanup below runs for both outcomes.
        if (0 != result) {
            ContextedUtils.showToastQuickly(context, R.string.photoshare_move_classify_failed, 0);
        }

        PhotoShareUtils.notifyPhotoShareFolderChanged(2);
        // Guarded so that leaveSelectionMode is only called while selection mode is active.
        if (mSelectionManager.inSelectionMode()) {
            mSelectionManager.leaveSelectionMode();
        }
        if (null != mMoveActionView) {
            mMoveActionView.dismissProgressDialog();
        }
    }
}
