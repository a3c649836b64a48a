/*
 * Shows the dialogs around a check of remaining cloud space before sharing, and runs that check
 * off the caller's thread. showProgressDialog puts up a non-cancelable progress dialog, then
 * submits a QuerySpaceAvailableTask to the GalleryContext thread pool. The task reads the space
 * left in the cloud, sums the sizes of the selected items and hands both to a
 * QueryCallbackListener. One shared instance holds at most one progress dialog and one no-space
 * dialog. Each show call dismisses the earlier dialog of its kind before creating the next.
 */
package com.huawei.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.ThreadPool;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.ActionManager;
import com.huawei.gallery.photoshare.cloudsdk.CloudSyncState;
import com.huawei.gallery.photoshare.utils.CreateShareHelper;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.photos.R;

import java.util.ArrayList;
import java.util.Optional;

public class CloudSpaceNotEnoughHelper {
    /**
     * CLOUD_SPACE_ALLOW_UPLOAD and CLOUD_SPACE_FULL are the values passed as isEnough. QUERY_FAIL
     * is compared with the value returned by queryLeftCloudSpace.
     */
    public static final int CLOUD_SPACE_ALLOW_UPLOAD = 1;

    public static final int CLOUD_SPACE_FULL = 0;

    public static final String KEY_LEFT_SPACE = "leftSpace";

    public static final String KEY_SELECTED_SIZE = "selectedSize";

    public static final int QUERY_FAIL = -1;

    private static CloudSpaceNotEnoughHelper sInstance;

    private AlertDialog mNoCloudSpaceDialog;

    private ProgressDialog mProgressDialog;

    /**
     * The instance is created on the first call and returned on every later call. The synchronized
     * static method and the inner block both lock the class object.
     */
    public static synchronized CloudSpaceNotEnoughHelper getInstance() {
        CloudSpaceNotEnoughHelper cloudSpaceNotEnoughHelper;
        synchronized (CloudSpaceNotEnoughHelper.class) {
            if (sInstance == null) {
                sInstance = new CloudSpaceNotEnoughHelper();
            }
            cloudSpaceNotEnoughHelper = sInstance;
        }
        return cloudSpaceNotEnoughHelper;
    }

