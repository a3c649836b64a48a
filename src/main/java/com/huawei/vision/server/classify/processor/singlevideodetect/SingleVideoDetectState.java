/*
 * Lists the stages a detection task can be in, as reported by
 * SingleVideoDetectFileManager.getState, and logs a task's path with a readable phrase for its
 * stage.
 */
package com.huawei.vision.server.classify.processor.singlevideodetect;

import com.android.gallery3d.util.GalleryLog;

import java.util.HashMap;

public enum SingleVideoDetectState {
    INVALID, PENDING_PROCESS, PROCESSING, PENDING_DELETE, AVAILABLE;

    /**
     * An anonymous HashMap subclass filled in an instance initializer; it declares a
     * serialVersionUID because HashMap is Serializable.
     */
    private static final HashMap<SingleVideoDetectState, String> STATE_MESSAGES =
            new HashMap<SingleVideoDetectState, String>() {
                private static final long serialVersionUID = -8987856011356367049L;

                {
                    put(INVALID, " state is invalid");
                    put(PENDING_PROCESS, " is pending process");
                    put(PROCESSING, " is processing");
                    put(PENDING_DELETE, " is pending delete");
                    put(AVAILABLE, " is available");
                }
            };

    public static void printLogMsg(String tag, SingleVideoDetectTask task, SingleVideoDetectState state) {
        // Logs nothing if any argument is null.
        if (tag == null || task == null || state == null) {
            return;
        }
        GalleryLog.d(tag, task.getFilePath() + STATE_MESSAGES.get(state));
    }
}
