/*
 * Turns an extra button in the photo view into a Snapchat share button. The button is active only
 * when a system property enables it, the item is shareable and of media type 2, and the view is
 * plugin_button2. updateExtraButton sets the icon. onEventsHappens sends the item to the Snapchat
 * package if it is installed; otherwise it shows a dialog whose install button opens the store
 * page through downloadSnapchat, which falls back to a web link.
 */
package com.huawei.gallery.share;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Parcelable;
import android.view.View;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.gallery.app.plugin.PhotoExtraButton;
import com.huawei.gallery.app.plugin.PhotoFragmentPlugin;
import com.huawei.photos.R;

public class SnapChatShareManager extends PhotoFragmentPlugin {
    private static final String GOOGLE_PLAY_ACTIVITY = "com.google.android.finsky.activities.MainActivity";
    private static final String GOOGLE_PLAY_PACKAGE = "com.android.vending";
    private static final String MARKET_URI = "market://details?id=";
    private static final String SNAPCHAT_EANBLE_PROPERTY = "ro.config.snapchat_enable";
    private static final String SNPCHAT_PACKAGE = "com.snapchat.android";
    private static final String TAG = LogTags.getAppTag("SnapChatShareManager");
    private static final String GOOGLE_PLAY_URI = GalleryUtils.getString(R.string.url_google_play_details);
    /**
     * Read once at class load with a default of false, so a later change to the property has no
     * effect in a running process.
     */
    private static final boolean IS_NEED_SNAPCHAT_PRODUCT = SystemPropertiesEx.getBoolean(SNAPCHAT_EANBLE_PROPERTY, false);
    /**
     * Shared by every dialog built in showConfirmBox; it opens Snapchat's store listing for the
     * install button.
     */
    private final DialogInterface.OnClickListener mInstallButtonListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            downloadSnapchat(SnapChatShareManager.this.mContext.getAndroidContext(), SNPCHAT_PACKAGE);
        }
    };

    public SnapChatShareManager(GalleryContext context) {
        super(context);
    }

    /**
     * Returns true only after restyling the button; a null button is logged, and a disabled one is
     * left untouched.
     */
    public boolean updateExtraButton(PhotoExtraButton button, MediaItem item) {
        if (button == null) {
            GalleryLog.error(TAG, "[updateExtraButton] button is null.");
            return false;
        } else if (!isButtonEnabled(item, button)) {
            return false;
        } else {
            button.setPhotoExtraButtonOverlay(null);
            button.setImageResource(R.drawable.btn_snapchat);
            button.updateButtonAmplifyLongPressDisplay();
            return true;
        }
    }

    /**
     * The result is false on every path, including after a share is started, because startShare
     * returns false.
     */
    public boolean onEventsHappens(MediaItem item, View view) {
        if (!isButtonEnabled(item, view)) {
            return false;
        }
        if (checkPackageInfo(this.mContext.getAndroidContext(), SNPCHAT_PACKAGE)) {
            return startShare(item);
        }
        showConfirmBox(R.string.tips_title, R.string.snapchat_not_installed_tips, R.string.install_immediately, R.string.cancel);
        return false;
    }

    private boolean checkPackageInfo(Context context, String packageName) {
        try {
            // The package counts as installed when getPackageInfo succeeds; only
            // NameNotFoundException is treated as absent.
            PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, 1);
            GalleryLog.debug(TAG, "version name = " + pi.versionName + " version code = " + pi.versionCode);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            GalleryLog.debug(TAG, "Get package info:" + packageName + " failed!, reason: NameNotFoundException.");
            return false;
        }
    }

    private boolean startShare(MediaItem item) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND").setType("image/*");
        // A missing content URI puts a null stream extra into the intent; the intent is then
        // pinned to the Snapchat package.
        intent.putExtra("android.intent.extra.STREAM", (Parcelable) item.getContentUri().orElse(null));
        intent.setPackage(SNPCHAT_PACKAGE);
        intent.setFlags(268435456);
        // Flag 1 grants the receiving app read access to the stream URI.
        intent.addFlags(1);
        GalleryUtils.startActivityCatchSecurityEx(this.mContext.getAndroidContext(), intent);
        return false;
    }

    /**
     * A resource id of 0 leaves that part out of the dialog; the negative button only dismisses
     * it.
     */
    private void showConfirmBox(int titleID, int context_id, int yes, int no) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext.getAndroidContext());
        if (titleID != 0) {
            builder.setTitle(titleID);
        }
        if (context_id != 0) {
            builder.setMessage(context_id);
        }
        if (yes != 0) {
            builder.setPositiveButton(yes, this.mInstallButtonListener);
        }
        if (no != 0) {
            builder.setNegativeButton(no, null);
        }
        builder.show();
    }

    /**
     * First tries the Play Store activity with a market URI. If that activity is missing, the
     * component is cleared and the web details link is used when something can open it; otherwise
     * a warning is logged. A SecurityException from the first launch is only logged.
     */
    final void downloadSnapchat(Context context, String content) {
        Intent it = new Intent("android.intent.action.VIEW");
        it.setData(Uri.parse(MARKET_URI + content));
        it.setComponent(new ComponentName(GOOGLE_PLAY_PACKAGE, GOOGLE_PLAY_ACTIVITY));
        it.setFlags(268435456);
        try {
            context.startActivity(it);
        } catch (ActivityNotFoundException e) {
            it.setComponent(null);
            it.setData(Uri.parse(new StringBuilder(GOOGLE_PLAY_URI).append(content).toString()));
            if (it.resolveActivity(context.getPackageManager()) == null) {
                GalleryLog.warning(TAG, "The browser is not installed");
                return;
            }
            GalleryUtils.startActivityCatchSecurityEx(context, it);
        } catch (SecurityException e2) {
            GalleryLog.warning(TAG, "start activity failed, message");
        }
    }

    private boolean isButtonEnabled(MediaItem item, View view) {
        // All conditions must hold; a null item disables the button, but view is dereferenced once
        // the item checks pass.
        if (IS_NEED_SNAPCHAT_PRODUCT && item != null && item.canShare() && item.getMediaType() == 2 && view.getId() == R.id.plugin_button2) {
            return true;
        }
        return false;
    }
}