    public ProgressDialog showProgressDialog(Context context, QueryCallbackListener listener, String shareName,
            String msg, ArrayList<Path> mPathList) {
        // A showing dialog is dismissed, and any held one is cleared, so the dialog below is
        // always made on this call's context.
        dismissProgressDialog();
        // dismissProgressDialog has just set the field to null, so a fresh dialog is built on
        // every call.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(context);
        }
        mProgressDialog.setMessage(msg);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        // The query is submitted only after the dialog is showing. If the context is not a
        // GalleryContext, no task runs and the listener is never called.
        submitQueryTask(context, listener, shareName, mPathList);
        return mProgressDialog;
    }

    public void submitQueryTask(Context context, QueryCallbackListener listener, String shareName,
            ArrayList<Path> mPathList) {
        if (context instanceof GalleryContext) {
            ((GalleryContext) context).getThreadPool().submit(
                    new QuerySpaceAvailableTask(listener, shareName, mPathList));
        }
    }

    public void submitQueryTask(Context context, QueryCallbackListener listener, ArrayList<String> dataList) {
        if (context instanceof GalleryContext) {
            ((GalleryContext) context).getThreadPool().submit(new QuerySpaceAvailableTask(listener, dataList));
        }
    }

    /**
     * The field is cleared even when the dialog was not showing, so the next show call always
     * builds a new one.
     */
    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            DialogUtils.dismissDialogSafely(mProgressDialog, null);
        }
        mProgressDialog = null;
    }

    public void showNospaceDialogTwoButton(Context context, String msg) {
        // Any earlier no-space dialog is dismissed before the null-context check, so a null
        // context still closes it.
        if (mNoCloudSpaceDialog != null) {
            DialogUtils.dismissDialogSafely(mNoCloudSpaceDialog, null);
            mNoCloudSpaceDialog = null;
        }
        if (context == null) {
            return;
        }
        // Only the positive button acts, by opening cloud storage upgrade. The negative button
        // just closes the dialog.
        DialogInterface.OnClickListener listener = (dialog, which) -> {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                PhotoShareUtils.startUpdateCloudStorage(context);
            }
        };
        String hintTitle = context.getString(R.string.photo_share_no_space_title);
        String buttonPos = context.getString(R.string.tv_share_has_no_space_upgrade_btn);
        String buttonNeg = context.getString(R.string.cancel);
        mNoCloudSpaceDialog = new AlertDialog.Builder(context).setTitle(hintTitle)
                .setCancelable(false)
                .setMessage(msg)
                .setNegativeButton(buttonNeg, listener)
                .setPositiveButton(buttonPos, listener)
                .create();
        mNoCloudSpaceDialog.show();
    }

    public void showNospaceDialogThreeButton(Context context, String msg, ActionManager.Params mParams) {
        if (mNoCloudSpaceDialog != null) {
            DialogUtils.dismissDialogSafely(mNoCloudSpaceDialog, null);
            mNoCloudSpaceDialog = null;
        }
        if (context == null) {
            return;
        }
        // No branch handles the neutral cancel button, so it only closes the dialog. The negative
        // button re-runs the SHARE action with the caller's params.
        DialogInterface.OnClickListener listener = (dialog, which) -> {
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                mParams.actor().doAction(Action.SHARE, mParams);
            }
            if (which == DialogInterface.BUTTON_POSITIVE) {
                PhotoShareUtils.startUpdateCloudStorage(context);
            }
        };
        String hintTitle = context.getString(R.string.photo_share_no_space_title);
        String buttonPos = context.getString(R.string.tv_share_has_no_space_upgrade_btn);
        String buttonNeu = context.getString(R.string.cancel);
        // The label for the negative button is taken from the resource id that
        // BrandCustUtils.getStringId returns.
        String buttonNeg = context
                .getString(BrandCustUtils.getStringId(R.string.tv_share_has_no_space_huawei_share_btn));
        mNoCloudSpaceDialog = new AlertDialog.Builder(context).setTitle(hintTitle)
                .setCancelable(false)
                .setMessage(msg)
                .setNeutralButton(buttonNeu, listener)
                .setNegativeButton(buttonNeg, listener)
                .setPositiveButton(buttonPos, listener)
                .create();
        mNoCloudSpaceDialog.show();
    }

    public void dissmissNospaceDialog() {
        // After this the field is null, so a later call does nothing until a new no-space dialog
        // is shown.
        if (mNoCloudSpaceDialog != null) {
            DialogUtils.setDialogDismissable(mNoCloudSpaceDialog, true);
            DialogUtils.dismissDialogSafely(mNoCloudSpaceDialog, null);
            mNoCloudSpaceDialog = null;
        }
    }

    public interface QueryCallbackListener {
        /**
         * shareName is null when the task was built from a data list.
         */
        void onQueryCloudSpaceDone(int isEnough, long leftSpace, long selectedSize, String shareName);
    }

    /**
     * Each constructor fills either the path list or the data list. The other stays null and adds
     * 0 to the selected size.
     */
    public static class QuerySpaceAvailableTask extends BaseJob<Optional<Object>> {
        private String mShareName;

        private QueryCallbackListener mListener;

        private ArrayList<Path> mPathList;

        private ArrayList<String> mDataList;

        QuerySpaceAvailableTask(QueryCallbackListener listener, ArrayList<String> dataList) {
            mListener = listener;
            mDataList = dataList;
        }

        QuerySpaceAvailableTask(QueryCallbackListener listener, String shareName, ArrayList<Path> pathList) {
            mShareName = shareName;
            mListener = listener;
            mPathList = pathList;
        }

        @Override
        public Optional<Object> run(ThreadPool.JobContext jc) {
            long leftSpace = CloudSyncState.queryLeftCloudSpace();
            int result = CLOUD_SPACE_ALLOW_UPLOAD;
            // Space at or below 5_242_880 counts as full, unless the query failed. For example, 0
            // gives CLOUD_SPACE_FULL, while -1 and 6,000,000 both keep CLOUD_SPACE_ALLOW_UPLOAD.
            if (leftSpace <= 5_242_880 && leftSpace != QUERY_FAIL) {
                result = CLOUD_SPACE_FULL;
            }
            long selectedSize = calculateSelectedSizeById() + calculateSelectedSizeByData();
            // The listener is called on the pool thread that runs this job.
            if (mListener != null) {
                mListener.onQueryCloudSpaceDone(result, leftSpace, selectedSize, mShareName);
            }
            return Optional.empty();
        }

        private long calculateSelectedSizeById() {
            if (mPathList == null || mPathList.size() == 0) {
                return 0;
            }
            // Paths are first turned into gallery ids, then sized with mode 0. Data strings use
            // mode 1.
            return CreateShareHelper.getTotalFileSize(CreateShareHelper.getGalleryIdFromPath(mPathList), 0);
        }

        private long calculateSelectedSizeByData() {
            if (mDataList == null || mDataList.size() == 0) {
                return 0;
            }
            return CreateShareHelper.getTotalFileSize(mDataList, 1);
        }

        @Override
        public String workContent() {
            return "query is Space Allow To Create shareAlbum";
        }
    }
}
