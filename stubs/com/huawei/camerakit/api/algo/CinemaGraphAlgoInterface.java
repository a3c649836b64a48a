/*
 * Stand-in for the camera kit's cinemagraph algorithm (com.huawei.camerakit.api.algo
 * .CinemaGraphAlgoInterface).
 */

package com.huawei.camerakit.api.algo;

/**
 * Turns a video into a loop or cinemagraph; calls return 0 on success.
 */
public interface CinemaGraphAlgoInterface {
    int onProcess(String file, String outPath, CinemaGraphAlgoCallbackInterface callback);

    int getEditableArea(String file, String outPath, EditableAreas areas, CinemaGraphAlgoCallbackInterface callback);

    int onEdit(String file, EditableAreas selectedArea);

    int onEditDestroy(String file);

    /**
     * The areas of the video that can keep moving: count, size, outline points and mask.
     */
    interface EditableAreas {
        void setNumAreas(int n);

        void setWidth(int w);

        void setHeight(int h);

        void setAreaPoint(int[][] pos);

        void setMaskBuf(byte[] orgMask);

        int getNumAreas();

        int getWidth();

        int getHeight();

        int[][] getAreaPoint();

        byte[] getMaskBuf();
    }
}
