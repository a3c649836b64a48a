/*
 * Stand-in for the HiAI vision kit's VideoAnalyzeResult (com.huawei.hiai.vision.visionkit.video,
 * the maker's SDK): the results of a video analysis by analysis type.
 */

package com.huawei.hiai.vision.visionkit.video;

import android.util.SparseArray;

import java.util.Optional;

/**
 * Results by analysis type (1 semantics, 2 parsing, ...).
 */
public class VideoAnalyzeResult {
    private SparseArray<Object> resultMap;

    public VideoAnalyzeResult() {
        this(new SparseArray<>());
    }

    public VideoAnalyzeResult(SparseArray<Object> resultMap) {
        this.resultMap = resultMap;
    }

    public SparseArray<Object> getResultMap() {
        return resultMap;
    }

    public void setResultMap(SparseArray<Object> resultMap) {
        this.resultMap = resultMap;
    }

    /** The result of one analysis type, empty when there is none. */
    public Optional<Object> getSingleResult(int type) {
        return resultMap == null ? Optional.empty() : Optional.ofNullable(resultMap.get(type));
    }
}
