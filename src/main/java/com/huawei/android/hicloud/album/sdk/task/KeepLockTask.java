/*
 * Sends one keepLock call for its lock token and session through the album service protocol each
 * time a Timer runs it, so scheduling it at a fixed rate keeps renewing the lock. A
 * RemoteException is logged and that run ends without retry; the next scheduled run simply tries
 * again.
 */
package com.huawei.android.hicloud.album.sdk.task;

import android.os.RemoteException;

import com.huawei.android.hicloud.album.sdk.service.CloudAlbumServiceProtocol;
import com.huawei.android.hicloud.album.sdk.util.LogUtil;

import java.util.TimerTask;

public class KeepLockTask extends TimerTask {

    private static final String TAG = "KeepLockTask";

    private CloudAlbumServiceProtocol mProtocol;

    private String mLockToken;

    private String mSessionId;


    public KeepLockTask(CloudAlbumServiceProtocol protocol, String lockToken, String sessionId) {
        this.mProtocol = protocol;
        this.mLockToken = lockToken;
        this.mSessionId = sessionId;
    }

    @Override
    public void run() {
        try {
            LogUtil.i(TAG, "keepLock: thread" + Thread.currentThread().getId());
            mProtocol.keepLock(mLockToken, mSessionId);
        } catch (RemoteException e) {
            LogUtil.e(TAG, "keepLock error");
        }
    }
}
