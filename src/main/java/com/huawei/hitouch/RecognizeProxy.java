/*
 * Connects a photo browser screen to text and barcode recognition. The constructor builds a view
 * and a presenter and links each to the other, and start and stop requests are forwarded to the
 * presenter. Callers filter items with isMediaSupportRecognize, and isModeEnable decides from
 * cached barcode or text results whether the content-info action is usable. When those results are
 * missing, startDetectInMenu posts detection messages to the caller's handler, which must pass
 * them to handleBarcodeAndTextDetect. The results then refresh the browser through
 * updateCurrentPhotoFromDetect, and destroy releases the scanner, the listener and the shared
 * agent binding.
 */
package com.huawei.hitouch;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.image.GalleryImage;
import com.android.gallery3d.data.image.GalleryRecycleImage;
import com.android.gallery3d.util.DrmUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MultiWindowStatusHolder;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.ActionBarStateBase;
import com.huawei.gallery.barcode.BarcodeInfoProcess;
import com.huawei.gallery.contracts.PhotoBrowserContract;
import com.huawei.gallery.photoshare.utils.NetworkUtils;
import com.huawei.gallery.util.datautils.MediaItemUtils;
import com.huawei.gallery.view.app.singlephoto.PhotoBrowser;
import com.huawei.gallery.view.app.singlephoto.photomenu.PhotoActionUtils;
import com.huawei.hitouch.contract.RecognizeContract;
import com.huawei.hitouch.contract.RecognizePresent;
import com.huawei.hitouch.contract.RecognizeView;
import com.huawei.hitouch.database.RecognizeDbUtil;

public class RecognizeProxy {
    private static final String TAG = LogTags.getHiTouchTag(RecognizeProxy.class.getSimpleName());
    /**
     * Message codes shared by startDetectInMenu and handleBarcodeAndTextDetect; the handler must
     * deliver these same values back.
     */
    private static final int MSG_BARCODE_DETECTION = 39;
    private static final int MSG_TEXT_DETECTION = 40;

    private final RecognizeContract.View mHiTouchPopView;
    private final RecognizePresent mHiTouchPresenter;
    private Activity mActivity;
    private BarcodeInfoProcess mBip;
    /**
     * Starts false and changes only in isScannerInstallStateChange, so barcode paths treat the
     * scanner as absent until that method has run.
     */
    private boolean mIsScannerInstalled;

    public RecognizeProxy(Activity activity) {
        mActivity = activity;
        mHiTouchPopView = new RecognizeView();
        mHiTouchPresenter = new RecognizePresent();
        mHiTouchPopView.initPopView(activity);
        mHiTouchPopView.setPresenter(mHiTouchPresenter);
        mHiTouchPresenter.setView(mHiTouchPopView);
    }

    public void configurationChanged(Configuration newConfig, PhotoBrowser photoBrowser) {
        // In multi-window mode recognition stops and the method returns before the view sees the
        // new configuration.
        if (MultiWindowStatusHolder.isInMultiWindowMode() && photoBrowser != null) {
            stopRecognize();
            photoBrowser.updateCurrentPhotoFromDetect();
            return;
        }
        // Outside multi-window, recognition restarts for the current photo only while the bars are
        // visible and no pop view is showing; the view gets the new configuration on every path
        // that does not return early.
        if (!MultiWindowStatusHolder.isInMultiWindowMode() && photoBrowser != null && photoBrowser.isShowBars()
                && !mHiTouchPopView.isShowPopView()) {
            MediaItem currentPhoto = photoBrowser.getCurrentPhoto();
            mHiTouchPresenter.startRecognize(currentPhoto);
            photoBrowser.updateCurrentPhotoFromDetect();
        }
        mHiTouchPopView.configurationChanged(newConfig);
    }

    public void startRecognize(MediaItem mediaItem) {
        mHiTouchPresenter.startRecognize(mediaItem);
    }

    public boolean isMediaSupportRecognize(MediaItem mediaItem, Boolean isSecureOrHidden) {
        // Unboxing a null Boolean here would throw NullPointerException; this is the only
        // rejection that does not also stop recognition.
        if (isSecureOrHidden) {
            GalleryLog.error(TAG, "startRecognize\uff0cThe current image is in secure album or hidden status bar");
            return false;
        }
        if (mediaItem == null) {
            GalleryLog.error(TAG, "startRecognize mediaItem is null");
            stopRecognize();
            return false;
        }

        if (!(mediaItem instanceof GalleryImage)) {
            GalleryLog.error(TAG, "startRecognize mediaItem type is error");
            stopRecognize();
            return false;
        } else if (mediaItem instanceof GalleryRecycleImage) {
            GalleryLog.error(TAG, "startRecognize mediaItem type is GalleryRecycleImage");
            stopRecognize();
            return false;
        }

        if (mediaItem.getThumbType() < 2) {
            GalleryLog.error(TAG, "startRecognize mediaItem is GalleryMediaItem or thumb < 2");
            stopRecognize();
            return false;
        }
        if (MediaItemUtils.isGif(mediaItem)) {
            GalleryLog.error(TAG, "startRecognize mediaItem is gif");
            stopRecognize();
            return false;
        }
        return true;
    }

    public void stopRecognize() {
        mHiTouchPresenter.stopRecognize();
    }

