package com.android.gallery3d.settings;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.Settings;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The signed-in cloud account as the gallery sees it: its name and picture, and listeners that
 * hear when the account changes. The account service itself is the device's; without it the
 * gallery has no account (name null) and a query reports an error.
 */
public final class HicloudAccountManager {
    /**
     * The account center should be shown (the user asked about the account).
     */
    public static final int EVENT_OPEN_ACCOUNT_CENTER = 1;

    /**
     * No account service answered.
     */
    public static final int ERROR_NO_ACCOUNT_SERVICE = -1;

    private static final String TAG = "HicloudAccountManager";

    private static final HicloudAccountManager INSTANCE = new HicloudAccountManager();

    private final List<AccountChangeListener> mListeners = new CopyOnWriteArrayList<>();

    private volatile String mDisplayName;

    private volatile Bitmap mAccountPhoto;

    private HicloudAccountManager() {
    }

    /**
     * Hears the account's changes and the errors of account queries.
     */
    public interface AccountChangeListener {
        void onAccountChange(int eventType);

        void onError(int errorCode);

        void onAccountUpdate();
    }

    public static HicloudAccountManager getInstance() {
        return INSTANCE;
    }

    public void addAccountListener(AccountChangeListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeAccountListener(AccountChangeListener listener) {
        mListeners.remove(listener);
    }

    /**
     * The signed-in account's name; null when no account is signed in.
     */
    public String getDisplayName() {
        return mDisplayName;
    }

    public Bitmap getAccountPhoto() {
        return mAccountPhoto;
    }

    /**
     * Keeps the account's name and picture as the account service reported them and tells the
     * listeners.
     */
    public void updateAccountInfo(String displayName, Bitmap photo) {
        mDisplayName = displayName;
        mAccountPhoto = photo;
        for (AccountChangeListener listener : mListeners) {
            listener.onAccountUpdate();
        }
    }

    /**
     * Asks for the account; with isFromUser (a tap on the account entry) a known account opens the
     * account center, else the listeners hear that no account service answered.
     */
    public void queryHiAccountInfo(boolean isFromUser) {
        if (mDisplayName != null) {
            if (isFromUser) {
                notifyAccountChange(EVENT_OPEN_ACCOUNT_CENTER);
            }
            return;
        }
        GalleryLog.info(TAG, "no account service");
        for (AccountChangeListener listener : mListeners) {
            listener.onError(ERROR_NO_ACCOUNT_SERVICE);
        }
    }

    /**
     * Tells the listener the current state: a signed-in account, or the no-service error.
     */
    public void checkLoginState(AccountChangeListener listener) {
        if (listener == null) {
            return;
        }
        if (mDisplayName != null) {
            listener.onAccountChange(EVENT_OPEN_ACCOUNT_CENTER);
        } else {
            listener.onError(ERROR_NO_ACCOUNT_SERVICE);
        }
    }

    /**
     * Passes an account event (from the cloud service's broadcast) to the listeners.
     */
    public void notifyAccountChange(int eventType) {
        for (AccountChangeListener listener : mListeners) {
            listener.onAccountChange(eventType);
        }
    }

    /**
     * Opens the device's account settings.
     */
    public void openAccountCenter(Activity activity) {
        GalleryUtils.startActivityCatchSecurityEx(activity, new Intent(Settings.ACTION_SYNC_SETTINGS));
    }

    /**
     * Asks the user to confirm their identity (screen lock credential); the result comes back
     * under requestCode. Without a secure lock screen the result is OK at once.
     */
    public void startPasswordVerifyDialog(Activity activity, int requestCode) {
        if (activity == null) {
            return;
        }
        Object service = activity.getSystemService(Context.KEYGUARD_SERVICE);
        Intent intent = service instanceof KeyguardManager
                ? ((KeyguardManager) service).createConfirmDeviceCredentialIntent(null, null) : null;
        if (intent == null) {
            GalleryLog.info(TAG, "no credential to verify");
            dispatchVerified(activity, requestCode);
            return;
        }
        GalleryUtils.startActivityForResultCatchSecurityEx(activity, intent, requestCode);
    }

    private static void dispatchVerified(Activity activity, int requestCode) {
        try {
            activity.createPendingResult(requestCode, new Intent(),
                    android.app.PendingIntent.FLAG_ONE_SHOT | android.app.PendingIntent.FLAG_IMMUTABLE)
                    .send(Activity.RESULT_OK);
        } catch (android.app.PendingIntent.CanceledException e) {
            GalleryLog.warning(TAG, "verify result not delivered");
        }
    }
}
