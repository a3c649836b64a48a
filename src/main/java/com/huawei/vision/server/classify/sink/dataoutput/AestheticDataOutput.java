/*
 * Holds an image's aesthetic result by hash, splitting one real-valued score into an integer score
 * and its fractional remainder. The split is done by setScoreAndPro, or both parts can be set
 * directly.
 */
package com.huawei.vision.server.classify.sink.dataoutput;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

public class AestheticDataOutput {
    private static final String TAG = LogTags.getAppTag("AestheticDataOutput");

    private String mHash;

    private int mAestheticScore;

    private float mAesPro;

    public void setHash(String mHash) {
        this.mHash = mHash;
    }

    public String getHash() {
        return mHash;
    }

    public void setAestheticScore(int aestheticScore) {
        this.mAestheticScore = aestheticScore;
    }

    public int getAestheticScore() {
        return mAestheticScore;
    }

    public void setAesPro(float aesPro) {
        this.mAesPro = aesPro;
    }

    public float getAesPro() {
        return mAesPro;
    }

    /**
     * The cast truncates toward zero, and the remainder is what is left over. For example, 7.25
     * gives a score of 7 and a pro of 0.25, while -1.5 gives -1 and -0.5. Calling this overwrites
     * any value set earlier through setAestheticScore or setAesPro.
     */
    public void setScoreAndPro(float realScore) {
        mAestheticScore = (int) realScore;
        mAesPro = realScore - mAestheticScore;
        GalleryLog.debug(TAG, "realScore:" + realScore + " aestheticScore:" + mAestheticScore + " aesPro:" + mAesPro);
    }
}
