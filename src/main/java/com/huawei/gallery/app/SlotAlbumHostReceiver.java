/*
 * Registers and unregisters the host's two broadcast receivers as a pair. One is a system receiver
 * for storage mount and unmount, used only for merge albums; the other is a local receiver for
 * voice selection. Voice selections arrive as an int array of item positions and are passed to the
 * host's notifyVoiceSelect. spreadValueToShareService stores a result as JSON in preferences.
 * register and unregister need the same context, and isMergeAlbum must give the same answer both
 * times, because unregistering a receiver that was never registered throws.
 */
package com.huawei.gallery.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.google.gson.Gson;
import com.huawei.gallery.share.HwVoiceShareMode;
import com.huawei.gallery.share.VoiceSharePhotos;
import com.huawei.gallery.util.SafeIntent;

class SlotAlbumHostReceiver {

    private static final String TAG = "SlotAlbumHostReceiver";

    /**
     * Created once in the constructor and reused, so the instance that is registered is the same
     * one that is unregistered.
     */
    private VoiceSelectReceiver mVoiceSelectReceiver;

    private BroadcastReceiver mSdCardBroadcastReceiver;

    /**
     * Fetched on the first register; unregister does nothing while it is still null.
     */
    private LocalBroadcastManager mLocalBroadcastManager;

    SlotAlbumHost mSlotAlbumHost = null;

    SlotAlbumHostReceiver(SlotAlbumHost slotAlbumHost) {
        this.mSlotAlbumHost = slotAlbumHost;
        mLocalBroadcastManager = null;
        mVoiceSelectReceiver = new VoiceSelectReceiver();
        mSdCardBroadcastReceiver = new SlotAlbumHostReceiverSdCardReceiver(this);
    }

    void registerBroadcastReceiver(Context context) {
        registerSdcardMountBroadcastReceiver(context);
        registerHiVoiceReceiver(context);
    }

    void unregisterBroadcastReceiver(Context context) {
        unregisterSdcardMountBroadcastReceiver(context);
        unregisterHiVoiceReceiver(context);
    }

    private void registerSdcardMountBroadcastReceiver(Context context) {
        // Only merge albums listen for storage changes. The filter needs the file data scheme
        // because mount broadcasts carry a file URI.
        if (!mSlotAlbumHost.isMergeAlbum()) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addDataScheme("file");
        context.registerReceiver(mSdCardBroadcastReceiver, intentFilter);
    }

    private void unregisterSdcardMountBroadcastReceiver(Context context) {
        if (!mSlotAlbumHost.isMergeAlbum()) {
            return;
        }
        context.unregisterReceiver(mSdCardBroadcastReceiver);
    }

    private void registerHiVoiceReceiver(Context context) {
        // Turns the global voice selection support flag on; spreadValueToShareService stores
        // results only while this flag is on.
        HwVoiceShareMode.getInstance().setSupportVoiceSelectPhotos(true);
        if (mLocalBroadcastManager == null) {
            mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.huawei.gallery.action.VOICE_SELECY_GALLERY");
        mLocalBroadcastManager.registerReceiver(mVoiceSelectReceiver, intentFilter);
    }

    private void unregisterHiVoiceReceiver(Context context) {
        HwVoiceShareMode.getInstance().setSupportVoiceSelectPhotos(false);
        if (mLocalBroadcastManager != null) {
            mLocalBroadcastManager.unregisterReceiver(mVoiceSelectReceiver);
            // The stored voice result is cleared on unregister, but only if the local manager was
            // ever obtained.
            SharePreferenceUtils.clear(context, "voice_select_value");
        }
    }

    /**
     * Serializes a VoiceSharePhotos with the given result code through Gson into the
     * voice_select_value preferences; nothing is stored while support is off.
     */
    void spreadValueToShareService(int value, Context context) {
        if (HwVoiceShareMode.getInstance().isSupportVoiceSelectPhotos()) {
            VoiceSharePhotos voiceSharePhotos = new VoiceSharePhotos();
            voiceSharePhotos.setResultCode(value);
            SharePreferenceUtils.putString(context, "voice_select_value",
                    "voide_select_json_string", new Gson().toJson(voiceSharePhotos));
        }
    }

    private class VoiceSelectReceiver extends BroadcastReceiver {
        VoiceSelectReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                GalleryLog.error(TAG, "intent is null");
                return;
            }
            try {
                final SafeIntent mIntent = new SafeIntent(intent);
                // If reading or applying the positions throws IndexOutOfBoundsException, the
                // exception is logged and the broadcast is dropped.
                int[] itemsPosition = mIntent.getIntArrayExtra("voice_select_value");
                mSlotAlbumHost.notifyVoiceSelect(itemsPosition);
            } catch (IndexOutOfBoundsException e) {
                GalleryLog.debug(TAG, "receive fail.");
            }
        }
    }
}
