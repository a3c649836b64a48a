/*
 * Holds four independent int counts for people, food, landscape and text, each read and written
 * only through its own getter and setter, with no derived values.
 */
package com.huawei.gallery.classify;

public class EachClassifyNum {
    /**
     * All four counts start at zero, and the setters store any value given, including negatives,
     * without checking.
     */
    private int mFoodNum;
    private int mLandscapeNum;
    private int mPeopleNum;
    private int mTextNum;

    public int getmPeopleNum() {
        return this.mPeopleNum;
    }

    public int getmFoodNum() {
        return this.mFoodNum;
    }

    public int getmLandscapeNum() {
        return this.mLandscapeNum;
    }

    public int getmTextNum() {
        return this.mTextNum;
    }

    public void setmPeopleNum(int peopleNum) {
        this.mPeopleNum = peopleNum;
    }

    public void setmFoodNum(int foodNum) {
        this.mFoodNum = foodNum;
    }

    public void setmLandscapeNum(int landscapeNum) {
        this.mLandscapeNum = landscapeNum;
    }

    public void setmTextNum(int textNum) {
        this.mTextNum = textNum;
    }
}
