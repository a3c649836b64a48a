/*
 * Stand-in for the distributed data SDK's PhotoFileHandler (com.huawei.distributed.data.client),
 * which makes and removes the local links to media files of other devices in the distributed file
 * system. There is no distributed file system and no other device here: no media of another device
 * has a local path, and a link task makes no link.
 */

package com.huawei.distributed.data.client;

import com.huawei.distributed.data.utils.log.RSLog;

import java.util.Optional;

/**
 * A link task on a distributed media file.
 */
public final class PhotoFileHandler {
    private static final String TAG = "PhotoFileHandler";

    private final String mAction;
    private final String mPath;
    private final String mDeviceId;

    private PhotoFileHandler(String action, String path, String deviceId) {
        mAction = action;
        mPath = path;
        mDeviceId = deviceId;
    }

    public static PhotoFileHandler generateCreateLocalLinkHandler(String userId, String distributedPath,
            String deviceId) {
        return new PhotoFileHandler("create", distributedPath, deviceId);
    }

    public static PhotoFileHandler generateCreateRemoteLinkHandler(String networkId, String uri, String pkgName) {
        return new PhotoFileHandler("create remote", uri, networkId);
    }

    public static PhotoFileHandler generateDeleteLinkHandler(String userId, String distributedPath,
            String deviceId) {
        return new PhotoFileHandler("delete", distributedPath, deviceId);
    }

    /**
     * The local path of a media file of another device; none without a distributed file system.
     */
    public static Optional<String> getMediaDistributedFullPath(String userId, String deviceId, String localMediaPath) {
        return Optional.empty();
    }

    public static void addHandleTask(PhotoFileHandler handler) {
        handler.handle();
    }

    /**
     * Runs the task; the path of the link made, empty as no link can be made here.
     */
    public String handle() {
        RSLog.i(TAG, "no distributed file system: " + mAction + " link skipped for device " + mDeviceId);
        return "";
    }
}
