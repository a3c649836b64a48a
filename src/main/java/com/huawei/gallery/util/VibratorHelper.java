/*
 * Plays device haptic patterns through one shared instance. vibrate fires a pattern only when the
 * vibrator reports support for that type and the system haptic_feedback_enabled setting is
 * nonzero; support is cached per type in mSupportMap after the first query. The execute*IfNeed
 * methods choose between two feedback styles with the same test, isEmuiVersionHigher1100 true and
 * IS_RESERVE_VIBRATE false: the new style runs when it holds and the old style when it does not,
 * so on any device only one style acts.
 */
package com.huawei.gallery.util;

import android.provider.Settings;
import android.view.View;

import com.android.gallery3d.util.EmuiHelper;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.os.VibratorEx;
import com.huawei.android.view.ViewEx;
import com.huawei.gallery.media.GalleryDatabaseUtils;

import java.util.HashMap;
import java.util.Map;

public class VibratorHelper {
    public static final String HW_VIBRATOR_TYPE_CLICK_HITOUCH_POP_VIEW = "haptic.slide.type6";
    public static final String HW_VIBRATOR_TYPE_EDITOR_SLIDER_BAR_SLIP = "haptic.camera.gear_slip";
    public static final String HW_VIBRATOR_TYPE_GALLERY_ALBUMS_LONG_PRESS = "haptic.gallery.albums_long_press";
    public static final String HW_VIBRATOR_TYPE_GALLERY_PHOTOS_LONG_PRESS = "haptic.gallery.photos_long_press";
    public static final String HW_VIBRATOR_TYPE_GALLERY_PHOTOS_LONG_PRESS_THREE = "haptic.common.long_press3";
    public static final String HW_VIBRATOR_TYPE_GALLERY_UPGLIDE_RELATED = "haptic.gallery.upglide_related";
    /**
     * Read once when the class loads; when true it keeps the old feedback style even where
     * isEmuiVersionHigher1100 holds.
     */
    private static final boolean IS_RESERVE_VIBRATE = SystemPropertiesEx.getBoolean("hw_sc.vibrate.reserve", false);
    private static final VibratorHelper S_INSTANCE = new VibratorHelper();
    private static final String TAG = LogTags.getAppTag("VibratorUtils");
    private VibratorEx mVibratorEx = new VibratorEx();
    private Map<String, Boolean> mSupportMap = new HashMap();

    private VibratorHelper() {
    }

    public static VibratorHelper getInstance() {
        return S_INSTANCE;
    }

    /**
     * Each type is queried once; later answers, false ones included, come from mSupportMap for the
     * life of the instance.
     */
    private boolean isSupportHwVibrator(String vibratorType) {
        if (this.mSupportMap.containsKey(vibratorType)) {
            return this.mSupportMap.get(vibratorType).booleanValue();
        }
        boolean isSupportHwVibrator = this.mVibratorEx.isSupportHwVibrator(vibratorType);
        this.mSupportMap.put(vibratorType, Boolean.valueOf(isSupportHwVibrator));
        GalleryLog.debug(TAG, "isSupportHwVibrator = " + isSupportHwVibrator + ", type = " + vibratorType);
        return isSupportHwVibrator;
    }

    public void vibrate(String vibratorType) {
        if (isSupportHwVibrator(vibratorType) && checkSystemSetting()) {
            this.mVibratorEx.setHwVibrator(vibratorType);
        }
    }

    /**
     * getInt without a default throws SettingNotFoundException when the key is absent; that and
     * any other failure count as haptics disabled.
     */
    private boolean checkSystemSetting() {
        boolean hapticEnabled = false;
        try {
            if (Settings.System.getInt(GalleryDatabaseUtils.getContentResolver(), "haptic_feedback_enabled") != 0) {
                hapticEnabled = true;
            }
            return hapticEnabled;
        } catch (Settings.SettingNotFoundException e) {
            GalleryLog.debug(TAG, "checkSystemSetting failed! SettingNotFoundException: ");
            return false;
        } catch (Exception e) {
            GalleryLog.debug(TAG, "checkSystemSetting failed! error: ");
            return false;
        }
    }

    public void executeSlotItemVibrateFeedbackIfNeed() {
        boolean needNewFeedback;
        if (EmuiHelper.isEmuiVersionHigher1100() && !IS_RESERVE_VIBRATE) {
            needNewFeedback = false;
        } else {
            needNewFeedback = true;
        }
        if (needNewFeedback) {
            getInstance().vibrate(HW_VIBRATOR_TYPE_GALLERY_PHOTOS_LONG_PRESS);
        }
    }

    public void executeNewVibrateFeedbackIfNeed(View view) {
        boolean needNewFeedback;
        if (EmuiHelper.isEmuiVersionHigher1100() && !IS_RESERVE_VIBRATE) {
            needNewFeedback = true;
        } else {
            needNewFeedback = false;
        }
        if (needNewFeedback) {
            executeNewVibrateFeedback(view);
        }
    }

    public void executeNewVibrateFeedbackIfNeedTimeBucket() {
        boolean needNewFeedback;
        if (EmuiHelper.isEmuiVersionHigher1100() && !IS_RESERVE_VIBRATE) {
            needNewFeedback = true;
        } else {
            needNewFeedback = false;
        }
        if (needNewFeedback) {
            executeNewVibrateFeedbackTimeBucket();
        }
    }

    public void executeOldVibrateFeedbackIfNeed(View view, String type) {
        boolean needOldFeedback;
        if (EmuiHelper.isEmuiVersionHigher1100() && !IS_RESERVE_VIBRATE) {
            needOldFeedback = false;
        } else {
            needOldFeedback = true;
        }
        if (needOldFeedback) {
            executeOldNewVibrateFeedback(view, type);
        }
    }

    /**
     * The two calls test opposite outcomes of one condition, so at most one vibration fires:
     * long_press3 for the new style, the photos long-press type otherwise.
     */
    public void executeVibrateFeedbackIfNeed() {
        executeNewVibrateFeedbackIfNeedTimeBucket();
        executeSlotItemVibrateFeedbackIfNeed();
    }

    /**
     * Turns off the view's standard haptic feedback, then requests feedback through
     * ViewEx.performHwHapticFeedback.
     */
    private void executeNewVibrateFeedback(View view) {
        view.setHapticFeedbackEnabled(false);
        ViewEx.performHwHapticFeedback(view, 11, 2);
    }

    private void executeNewVibrateFeedbackTimeBucket() {
        getInstance().vibrate(HW_VIBRATOR_TYPE_GALLERY_PHOTOS_LONG_PRESS_THREE);
    }

    /**
     * A null view is accepted here. The view's standard feedback is turned off only for a
     * supported type, and vibrate then repeats the support check from the cache and adds the
     * setting check.
     */
    private void executeOldNewVibrateFeedback(View view, String type) {
        if (view != null && isSupportHwVibrator(type)) {
            view.setHapticFeedbackEnabled(false);
        }
        vibrate(type);
    }
}
