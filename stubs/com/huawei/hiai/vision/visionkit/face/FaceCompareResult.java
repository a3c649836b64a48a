/*
 * Stand-in for the HiAI vision kit's FaceCompareResult (com.huawei.hiai.vision.visionkit.face, the maker's SDK):
 * whether two faces are of one person.
 */

package com.huawei.hiai.vision.visionkit.face;

/**
 * The similarity score of two faces and whether they are the same person.
 */
public class FaceCompareResult {
    private float socre;

    private boolean samePerson;

    public float getSocre() {
        return socre;
    }

    public void setSocre(float socre) {
        this.socre = socre;
    }

    public boolean isSamePerson() {
        return samePerson;
    }

    public void setSamePerson(boolean samePerson) {
        this.samePerson = samePerson;
    }
}
