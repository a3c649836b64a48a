package com.android.gallery3d.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick where to share to: the apps that take the share intent, plus the gallery's
 * own share targets added as share items. A pick starts the chosen app with the intent (for a
 * result, under SHARE_REQUEST_CODE, when the chooser runs in an activity) or hands the intent to
 * the share item. In a secure album only the gallery's own items are offered.
 */
public class IntentChooser {
    public static final int SHARE_REQUEST_CODE = 500;

    private static final String TAG = LogTags.getAppTag("IntentChooser");

    private final Context mContext;
    private final boolean mIsSecureAlbum;
    private final List<IShareItem> mShareItems = new ArrayList<>();
    private IntentChooserDialogClickListener mClickListener;
    private AlertDialog mDialog;
    private boolean mIsPaused = false;

    public IntentChooser(Context context) {
        this(context, false);
    }

    public IntentChooser(Context context, boolean isSecureAlbum) {
        mContext = context;
        mIsSecureAlbum = isSecureAlbum;
    }

    public void addShareItem(IShareItem item) {
        if (item != null && !mShareItems.contains(item)) {
            mShareItems.add(item);
        }
    }

    public void removeShareItem(IShareItem item) {
        mShareItems.remove(item);
    }

    public void setIntentChooserDialogClickListener(IntentChooserDialogClickListener listener) {
        mClickListener = listener;
    }

    /**
     * Shows the targets for the intent under the title; nothing while paused.
     */
    public void startDialogWithChooser(final Intent intent, int titleRes) {
        if (intent == null || mIsPaused) {
            GalleryLog.debug(TAG, "no chooser: paused " + mIsPaused);
            return;
        }
        final List<Target> targets = getTargets(intent);
        CharSequence[] labels = new CharSequence[targets.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = targets.get(i).mLabel;
        }
        mDialog = new AlertDialog.Builder(mContext)
                .setTitle(titleRes)
                .setItems(labels, (dialog, which) -> onTargetClicked(targets.get(which), intent))
                .create();
        mDialog.show();
    }

    private List<Target> getTargets(Intent intent) {
        List<Target> targets = new ArrayList<>();
        for (IShareItem item : mShareItems) {
            targets.add(new Target(item.getLabel(), null, item));
        }
        if (mIsSecureAlbum) {
            return targets;
        }
        PackageManager pm = mContext.getPackageManager();
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            ComponentName component = new ComponentName(info.activityInfo.packageName,
                    info.activityInfo.name);
            targets.add(new Target(info.loadLabel(pm), component, null));
        }
        return targets;
    }

    private void onTargetClicked(Target target, Intent intent) {
        if (mClickListener != null) {
            mClickListener.onItemClicked();
        }
        Intent chosen = new Intent(intent);
        if (target.mShareItem != null) {
            chosen.setComponent(target.mShareItem.getComponent());
            target.mShareItem.onClicked(chosen);
            return;
        }
        chosen.setComponent(target.mComponent);
        try {
            if (mContext instanceof Activity) {
                ((Activity) mContext).startActivityForResult(chosen, SHARE_REQUEST_CODE);
            } else {
                chosen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(chosen);
            }
        } catch (ActivityNotFoundException | SecurityException e) {
            GalleryLog.warning(TAG, "cannot share to " + target.mComponent + ": " + e.getMessage());
        }
    }

    /**
     * Takes the result of the share activity; the chooser is done with the share.
     */
    public void onReceiveShareResult(int requestCode, int resultCode, Intent data) {
        GalleryLog.debug(TAG, "share result " + requestCode + ": " + resultCode);
        mClickListener = null;
    }

    /**
     * The screen went to the background: the open chooser goes away.
     */
    public void pause() {
        mIsPaused = true;
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
    }

    public void resume() {
        mIsPaused = false;
    }

    /**
     * A share target of the gallery's own, offered next to the apps.
     */
    public interface IShareItem {
        String getLabel();

        ComponentName getComponent();

        Drawable getIcon();

        void onClicked(Intent intent);

        int getKey();

        String[] getSupportActions();
    }

    /**
     * Told when the user picks a target.
     */
    public interface IntentChooserDialogClickListener {
        void onItemClicked();
    }

    private static final class Target {
        private final CharSequence mLabel;
        private final ComponentName mComponent;
        private final IShareItem mShareItem;

        Target(CharSequence label, ComponentName component, IShareItem shareItem) {
            mLabel = label;
            mComponent = component;
            mShareItem = shareItem;
        }
    }
}
