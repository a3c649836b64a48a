/*
 * Collects the multi-detection result for one image, keyed by hash. It holds the source width and
 * height, the detection result, the nested OCR and aesthetic outputs, and a version number. Every
 * field is stored as given by plain setters and returned by getters, with no checks or copies. The
 * OCR and aesthetic parts stay null until set, so readers must allow for that.
 */
package com.huawei.vision.server.classify.sink.dataoutput;

import com.huawei.vision.server.classify.MultiDetectResult;

public class MultiDetectOutput {

    private String mHash;

    /**
     * The source width and height are kept as floats, and both are 0 until set.
     */
    private float mSrcWidth;

    private float mSrcHeight;

    private MultiDetectResult mDetectResult;

    /**
     * The OCR and aesthetic outputs are separate holders that are shared by reference.
     */
    private OcrDataOutput mOcrDataOutput;

    private AestheticDataOutput mAestheticDataOutput;

    /**
     * The version is 0 until setVersion is called.
     */
    private int mVersion;

    public void setHash(String hash) {
        mHash = hash;
    }

    public String getHash() {
        return mHash;
    }

    public void setSrcWidth(float width) {
        this.mSrcWidth = width;
    }

    public float getSrcWidth() {
        return this.mSrcWidth;
    }

    public void setSrcHeight(float height) {
        this.mSrcHeight = height;
    }

    public float getSrcHeight() {
        return mSrcHeight;
    }

    public void setMultiDetectResult(MultiDetectResult detectResult) {
        this.mDetectResult = detectResult;
    }

    public MultiDetectResult getMultiDetectResult() {
        return mDetectResult;
    }

    public AestheticDataOutput getAestheticDataOutput() {
        return mAestheticDataOutput;
    }

    public void setAestheticDataOutput(AestheticDataOutput aestheticDataOutput) {
        this.mAestheticDataOutput = aestheticDataOutput;
    }

    public OcrDataOutput getOcrDataOutput() {
        return mOcrDataOutput;
    }

    public void setOcrDataOutput(OcrDataOutput ocrDataOutput) {
        this.mOcrDataOutput = ocrDataOutput;
    }

    public int getVersion() {
        return mVersion;
    }

    public void setVersion(int version) {
        this.mVersion = version;
    }
}
