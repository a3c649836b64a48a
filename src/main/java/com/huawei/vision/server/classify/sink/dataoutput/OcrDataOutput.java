/*
 * Holds the OCR text for one image and its probability, keyed by hash. The values can be filled
 * one at a time or from a Text object through setOcrInfo.
 */
package com.huawei.vision.server.classify.sink.dataoutput;

import com.huawei.hiai.vision.visionkit.text.Text;

public class OcrDataOutput {

    private String mHash;

    private String mOcrText;

    /**
     * The probability is 0 until it is set.
     */
    private float mOcrTextProb;

    public String getHash() {
        return mHash;
    }

    public void setHash(String mHash) {
        this.mHash = mHash;
    }

    public String getOcrText() {
        return mOcrText;
    }

    public void setOcrText(String mOcrText) {
        this.mOcrText = mOcrText;
    }

    public float getOcrTextProb() {
        return mOcrTextProb;
    }

    public void setOcrTextProb(float mOcrTextProb) {
        this.mOcrTextProb = mOcrTextProb;
    }

    /**
     * set ocr info to result
     *
     * @param text ocr text
     */
    public void setOcrInfo(Text text) {
        // A null text does nothing, so the text and probability set earlier stay as they were.
        if (text != null) {
            setOcrText(text.getValue());
            setOcrTextProb(text.getProbability());
        }
    }
}
