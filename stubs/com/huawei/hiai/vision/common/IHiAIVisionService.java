/*
 * Stand-in for the HiAI vision engine's older service interface (the maker's SDK): one call per kind
 * of detection, each answering with the result as JSON text.
 */

package com.huawei.hiai.vision.common;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;

import com.huawei.hiai.vision.visionkit.IVisionCallback;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.hiai.vision.visionkit.internal.Feature;
import com.huawei.hiai.vision.visionkit.internal.MemoryShare;

import java.util.List;

/**
 * A connected vision service of the older interface.
 */
public interface IHiAIVisionService {
    AnnotateResult visionDetectImage(Bitmap bitmap, Feature feature, IVisionCallback callback)
            throws RemoteException;

    AnnotateResult visionDetectFaces(Bitmap bitmap, Feature feature, IVisionCallback callback)
            throws RemoteException;

    AnnotateResult visionCompareFace(Bitmap first, Bitmap second, Feature feature, IVisionCallback callback)
            throws RemoteException;

    AnnotateResult visionClusterFaces(List<MemoryShare> input, Feature feature, IVisionCallback callback)
            throws RemoteException;

    AnnotateResult visionDetectTexts(Bitmap bitmap, Feature feature, IVisionCallback callback)
            throws RemoteException;

    AnnotateResult visionDetectBarcode(Bitmap bitmap, Feature feature, IVisionCallback callback)
            throws RemoteException;

    AnnotateResult visionDetectVideo(String path, Feature feature, IVisionCallback callback)
            throws RemoteException;

    AnnotateResult visionDetectVideoScore(String path, Feature feature, IVisionCallback callback)
            throws RemoteException;

    AnnotateResult visionGetVideoCover(String[] paths, Feature feature, IVisionCallback callback)
            throws RemoteException;

    AnnotateResult visionDetectVideoParsingStop(String path, Bundle param, IVisionCallback callback)
            throws RemoteException;

    AnnotateResult visionDetectVideoParsingContinue(String path, Bundle param, IVisionCallback callback)
            throws RemoteException;

    boolean visionStopDetectVideo(String[] paths, Feature feature) throws RemoteException;
}