    /**
     * True when a cached barcode result exists and the scanner is installed, or when detection is
     * allowed, a cached text result exists, the network is up and the file exists; e.g. no
     * barcode, text found, network up and file missing gives false.
     */
    private boolean isModeEnable(MediaItem mediaItem, boolean isScannerInstalled) {
        boolean isBarcodeEnable = PhotoActionUtils.isContainBarcodeScanResult(mediaItem)
                && isScannerInstalled;
        boolean isNetworkEnable = NetworkUtils.isNetworkAvailable(GalleryUtils.getContext());
        boolean isHiTouchEnable = HiTouchSwitchUtil.isAllowPhotoDetect()
                && PhotoActionUtils.isContainHasTextResult(mediaItem) && isNetworkEnable;
        boolean isPathFileExist = MediaItemUtils.isFileExist(mediaItem);
        GalleryLog.info(TAG, "isBarcodeEnable: " + isBarcodeEnable + ", isHiTouchEnable: "
                + isHiTouchEnable + ",isPathFileExist : " + isPathFileExist);
        if (!isBarcodeEnable && (!isHiTouchEnable || !isPathFileExist)){
            return false;
        }
        return true;
    }

    public void updateModeEnable(ActionBarStateBase actionBarState, MediaItem mediaItem) {
        if (actionBarState == null || mediaItem == null) {
            return;
        }
        // Only sets the content-info action from cached results; no detection starts here.
        boolean enable = isModeEnable(mediaItem, mIsScannerInstalled);
        actionBarState.setActionEnable(enable, Action.ACTION_ID_SEE_CONTENT_INFO);
    }

    public void destroy() {
        if (mBip != null) {
            mBip.destroy();
            mBip.setBarcodeResultListener(null);
        }
        if (mHiTouchPresenter != null) {
            mHiTouchPresenter.setReceivedTextDetectResultListener(null);
        }
        // Unbinds the shared agent, which affects every other caller of getInstance.
        HiTouchAgent.getInstance().unbind();
        CloseNumberManager.clearBubbleCloseCountWhenBrowsing();
        // Runs after the browsing counter is cleared, reporting the appear and close totals before
        // zeroing them.
        CloseNumberManager.clearCount();
        RecognizeDbUtil.batchUpdateAiResultJson();
    }

    public void startDetectInMenu(MediaItem currentPhoto, Handler handler, PhotoBrowser photoBrowser) {
        if (currentPhoto == null || handler == null || photoBrowser == null) {
            GalleryLog.error(TAG, "currentPhoto is null or handler is null or photoBrowser is null");
            return;
        }
        // media type 2 is an image; 7 is the DRM count-constraint action checked here
        boolean isImage = (currentPhoto.getMediaType() == 2);
        // The browser is refreshed on every path past the null check, whether or not detection is
        // queued.
        if (!isImage || DrmUtils.isDrmFile(currentPhoto.getFilePath())
                || !DrmUtils.haveCountConstraints(currentPhoto.getFilePath(), 7)) {
            photoBrowser.updateCurrentPhotoFromDetect();
            return;
        }
        boolean isEnable = isModeEnable(currentPhoto, mIsScannerInstalled);
        photoBrowser.updateCurrentPhotoFromDetect();
        // Detection is queued only when no cached result enables the mode; each message is removed
        // before it is resent, so at most one of each stays pending.
        if (!isEnable) {
            if (mIsScannerInstalled && currentPhoto.isBarcodeNeedScan()) {
                handler.removeMessages(MSG_BARCODE_DETECTION);
                handler.sendEmptyMessageDelayed(MSG_BARCODE_DETECTION, 0);
            }
            boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(GalleryUtils.getContext());
            boolean isHiTouchEnable = HiTouchSwitchUtil.isAllowPhotoDetect();
            if (isHiTouchEnable && isNetworkAvailable) {
                handler.removeMessages(MSG_TEXT_DETECTION);
                handler.sendEmptyMessageDelayed(MSG_TEXT_DETECTION, 0);
            }
        }
    }

    public boolean isScannerInstallStateChange() {
        // Returns true only when the installed state differs from the cached flag, and stores the
        // new state; since the flag starts false, a first call with the scanner present returns
        // true.
        boolean isInstalled = PhotoActionUtils.checkPackage(mActivity, "com.huawei.scanner");
        if (isInstalled == mIsScannerInstalled) {
            return false;
        }
        mIsScannerInstalled = isInstalled;
        return true;
    }

    public void handleBarcodeAndTextDetect(int msg, PhotoBrowser photoBrowser, PhotoBrowserContract.Model model) {
        if (photoBrowser == null) {
            GalleryLog.info(TAG, "photoBrowser is null");
            return;
        }
        switch (msg) {
            case MSG_BARCODE_DETECTION:
                handleBarCode(photoBrowser, model);
                break;
            case MSG_TEXT_DETECTION:
                // Text detection only registers the browser refresh as the presenter's result
                // listener; destroy clears it again.
                mHiTouchPresenter.setReceivedTextDetectResultListener(photoBrowser::updateCurrentPhotoFromDetect);
                break;
            default:
                GalleryLog.info(TAG, "handleBarcodeAndTextDetect default");
                break;
        }
    }

    private void handleBarCode(PhotoBrowser photoBrowser, PhotoBrowserContract.Model model) {
        // Every exit must call traceEnd to close the section opened here, including the early
        // return for a null model.
        TraceControllerUtils.beginSection("PhotoBrowser.MSG_BARCODE_DETECTION, lock gl thread");
        if (model == null) {
            TraceControllerUtils.traceEnd();
            return;
        }
        // A new processor replaces mBip on each call, so destroy releases only the most recent
        // one.
        mBip = BarcodeInfoProcess.newInstance();
        mBip.setBarcodeResultListener(photoBrowser::updateCurrentPhotoFromDetect);
        mBip.scan(photoBrowser.getCurrentPhoto());
        ReportToBigDataUtils.report(190);
        TraceControllerUtils.traceEnd();
    }
}
