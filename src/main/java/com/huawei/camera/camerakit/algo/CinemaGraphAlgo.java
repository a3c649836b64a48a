/*
 * Wraps the algorithm interface that `AlgoManager.createAlgo` passes in and exposes four
 * cinemagraph operations: start processing a video into an output directory, fetch the editable
 * areas of a processed video, edit one selected area, and cancel an edit. Each operation first
 * checks the wrapped interface and then its own arguments for null, and returns `FAIL` (or null)
 * without calling out if either check fails. Otherwise it forwards to the interface and turns the
 * returned int into an `FPReturnCode` through `int2FPReturnCode`. Area data travels in both
 * directions as `EditableAreas`, which the interface sees through an `EditableAreasWrapper`
 * adapter. User callbacks travel through the adapter that `CinemaGraphAlgoCallback.convert2Api`
 * returns.
 */
package com.huawei.camera.camerakit.algo;

import android.util.Log;

import com.huawei.camerakit.api.algo.CinemaGraphAlgoInterface;

/**
 * cg algo class in sdk.
 *
 * {@hide}
 */
public final class CinemaGraphAlgo {

    private static final String TAG = "CinemaGraphSDK_Algo";

    /**
     * Target of every operation; when it is null, all four public operations fail early, so no
     * interface method is ever called.
     */
    private CinemaGraphAlgoInterface cinemaGraphAlgo;

    /**
     * `AlgoManager.createAlgo` builds this from the object it gets for the cinema graph id, cast
     * to the interface; a null object is stored as is and disables every operation.
     */
    protected CinemaGraphAlgo(CinemaGraphAlgoInterface algoItf) {
        Log.i(TAG, "CinemaGraphAlgo: algoItf is " + algoItf);
        cinemaGraphAlgo = algoItf;
    }

    /***
     * FPReturnCode.
     */
    public enum FPReturnCode {
        /** success. */
        FPReturnCode_SUCC,
        /** failed. */
        FPReturnCode_FAIL,
        /** this path has been in other tasks. */
        FPReturnCode_HISTORY_PROCESSED,
        /** this path has been in task queue, will process later. */
        FPReturnCode_IN_TASKQUEUE,
        /** this path has been in edit int, no interaction allowed. */
        FPReturnCode_IN_EDITINT
    };

    /**
     * preProcess.
     *
     * @param file The absolute path of original video file.
     * @param outPath The absolute path of the directory storing the returned result.
     * @param callback The callback from user.
     * @return初始化结果.
     */
    public FPReturnCode preProcess(String file, String outPath, CinemaGraphAlgoCallback callback) {
        Log.i(TAG, "preProcess: file is " + file
                + ", outPath is " + outPath + ", callback is " + callback);
        // The interface check runs before the argument checks, so a missing interface yields
        // `FAIL` even when every argument is valid.
        if (cinemaGraphAlgo == null) {
            Log.e(TAG, "preProcess: cinemaGraphAlgo is null");
            return FPReturnCode.FPReturnCode_FAIL;
        }
        if (file == null || outPath == null || callback == null) {
            Log.e(TAG, "preProcess: file or outPath or callback is null");
            return FPReturnCode.FPReturnCode_FAIL;
        }
        // A fresh callback adapter is made on each call, and the int result is mapped, so for
        // example 3 comes back as `FPReturnCode_IN_TASKQUEUE`.
        int ret = cinemaGraphAlgo.onProcess(file, outPath, callback.convert2Api());

        return int2FPReturnCode(ret);
    }

