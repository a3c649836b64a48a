package com.huawei.gallery.view.app.singlephoto;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.android.gallery3d.util.GalleryLog;

/**
 * {@code PhotoBrowserViewModel} describe class.
 * Interact with the photo browser through ViewModel
 */
public class PhotoBrowserViewModel extends ViewModel {
    private static final String TAG = "PhotoBrowserViewModel";

    /**
     * photo browser is in browser.
     */
    private MutableLiveData<Boolean> mIsInBrowser = new MutableLiveData<>(false);

    /**
     * photo browser is active
     */
    private MutableLiveData<Boolean> mIsActive = new MutableLiveData<>(false);

    /**
     * photo browser is in animate
     */
    private MutableLiveData<Boolean> mIsInAnimate = new MutableLiveData<>(false);

    /**
     * photo browser is in edit
     */
    private MutableLiveData<Boolean> mIsInEditMode = new MutableLiveData<>(false);

    /**
     * photo browser is in photo more
     */
    private MutableLiveData<Boolean> mIsInPhotoMore = new MutableLiveData<>(false);

    /**
     * photo browser is show popup menu
     */
    private MutableLiveData<Boolean> mIsShowPopupMenu = new MutableLiveData<>(false);

    /**
     * photo browser is foreground
     */
    private MutableLiveData<Boolean> mIsForeground = new MutableLiveData<>(false);

    /**
     * check photo browser in browser
     * @return  true if photo browser is in browser else false
     */
    public boolean isInBrowser() {
        // True only when the live value is true.
        return mIsInBrowser != null && mIsInBrowser.getValue() ? true : false;
    }

    /**
     * set value to photo browser is or not in browser
     * @param isBrowser photo browser is in browser
     */
    public void setIsInBrowser(boolean isBrowser) {
        // An unchanged value is skipped, so observers get no repeated notification. The same guard
        // is used by every setter below. setValue must be called on the main thread.
        if (mIsInBrowser.getValue() != null && mIsInBrowser.getValue() == isBrowser) {
            return;
        }
        mIsInBrowser.setValue(isBrowser);
    }

    /**
     * MutableLiveData photo browser is in browser
     * @return   MutableLiveData boolean value
     */
    public MutableLiveData<Boolean> getIsInBrowserLive() {
        // This returns the live instance itself, so setValue through it skips the unchanged-value
        // check.
        return mIsInBrowser;
    }

    /**
     * MutableLiveData photo browser is or not in animate
     * @return   MutableLiveData boolean value
     */
    public MutableLiveData<Boolean> getIsInAnimateLive() {
        return mIsInAnimate;
    }

    /**
     * set value to photo browser is or not in animate
     * @param isInAnimate boolean value
     */
    public void setIsInAnimate(boolean isInAnimate) {
        if (mIsInAnimate.getValue() != null && mIsInAnimate.getValue() == isInAnimate) {
            return;
        }
        mIsInAnimate.setValue(isInAnimate);
    }

    /**
     * MutableLiveData photo browser is or not in active
     * @return   MutableLiveData boolean value
     */
    public MutableLiveData<Boolean> getIsActiveLive() {
        return mIsActive;
    }

    /**
     * set value to photo browser is or not in active
     * @param isActive boolean value
     */
    public void setIsActive(boolean isActive) {
        if (mIsActive.getValue() != null && mIsActive.getValue() == isActive) {
            return;
        }
        mIsActive.setValue(isActive);
    }

    /**
     * MutableLiveData photo browser is or not is show pop up menu
     * @return   MutableLiveData boolean value
     */
    public MutableLiveData<Boolean> getIsShowPopupMenuLive() {
        return mIsShowPopupMenu;
    }

    /**
     * set value to photo browser is or not is show pop up menu
     * @param showPopupMenu boolean value
     */
    public void setIsShowPopupMenu(boolean showPopupMenu) {
        if (mIsShowPopupMenu.getValue() != null && mIsShowPopupMenu.getValue() == showPopupMenu) {
            return;
        }
        mIsShowPopupMenu.setValue(showPopupMenu);
    }

    /**
     * MutableLiveData photo browser is in edit mode
     * @return   MutableLiveData boolean value
     */
    public MutableLiveData<Boolean> getIsInEditModeLive() {
        return mIsInEditMode;
    }

    /**
     * set value to photo browser is or not in edit mode
     * @param isInEditMode boolean value
     */
    public void setIsInEditMode(boolean isInEditMode) {
        if (mIsInEditMode.getValue() != null && mIsInEditMode.getValue() == isInEditMode) {
            return;
        }
        mIsInEditMode.setValue(isInEditMode);
    }

    /**
     * MutableLiveData photo browser is in photo more
     * @return   MutableLiveData boolean value
     */
    public MutableLiveData<Boolean> getIsInPhotoMoreLive() {
        return mIsInPhotoMore;
    }

    /**
     * set value to photo browser is or not in photo more
     * @param isInPhotoMore boolean value
     */
    public void setIsInPhotoMore(boolean isInPhotoMore) {
        if (mIsInPhotoMore.getValue() != null && mIsInPhotoMore.getValue() == isInPhotoMore) {
            return;
        }
        mIsInPhotoMore.setValue(isInPhotoMore);
    }

    /**
     * check photo browser in foreground
     * @return  true if photo browser is in foreground else false
     */
    public boolean isForeground() {
        // A null value counts as not in the foreground.
        return mIsForeground.getValue() != null && mIsForeground.getValue();
    }

    /**
     * set value true if photo browser is in foreground else false
     * @param isForeground the attached activity is foreground window
     */
    public void setIsForeground(boolean isForeground) {
        if (mIsForeground.getValue() != null && mIsForeground.getValue() == isForeground) {
            return;
        }
        mIsForeground.setValue(isForeground);
    }

    /**
     * reset state to default value
     */
    public void resetState() {
        // The popup menu and foreground flags are left as they are. Flags already false send no
        // notification.
        GalleryLog.info(TAG, "resetState is called");
        setIsInBrowser(false);
        setIsActive(false);
        setIsInAnimate(false);
        setIsInPhotoMore(false);
        setIsInEditMode(false);
    }
}
