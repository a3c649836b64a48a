/*
 * Lets the user pick items in a selection screen, then copies or moves them into the current
 * album. doAction saves the data loader from the params and launches the picker for a result with
 * request code 0. getRequestCodes lists that one code as the code this receiver answers. onResult
 * reports the event, then hands the returned intent, the album's bucket path and name, and whether
 * the album was empty to Utils.copyOrMovePhotos. doAction has to run before onResult, because
 * onResult needs the loader it saves.
 */
package com.huawei.gallery.app.action.addpicture.presenter;

import android.app.Activity;
import android.content.Intent;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.CopyOrMovePhotosParameters;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.BucketHelper;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.album.GalleryEntityAlbum;
import com.android.gallery3d.ui.MenuExecutor;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.google.gson.JsonObject;
import com.huawei.gallery.actionbar.ActionManager;
import com.huawei.gallery.app.AlbumDataLoader;
import com.huawei.gallery.app.action.addpicture.contract.Contract;
import com.huawei.gallery.app.materialselect.BaseSelectActivity;
import com.huawei.gallery.presenter.SimpleActionPresenter;
import com.huawei.photos.R;

public class AddPicturesPresenter extends SimpleActionPresenter implements
        Contract.AddPictureResultReceiver {
    private static final String TAG = LogTags.getAppTag(AddPicturesPresenter.class.getSimpleName());

    /**
     * Ties the picker launch in doAction to the check in onResult; getRequestCodes returns it as
     * the only code.
     */
    private static final int REQUEST_GET_PHOTO = 0;
    private MenuExecutor mMenuExecutor;
    private MenuExecutor.ProgressListener mPasteProcessListener;
    private MediaSet mMediaSet;
    /**
     * Set only in doAction; while it is still null, onResult returns false without copying
     * anything.
     */
    private AlbumDataLoader mDataLoader;

    public AddPicturesPresenter(GalleryApp app, ActionManager actionManager,
            MediaSet mediaSet, MenuExecutor menuExecutor, MenuExecutor.ProgressListener pasteProcessListener) {
        super(app, actionManager);
        mMediaSet = mediaSet;
        mMenuExecutor = menuExecutor;
        mPasteProcessListener = pasteProcessListener;
    }

    @Override
    public boolean doAction(ActionManager.Params params) {
        if (params == null) {
            GalleryLog.error(TAG, "params is null");
            return false;
        }
        GalleryLog.debug(TAG, "doAction: AddPictures");
        // The key is matched exactly as spelled here; the loader is kept so onResult can tell
        // whether the album was empty.
        mDataLoader = (AlbumDataLoader)params.get("aibumdataloader");
        Activity activity = mView.getActivity();
        Intent intent = new Intent(activity, BaseSelectActivity.class)
                .setAction(Intent.ACTION_GET_CONTENT).setType("*/*");
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, false);
        BucketHelper.focusExcludeEmptyAlbum();
        // Media sets that are not GalleryEntityAlbum instances pass an empty relative bucket id.
        intent.putExtra("key-source-relative-bucketid", mMediaSet
                instanceof GalleryEntityAlbum ? ((GalleryEntityAlbum) mMediaSet).getRelativeBucketId()
                : "");
        intent.putExtra("support-multipick-items", true);
        intent.putExtra("apply_text", activity.getResources().getString(
                R.string.selection_done));
        intent.putExtra("empty_text", activity.getResources().getString(
                R.string.please_select_materials_you_want));
        // Integer.MAX_VALUE leaves the number of items that can be picked effectively unlimited.
        intent.putExtra("max-select-count", Integer.MAX_VALUE);
        activity.startActivityForResult(intent, REQUEST_GET_PHOTO);
        return true;
    }

    @Override
    public boolean onResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, or a cancelled or failed pick, skips the copy but still returns
        // true.
        if (requestCode == REQUEST_GET_PHOTO && resultCode == Activity.RESULT_OK) {
            GalleryLog.debug(TAG, "onResult");
            JsonObject json = new JsonObject();
            json.addProperty("EmptyPhotoAlbumGuide", "add");
            ReportToBigDataUtils.report(219,
                    json.toString());
            if (mDataLoader == null) {
                GalleryLog.error(TAG, "mDataLoader is null");
                return false;
            }
            // Checked before the copy starts, so it reflects the album as it was when the picker
            // returned.
            boolean isAlbumEmpty = (mDataLoader.size() == 0);
            Utils.copyOrMovePhotos(new CopyOrMovePhotosParameters(mView.getActivity(),
                    mMenuExecutor, mPasteProcessListener, data), mMediaSet.getBucketPath(),
                    mMediaSet.getName(), isAlbumEmpty);
        }
        return true;
    }

    @Override
    public int[] getRequestCodes() {
        return new int[] {
            REQUEST_GET_PHOTO
        };
    }

}