    /**
     * getEditableAreaAfterProcessed.
     *
     * @param file The absolute path of original video file.
     * @param outPath The absolute path of the directory storing the returned result.
     * @param callback The callback from user.
     * @return EditableAreas.
     */
    public EditableAreas getEditableAreaAfterProcessed(String file, String outPath,
                                                       CinemaGraphAlgoCallback callback) {
        Log.i(TAG, "getEditableAreaAfterProcessed: file is " + file + ", outPath is "
                + outPath + ", callback is " + callback);
        if (cinemaGraphAlgo == null) {
            Log.e(TAG, "preProcess: cinemaGraphAlgo is null");
            return null;
        }
        if (file == null || outPath == null || callback == null) {
            Log.e(TAG, "preProcess: file or outPath or callback is null");
            return null;
        }
        // Starts empty, with zero sizes and null arrays; the wrapper passed below routes any
        // setter calls from the interface into `cb`, which is what gets returned.
        EditableAreas cb = new EditableAreas();
        int ret = cinemaGraphAlgo.getEditableArea(file, outPath,
                cb.convert2Api(), callback.convert2Api());
        Log.d(TAG, "preProcess: call getEditableArea finished, ret is " + ret);
        // Every status other than success, including `HISTORY_PROCESSED` and `IN_TASKQUEUE`, turns
        // into a null return, so the caller cannot tell those cases apart.
        FPReturnCode code = int2FPReturnCode(ret);
        if (code != FPReturnCode.FPReturnCode_SUCC) {
            Log.e(TAG, "getEditableAreaAfterProcessed: getEditableArea failed, ret is " + ret);
            return null;
        }

        return cb;
    }

    /***
     * editOnSelectedArea.
     *
     * @param file The absolute path of cps file.
     * @param selectedArea The selected editable area.
     * @return result.
     */
    public FPReturnCode editOnSelectedArea(String file, EditableAreas selectedArea) {
        Log.i(TAG, "editOnSelectedArea: file is " + file
                + ", selectedArea is " + selectedArea);
        if (cinemaGraphAlgo == null) {
            Log.e(TAG, "editOnSelectedArea: cinemaGraphAlgo is null");
            return FPReturnCode.FPReturnCode_FAIL;
        }
        if (file == null || selectedArea == null) {
            Log.e(TAG, "editOnSelectedArea: file or selectedArea is null");
            return FPReturnCode.FPReturnCode_FAIL;
        }
        // The interface reads the selected area through a new wrapper, which hands over the area
        // count, the size, the points as an `int[n][2]` array and the mask.
        int ret = cinemaGraphAlgo.onEdit(file, selectedArea.convert2Api());
        return int2FPReturnCode(ret);
    }

    /***
     * editCancel.
     *
     * @param file The absolute path of cps file.
     * @return result.
     */
    public FPReturnCode editCancel(String file) {
        Log.i(TAG, "editCancel: file is " + file);
        if (cinemaGraphAlgo == null) {
            Log.e(TAG, "editCancel: cinemaGraphAlgo is null");
            return FPReturnCode.FPReturnCode_FAIL;
        }
        if (file == null) {
            Log.e(TAG, "editCancel: file is null");
            return FPReturnCode.FPReturnCode_FAIL;
        }
        int ret = cinemaGraphAlgo.onEditDestroy(file);
        return int2FPReturnCode(ret);
    }

    /**
     * Codes 0 to 4 map to the constants in declaration order; anything else, such as -1 or 5, maps
     * to `FAIL`, so `FAIL` covers both an explicit 1 and any unknown code.
     */
    private FPReturnCode int2FPReturnCode(int ret) {
        switch (ret) {
            case 0:
                return FPReturnCode.FPReturnCode_SUCC;
            case 1:
                return FPReturnCode.FPReturnCode_FAIL;
            case 2:
                return FPReturnCode.FPReturnCode_HISTORY_PROCESSED;
            case 3:
                return FPReturnCode.FPReturnCode_IN_TASKQUEUE;
            case 4:
                return FPReturnCode.FPReturnCode_IN_EDITINT;
            default:
                return FPReturnCode.FPReturnCode_FAIL;
        }
    }

    /**
     * AreaPoint.
     */
    public static class AreaPoint {
        /**
         * A plain mutable pair with public fields; the wrapper converts each one to or from a
         * two-element int row.
         */
        public AreaPoint(int posx, int posy) {
            x = posx;
            y = posy;
        }

        /***
         * x.
         */
        public int x;
        /***
         * y.
         */
        public int y;
    }

