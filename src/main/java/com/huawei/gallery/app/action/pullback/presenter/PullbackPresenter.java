/*
 * Drives pulling back an album. doAction reports an event and asks the view for a confirm dialog
 * when the media set is a GalleryEntityAlbum that canPullBlack. Confirming calls doPullback, which
 * applies AlbumListUtils.pullBlack and runs the pull-back menu action on the album's path through
 * MenuExecutor. That action finishes the activity when it completes, and doPullback then reports
 * the album's garbage app name. setView must have run before doPullback, since doPullback reads
 * the activity from mView.
 */
package com.huawei.gallery.app.action.pullback.presenter;

import android.app.Activity;
import android.os.Bundle;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.album.GalleryEntityAlbum;
import com.android.gallery3d.ui.MenuActionParams;
import com.android.gallery3d.ui.MenuExecutor;
import com.android.gallery3d.ui.MenuExecutorFactoryUtils;
import com.android.gallery3d.util.AlbumListUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.google.gson.JsonObject;
import com.huawei.android.hwalbumfilter.GarbageAlbum;
import com.huawei.gallery.actionbar.ActionManager;
import com.huawei.gallery.app.action.pullback.contract.Contract;
import com.huawei.gallery.contracts.ActionContract;
import com.huawei.gallery.presenter.SimpleActionPresenter;
import com.huawei.photos.R;

import java.util.ArrayList;
import java.util.Optional;

public class PullbackPresenter extends SimpleActionPresenter implements Contract.PullbackFeaturePresenter {
    private static final String TAG = LogTags.getAppTag("PullbackPresenter");

    /**
     * Both doAction and doPullback do nothing beyond logging unless this is a GalleryEntityAlbum.
     */
    private MediaSet mMediaSet;
    private MenuExecutor mMenuExecutor;
    private Contract.PullbackActionView mPullbackActionView;

    public PullbackPresenter(GalleryApp app, ActionManager actionManager, MediaSet mediaset, MenuExecutor menuExecutor) {
        super(app, actionManager);
        mMediaSet = mediaset;
        mMenuExecutor = menuExecutor;
    }

    @Override
    public void setView(ActionContract.View view) {
        super.setView(view);
        // Keeps a typed reference only when the view implements PullbackActionView; otherwise it
        // stays null and doAction shows no dialog.
        if (mView instanceof Contract.PullbackActionView) {
            mPullbackActionView = (Contract.PullbackActionView) mView;
        }
    }

    @Override
    public boolean doAction(ActionManager.Params params) {
        if (mMediaSet instanceof GalleryEntityAlbum) {
            if (mMediaSet.canPullBlack()) {
                ReportToBigDataUtils.report(384);
                if (mPullbackActionView != null) {
                    mPullbackActionView.showPullbackDialog();
                }
            }
            GalleryLog.debug(TAG, "doAction: Pullback");
        }
        // Returns true in every case, including when the set is not an album or cannot be pulled
        // back.
        return true;
    }

    @Override
    public void doPullback() {
        if (!(mMediaSet instanceof GalleryEntityAlbum)) {
            GalleryLog.debug(TAG, "doPullback: mMediaSet is not instanceof GalleryEntityAlbum");
            return;
        }
        // Captured before the action starts so the completion callback finishes this same
        // activity; mView must already be set here.
        final Activity activity = mView.getActivity();
        AlbumListUtils.pullBlack((GalleryEntityAlbum) mMediaSet);

        // The executor takes a list of paths; here the list holds only this album's path.
        ArrayList<Path> paths = new ArrayList<>();
        paths.add(mMediaSet.getPath());
        MenuExecutor.SimpleProgressListener progressListener = new MenuExecutor.SimpleProgressListener() {
            @Override
            public void onProgressComplete(int result) {
                // The result code is ignored: whenever the action completes, the activity is
                // finished unless it was null.
                if (activity != null) {
                    Utils.safeFinishActivity(activity);
                }
            }
        };
        MenuActionParams params = new MenuActionParams(
            R.id.action_pull_back, R.string.pull_back, false, true);
        mMenuExecutor.startAction(progressListener,
            MenuExecutorFactoryUtils.Style.NORMAL_STYLE, paths, params, new Bundle());

        // getGarbageName may return an empty Optional; orElse(null) then makes Gson store appName
        // as a JSON null.
        Optional<String> appName = GarbageAlbum.getInstance().getGarbageName(
            ((GalleryEntityAlbum) mMediaSet).getLPath());
        JsonObject jo = new JsonObject();
        jo.addProperty("appName", appName.orElse(null));
        // Sent right after startAction returns, not from onProgressComplete.
        ReportToBigDataUtils.report(385, jo.toString());
    }
}
