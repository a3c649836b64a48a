/*
 * Users subclass this abstract class to receive cinemagraph and loop-video events. `convert2Api`
 * wraps an instance in an implementation of the interface-side callback, which `CinemaGraphAlgo`
 * passes to the algorithm. That adapter turns raw ints and strings into this class's enums and
 * result objects and then calls the matching abstract method. In both entry callbacks, 1 maps to
 * `YES` and any other value maps to `NO`. For task deletion, 0, 1 and 2 map to success, error and
 * closed, and any other value maps to unknown.
 */
package com.huawei.camera.camerakit.algo;

import android.util.Log;

import com.huawei.camerakit.api.algo.CinemaGraphAlgoCallbackInterface;

/**
 * cg callback class in sdk.
 *
 * {@hide}
 */
public abstract class CinemaGraphAlgoCallback {

    /***
     * TaskDeleteResult.
     */
    public enum TaskDeleteResult {
        /***
         *Success
         */
        DELETE_SUCCESS,
        /***
         *Error
         */
        DELETE_ERROR,
        /***
         *Closed
         */
        DELETE_CLOSED,
        /***
         *Unknown
         */
        DELETE_UNKNOWN
    }

    /***
     * CinemaGraphEntryResult.
     */
    public enum CinemaGraphEntryResult {
        /***
         *Yes
         */
        YES,
        /***
         *No
         */
        NO
    }

    /***
     * CinemaGraphResult.
     */
    public static class CinemaGraphResult {
        /**
         * The path string as the interface reported it, passed through without checks, so it may
         * be null.
         */
        private String file;

        /***
         * 获取Cinemagraph文件路径.
         *
         * @return String file
         */
        public String getFile() {
            return file;
        }

        CinemaGraphResult(String file) {
            this.file = file;
        }
    }

    /***
     * LoopVideoResult.
     */
    public static class LoopVideoResult {
        private String file;

        /***
         * 获取循环视频文件路径.
         *
         * @return String file
         */
        public String getFile() {
            return file;
        }

        LoopVideoResult(String file) {
            this.file = file;
        }
    }


    /***
     * LoopVideoEntryResult.
     */
    public enum LoopVideoEntryResult {
        /***
         *Yes
         */
        YES,
        /***
         *NO
         */
        NO
    }

    /***
     * internal convert.
     *
     * @return CinemaGraph Callback.
     */
    protected CinemaGraphAlgoCallbackWrapper convert2Api() {
        // Returns a new adapter on each call; `preProcess` and `getEditableAreaAfterProcessed`
        // each call this once per invocation.
        return new CinemaGraphAlgoCallbackWrapper(this);
    }

    /**
     * Holds only the user callback; every event is logged and then forwarded exactly once.
     */
    private static class CinemaGraphAlgoCallbackWrapper implements
            CinemaGraphAlgoCallbackInterface {
        private CinemaGraphAlgoCallback callback;

        private CinemaGraphAlgoCallbackWrapper(CinemaGraphAlgoCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onLoopVideoEntryDone(int result) {
            logMethodIn("OnLoopVideoEntryDone", "result is " + result);
            // Only 1 counts as success here; 0 and every other value report `NO`.
            if (result == ResultSuccess) {
                callback.onLoopVideoEntryDone(LoopVideoEntryResult.YES);
            } else {
                callback.onLoopVideoEntryDone(LoopVideoEntryResult.NO);
            }
        }

        @Override
        public void onLoopVideoDone(String result) {
            logMethodIn("OnLoopVideoDone", "result is " + result);
            // The path string is wrapped unchanged in a `LoopVideoResult`.
            callback.onLoopVideoDone(new LoopVideoResult(result));
        }

        @Override
        public void onCinemaGraphEntryDone(int result) {
            logMethodIn("OnCinemaGraphEntryDone", "result is " + result);
            if (result == ResultSuccess) {
                callback.onCinemaGraphEntryDone(CinemaGraphEntryResult.YES);
            } else {
                callback.onCinemaGraphEntryDone(CinemaGraphEntryResult.NO);
            }
        }

        @Override
        public void onCinemaGraphDone(String result) {
            logMethodIn("OnCinemaGraphDone", "result is " + result);
            callback.onCinemaGraphDone(new CinemaGraphResult(result));
        }

        @Override
        public void onTaskStart() {
            logMethodIn("OnCinemaGraphDone", "");
            callback.onTaskStart();
        }

        @Override
        public void onTaskDelete(int result) {
            logMethodIn("OnTaskDelete", "result is " + result);
            // Unlike the entry callbacks, 0 means success here; a value such as -1 or 3 reports
            // `DELETE_UNKNOWN`.
            if (result == 0) {
                callback.onTaskDelete(TaskDeleteResult.DELETE_SUCCESS);
            } else if (result == 1) {
                callback.onTaskDelete(TaskDeleteResult.DELETE_ERROR);
            } else if (result == 2) {
                callback.onTaskDelete(TaskDeleteResult.DELETE_CLOSED);
            } else {
                callback.onTaskDelete(TaskDeleteResult.DELETE_UNKNOWN);
            }
        }

        /**
         * Every callback event goes through here and is logged at error level.
         */
        private void logMethodIn(String callName, String param) {
            Log.e("logMethodIn",
                    "SDK CinemaGraphAlgoCallbackWrapper CallBack " + callName + " in, " + param);
        }

        /**
         * The success value that both entry callbacks compare against.
         */
        private final int ResultSuccess = 1;
    }

    /***
     * OnLoopVideoDone.
     *
     * @param result
     *      The absolute path of the video.
     */
    public abstract void onLoopVideoDone(LoopVideoResult result);

    /***
     * onLoopVideoEntryDone.
     *
     * @param result
     *       can make a Loop Video.
     */
    public abstract void onLoopVideoEntryDone(LoopVideoEntryResult result);

    /***
     * onCinemaGraphDone.
     *
     * @param result
     *      The absolute path of the digital stilllife.
     */
    public abstract void onCinemaGraphDone(CinemaGraphResult result);

    /***
     * onCinemagraphEntryDone.
     *
     * @param result
     *      can make a Cinemagraph.
     */
    public abstract void onCinemaGraphEntryDone(CinemaGraphEntryResult result);

    /***
     * onTaskStart.
     *
     */
    public abstract void onTaskStart();

    /***
     * onTaskDelete.
     *
     * @param result
     *      The result of the task deletion.
     */
    public abstract void onTaskDelete(TaskDeleteResult result);
}
