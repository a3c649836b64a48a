/*
 * Builds and checks pairing barcodes between two devices in a distributed group. On the showing
 * side, makeBarCode encodes the prefix, the local device id and a 25-character salt that is cached
 * per remote device. On the scanning side, sendGrantMessage splits that text back into the device
 * id and the salt. It checks the share switch, group membership and the connection, then sends the
 * text through the PermissionHelper and maps the returned status or reply to an AuthResult. The
 * showing side's setAuthListener callback accepts a message only if it ends with mSalt, so
 * makeBarCode must run first; resume and pause initialize and release the helper.
 */
package com.huawei.gallery.distributeshare.auth;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.gallery3d.data.DistributeDeviceWindow;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.distributed.data.client.DistributedDataStatus;
import com.huawei.distributed.data.client.PermissionHelper;
import com.huawei.gallery.barcode.BarcodeDecoder;
import com.huawei.gallery.distributeshare.DistributedDataSdkHelper;
import com.huawei.gallery.distributeshare.device.DistributedDeviceFactory;
import com.huawei.gallery.distributeshare.device.DistributedDeviceInfo;
import com.huawei.gallery.distributeshare.utils.DistributedShareSwitchUtils;
import com.huawei.gallery.feature.distributeshare.InterfaceAuthManager;
import com.huawei.gallery.feature.distributeshare.OnDeviceChangeListener;
import com.huawei.gallery.util.commonutils.Base32;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class AuthManager implements InterfaceAuthManager {
    private static final String BARCODE_HEAD = "ds://auth2";
    private static final int NORMAL_RADIX = 10;
    // Truth salt length is SALT_LENGTH - SALT_TAIL_LENGTH, last six digit is random.
    private static final int SALT_LENGTH = 25;
    private static final int SALT_TAIL_LENGTH = 6;
    private static final String SUCCESS = "SUCCESS";
    private static final String TAG = LogTags.getDistributeSharedTag("AuthManager");
    /**
     * Static, so it is shared by every AuthManager: a remote device id keeps the same salt across
     * instances and repeated barcodes.
     */
    private static Map<String, String> sSaltMap = new HashMap<String, String>();
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();
    private Context mContext;
    private String mDeviceId;
    private String mGroupId;
    private String mLocalDeviceId;
    private OnDeviceChangeListener mOnDeviceChangeListener;
    private PermissionHelper mPermissionHelper;
    /**
     * Salt chosen by the last makeBarCode call; the setAuthListener callback compares incoming
     * messages against it.
     */
    private String mSalt;

    public AuthManager(Context context) {
        mContext = context;
        mPermissionHelper = PermissionHelper.getInstance();
        mGroupId = DistributedDataSdkHelper.getsInstance().getGroupId();
        mLocalDeviceId = DistributedDeviceFactory.getInstance().getLocalDeviceId();
    }

    /**
     * Opens a device window just for this lookup and closes it through try-with-resources; a null
     * id, or an id absent from every listed device, gives false.
     */
    private boolean isInGroup(String deviceId) {
        if (deviceId == null) {
            return false;
        }

        try (DistributeDeviceWindow distributeDeviceWindow = new DistributeDeviceWindow()) {
            for (DistributedDeviceInfo deviceInfo : distributeDeviceWindow.getAllDevices()) {
                if (!deviceId.equals(deviceInfo.getDeviceId())) {
                    continue;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void waitManagerReady(final OnManagerReadyListener onManagerReadyListener) {
        // The listener removes itself after its first call, so onManagerReady fires at most once
        // per waitManagerReady call.
        mOnDeviceChangeListener = () -> {
            if (onManagerReadyListener != null) {
                onManagerReadyListener.onManagerReady();
            }
            DistributedDataSdkHelper.getsInstance().getSdkListenerHolder()
                    .removeListener(mOnDeviceChangeListener);

        };
        DistributedDataSdkHelper.getsInstance().getSdkListenerHolder()
                .addListener(mOnDeviceChangeListener);

    }

    @Override
    public AuthResult sendGrantMessage(String grantMessage) {
        // A one-element array lets the callback lambda store the remote reply, which the switch
        // below reads after sendMessage returns.
        final String[] authResult = new String[1];
        if (TextUtils.isEmpty(grantMessage) || !grantMessage.startsWith(BARCODE_HEAD)) {
            GalleryLog.warning(TAG, "error grant message: " + grantMessage);
            return AuthResult.MESSAGE_CHECK_FAILED;
        }

        // After the prefix comes the device id followed by the last SALT_LENGTH characters of
        // salt; with 40 characters left, the id is the first 15.
        String message = grantMessage.substring(BARCODE_HEAD.length());
        int length = message.length();
        String remoteDeviceId = "";
        // If 25 characters or fewer remain, the id stays empty and the message goes on to the
        // switch and group checks.
        if (length > SALT_LENGTH) {
            remoteDeviceId = message.substring(0, length - SALT_LENGTH);
        }

        if (!DistributedShareSwitchUtils.isSwitchOn()) {
            return AuthResult.NOT_IN_GROUP;
        }

        // If the device service is still connected, the remote device is treated as outside the
        // group; otherwise the result is AUTHORING while the connection comes up.
        if (!isInGroup(remoteDeviceId) || !DistributedDataSdkHelper.getsInstance()
                .checkConnection()) {
            return DistributedDeviceFactory.getInstance().isDeviceServiceConnected()
                    ? AuthResult.NOT_IN_GROUP : AuthResult.AUTHORING;
        }

        checkAndUpdateId();
        // Replaces whatever callback the helper held before, including the one installed by
        // setAuthListener.
        mPermissionHelper.setCallback((senderId, remoteMessage) -> {
            authResult[0] = remoteMessage;
            GalleryLog.debug(TAG, "auth message from remote is " + remoteMessage);
        });
        DistributedDataStatus status = mPermissionHelper.sendMessage(
                mLocalDeviceId, remoteDeviceId, mGroupId, message);

        GalleryLog.debug(TAG, "auth result received from remote is " + status);
        switch (status) {
            case SUCCESS:
                // No reply recorded by the time sendMessage returns is still reported as success;
                // only a reply other than "SUCCESS" fails the check.
                if (authResult[0] == null) {
                    GalleryLog.debug(TAG, "can't receive auth result, maybe network has flash");
                    return AuthResult.SUCCESS;
                }
                return SUCCESS.equals(authResult[0]) ? AuthResult.SUCCESS :
                        AuthResult.MESSAGE_CHECK_FAILED;
            case CALLBACK_NOT_REGISTERED:
                GalleryLog.debug(TAG, "callback not registered");
                return AuthResult.NO_CALL_BACK;
            default:
                return AuthResult.NETWORK_ERROR;
        }
    }

    @Override
    public void sendGrantResult(String remoteDeviceId, String authResult) {
        mPermissionHelper.sendMessage(mLocalDeviceId, remoteDeviceId, mGroupId, authResult);
    }

    /**
     * Returns SALT_TAIL_LENGTH decimal digits, each drawn independently from 0 to 9.
     */
    private static String genSalt() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < SALT_TAIL_LENGTH; i++) {
            sb.append(SECURE_RANDOM.nextInt(NORMAL_RADIX));
        }

        return sb.toString();
    }

    private void checkAndUpdateId() {
        if (TextUtils.isEmpty(mGroupId)) {
            mGroupId = DistributedDataSdkHelper.getsInstance().getGroupId();
        }

        if (TextUtils.isEmpty(mLocalDeviceId)) {
            mLocalDeviceId = DistributedDeviceFactory.getInstance().getLocalDeviceId();
        }
    }

    /**
     * Pads or truncates to 25 characters and replaces the last six with randomSalt. A 10-character
     * salt gives those 10 characters, then 9 zeros, then 6 digits; a 30-character salt keeps its
     * first 19 characters, then adds 6 digits.
     */
    private String ensureSaltLength(String salt, String randomSalt) {
        StringBuilder stringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(salt)) {
            stringBuilder.append(salt);
        }
        int i = stringBuilder.length();
        while (i < SALT_LENGTH) {
            stringBuilder.append("0");
            i++;
        }

        String codeStr = stringBuilder
                .replace(SALT_LENGTH - SALT_TAIL_LENGTH, SALT_LENGTH, randomSalt).subSequence(0,
                        SALT_LENGTH).toString();
        return codeStr;
    }

    private void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
        String codeStr = sSaltMap.get(mDeviceId);
        if (codeStr == null) {
            // The package name is Base32-encoded to form the fixed part of the salt; it is
            // generated only on the first request for this device.
            codeStr = ensureSaltLength(Base32.encode(mContext.getPackageName()), genSalt());
            sSaltMap.put(mDeviceId, codeStr);
        }
        mSalt = codeStr;
        GalleryLog.debug(TAG, "code updated");
    }

    @Override
    public Bitmap makeBarCode(String remoteDeviceId) {
        // setDeviceId must run first so that mSalt is present both in the barcode and for the
        // later check in setAuthListener.
        setDeviceId(remoteDeviceId);
        return BarcodeDecoder
                .makeBarCode(BARCODE_HEAD + mLocalDeviceId + mSalt).orElse(null);
    }

    @Override
    public void resume() {
        mPermissionHelper.initialize(mContext.getApplicationContext());
    }

    @Override
    public void pause() {
        mPermissionHelper.unInitialize();
    }

    @Override
    public void setAuthListener(final AuthListener authListener) {
        // Every received message gets a reply through sendGrantResult: an empty message is
        // rejected outright, and otherwise the reply follows the suffix check.
        mPermissionHelper.setCallback((remoteDeviceId, message) -> {
            GalleryLog.debug(TAG, "callback message received");
            if (authListener != null) {
                if (TextUtils.isEmpty(message)) {
                    authListener.onAuthResult(remoteDeviceId, false);
                    sendGrantResult(remoteDeviceId, "auth fail: messes is null");
                    return;
                }

                GalleryLog.debug(TAG, "message length:" + message.length());
                // The remote device sends the scanned text minus the prefix, so a correct scan
                // ends with exactly the salt shown in this device's barcode.
                boolean authResult = message.endsWith(mSalt);
                authListener.onAuthResult(remoteDeviceId, authResult);
                sendGrantResult(remoteDeviceId, authResult ? SUCCESS
                        : "auth fail: message check error");
            }
        });
    }

}
