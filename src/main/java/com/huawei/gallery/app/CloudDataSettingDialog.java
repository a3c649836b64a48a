/*
 * Shows a confirmation dialog that turns one of two switches on or off: the cloud photo switch by
 * default, or the smart-store sync switch when built with isSync true. setCloudDataDialog reads
 * the chosen switch's current state into mIsOpen and picks the matching dialog. Title, message and
 * positive button all depend on that state, and the positive button writes the opposite state. The
 * cloud path stores it through the album setting content provider, while the sync path sets the
 * switch and starts or stops syncing. The listener hears about the change and about dismissal.
 */
package com.huawei.gallery.app;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.MediaSyncerService;
import com.huawei.gallery.photoshare.homestorage.HdcSdkProxy;
import com.huawei.gallery.photoshare.homestorage.HdcSyncStateUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.photos.R;

import java.util.Optional;

public class CloudDataSettingDialog {
    private static final String KEY_DIALOG_MERGE = "dialog_merge";
    private static final String KEY_DIALOG_CLOSE = "dialog_close";
    private static final String KEY_DIALOG_CANCEL = "dialog_cancel";

    private static final String KEY_CLOSE_ALBUM_SWITCH_CONFIRM = "close_album_switch_confirm";
    private static final String KEY_SYNC_DATA_MERGE_CONFIRM = "sync_data_merge_confirm";
    private static final String KEY_CLOSE_ALBUM_DATA_SYNC = "close_album_data_sync";
    /**
     * Used both as the URI path segment and as the ContentValues key written by
     * setCloudDataStatus.
     */
    private static final String KEY_CLOUD_DATA_STATUS = "switchStatus";

    private static final String TAG = "CloudDataSettingDialog";
    private static final String AUTHORITY =
        "com.huawei.android.cg.albumSettingProvider/" + KEY_CLOUD_DATA_STATUS;
    private static final Uri CLOUD_SETTING_URI = Uri.parse("content://" + AUTHORITY);
    private Context mContext;
    CloudSettingListener mListener;
    /**
     * State of the chosen switch when the dialog was built; it is not updated after the positive
     * click, so the listener receives the state from before the toggle.
     */
    boolean mIsOpen;

    boolean isFromSmartStoreSync;

    public CloudDataSettingDialog(Context context, CloudSettingListener cloudSettingListener, boolean isSync) {
        mIsOpen = false;
        isFromSmartStoreSync = false;
        mContext = context;
        mListener = cloudSettingListener;
        isFromSmartStoreSync = isSync;
    }

    /**
     * The two-argument form always takes the cloud photo path.
     */
    public CloudDataSettingDialog(Context context, CloudSettingListener cloudSettingListener) {
        this(context, cloudSettingListener, false);
    }

    public void setCloudDataDialog() {
        // With no context, no dialog is shown and no switch state is read.
        if (mContext == null) {
            return;
        }
        // The device name depends on which switch is handled and is inserted into the title or the
        // message.
        String deviceName = PhotoShareUtils.getDeviceNameBySwitch(isFromSmartStoreSync);
        if (isFromSmartStoreSync) {
            mIsOpen = PhotoShareUtils.isSmartStoreSyncSwitchOpen();
            showSmartStoreSyncDialog(deviceName);
        } else {
            mIsOpen = PhotoShareUtils.isCloudPhotoSwitchOpen();
            showCloudDataDialog(deviceName);
        }
    }

    private void showCloudDataDialog(String deviceName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        setTitle(builder, deviceName);
        AlertDialog dialog = builder.setMessage(getMsgOfContent(deviceName))
            .setNegativeButton(mContext.getString(R.string.cancel), null)
            .setPositiveButton(getMsgOfPositiveButton(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Writes the opposite of the state read at show time; the report call below
                    // sends that same new state.
                    setCloudDataStatus(!mIsOpen);
                    // The listener is optional; a null listener skips the callback.
                    Optional.ofNullable(mListener).ifPresent(listener -> {
                        listener.onSetDataFinish(mIsOpen, isFromSmartStoreSync);
                    });
                    ReportToBigDataUtils.reportCloudSyncState(!mIsOpen);
                }
            })
            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    Optional.ofNullable(mListener).ifPresent(CloudSettingListener::onDialogDismiss);
                }
            }).create();
        dialog.show();
    }

    /**
     * Writes the requested state as a boolean under the switchStatus key to the album setting
     * provider URI.
     */
    final void setCloudDataStatus(boolean isSwitchOn) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_CLOUD_DATA_STATUS, isSwitchOn);
        GalleryDatabaseUtils.update(CLOUD_SETTING_URI, contentValues, null, null);
    }

    private void setTitle(AlertDialog.Builder builder, String deviceName) {
        // Only the turn-off dialog gets a title; the turn-on dialog has none and names the device
        // in its message instead.
        if (mIsOpen) {
            builder.setTitle(mContext.getString(R.string.close_hdc_dialog_title, deviceName));
        }
    }

    private String getMsgOfContent(String deviceName) {
        return mIsOpen ? mContext.getString(R.string.close_hdc_dialog_content)
            : mContext.getString(R.string.open_hdc_dialog_content, deviceName);
    }

    private String getMsgOfPositiveButton() {
        return mIsOpen ? mContext.getString(R.string.close)
            : mContext.getString(R.string.photoshare_combine);
    }

    /**
     * Same layout as the cloud dialog, but the positive button flips the smart-store sync switch
     * instead of writing to the provider.
     */
    private void showSmartStoreSyncDialog(String deviceName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        setTitle(builder, deviceName);
        AlertDialog dialog = builder.setMessage(getMsgOfContent(deviceName))
            .setNegativeButton(mContext.getString(R.string.cancel), null)
            .setPositiveButton(getMsgOfPositiveButton(), (dialogInterface, i) -> {
                GalleryLog.info(TAG, "SmartStoreSyncDialog isOn:" + !mIsOpen);
                PhotoShareUtils.setSmartStoreSyncSwitch(!mIsOpen);
                // Turning on starts an HDC sync and launches MediaSyncerService with an
                // application-context intent; turning off hands cleanup to handleHdcSyncOff.
                if (!mIsOpen) {
                    HdcSdkProxy.getInstance().startSync(8, true);
                    MediaSyncerService.getInstance().startAsyncService(
                        new Intent(mContext.getApplicationContext(), MediaSyncerService.class));
                } else {
                    HdcSyncStateUtils.handleHdcSyncOff(mContext);
                }
                if (mListener != null) {
                    mListener.onSetDataFinish(mIsOpen, isFromSmartStoreSync);
                }
                ReportToBigDataUtils.reportHdcSyncState(!mIsOpen);
            })
            .setOnDismissListener(dialogInterface -> {
                if (mListener != null) {
                    mListener.onDialogDismiss();
                }
            }).create();
        dialog.show();
    }

    /**
     * onSetDataFinish receives the pre-toggle state and whether the smart-store sync switch was
     * the one handled.
     */
    public interface CloudSettingListener {
        void onDialogDismiss();

        void onSetDataFinish(boolean isCloudDataSwitchOpen, boolean isSmartStoreSync);
    }
}