    /**
     * An adapter with no state beyond the reference to `ea`: the setters write into `ea` and the
     * getters read from it, so changes made through either side show on the other.
     */
    private static class EditableAreasWrapper
            implements CinemaGraphAlgoInterface.EditableAreas {
        private EditableAreas ea;
        protected EditableAreasWrapper(EditableAreas ea) {
            this.ea = ea;
        }

        @Override
        public void setNumAreas(int n) {
            this.ea.setNumAreas(n);
        }

        @Override
        public void setWidth(int w) {
            this.ea.setWidth(w);
        }

        @Override
        public void setHeight(int h) {
            this.ea.setHeight(h);
        }

        @Override
        public void setAreaPoint(int[][] pos) {
            // A null or empty array returns early and leaves any points already stored in `ea`
            // unchanged, rather than clearing them.
            if (pos == null || pos.length == 0) {
                return;
            }
            // Example: `{{10,20},{30,40}}` becomes `AreaPoint(10,20)` and `AreaPoint(30,40)`. Each
            // row must have at least two entries, and entries past the second are ignored.
            AreaPoint[] ap = new AreaPoint[pos.length];
            for (int i = 0; i < pos.length; i++) {
                ap[i] = new AreaPoint(pos[i][0], pos[i][1]);
            }
            this.ea.setAreaPoint(ap);
       }

        @Override
        public void setMaskBuf(byte[] orgMask) {
            // The array is stored by reference, so later writes to `orgMask` show in `ea`.
            this.ea.setMaskBuf(orgMask);
        }

        @Override
        public int getNumAreas() {
            return ea.getNumAreas();
       }

        @Override
        public int getWidth() {
            return ea.width;
        }

        @Override
        public int getHeight() {
            return ea.height;
        }

        @Override
        public int[][] getAreaPoint() {
            // A null or empty point array is reported as null, never as a zero-length array.
            AreaPoint[] ap = ea.getAreaPoint();
            if (ap == null || ap.length == 0) {
                return null;
            }
            int [][]r = new int[ap.length][2];
            for (int i = 0; i < ap.length; i++) {
                r[i] = new int[2];
                r[i][0] = ap[i].x;
                r[i][1] = ap[i].y;
            }
            return r;
        }

        @Override
        public byte[] getMaskBuf() {
            return ea.getMaskBuf();
        }
    }

    /**
     * EditableAreas.
     */
    public static class EditableAreas {
        private EditableAreasWrapper wrapper;
        private int   numAreas;
        private int   width;
        private int   height;
        private AreaPoint[] points;
        private byte[] maskBuf;

        /**
         * Used by `getEditableAreaAfterProcessed` to make an empty target for the interface to
         * fill.
         */
        protected EditableAreas(){
        }

        /**
         * Each call returns a new adapter bound to this object, so writes through any of them land
         * here.
         */
        private EditableAreasWrapper convert2Api() {
            return new EditableAreasWrapper(this);
        }


        /**
         * EditableAreas.
         *
         * @param n      n.
         * @param w      w.
         * @param h      h.
         * @param pos    pos.
         * @param orgMask orgMask.
         */
        public EditableAreas(int n, int w, int h, AreaPoint[] pos, byte[] orgMask) {
            // The point and mask arrays are kept by reference, not copied.
            numAreas = n;
            width = w;
            height = h;
            points = pos;
            maskBuf = orgMask;
        }

        /**
         * setNumAreas.
         *
         * @param n void
         */
        public void setNumAreas(int n) {
            this.numAreas = n;
        }

        /**
         * setWidth.
         *
         * @param width width
         */
        public void setWidth(int width) {
            this.width = width;
        }

        /**
         * setHeight.
         *
         * @param height height
         */
        public void setHeight(int height) {
            this.height = height;
        }

        /**
         * setAreaPoint.
         *
         * @param pos pos
         */
        public void setAreaPoint(AreaPoint[] pos) {
            this.points = pos;
        }

        /**
         * setMaskBuf.
         *
         * @param orgMask orgMask
         */
        public void setMaskBuf(byte[] orgMask) {
            this.maskBuf = orgMask;
        }

        /**
         * getNumAreas.
         *
         * @return int
         */
        public int getNumAreas() {
            return numAreas;
        }

        /**
         * getWidth.
         *
         * @return Int
         */
        public int getWidth() {
            return width;
        }

        /**
         * getHeight.
         *
         * @return Int
         */
        public int getHeight() {
            return height;
        }

        /**
         * getAreaPoint.
         *
         * @return AreaPoint[]
         */
        public AreaPoint[] getAreaPoint() {
            return points;
        }

        /**
         * getMaskBuf.
         *
         * @return byte[]
         */
        public byte[] getMaskBuf() {
            return maskBuf;
        }
    }

}
