/*
 * Holds a face-count range and two lazily created lists, one of tag ids and one of tag names, each
 * filled one entry at a time. Nothing keeps the two lists the same length or aligned.
 */
package com.android.gallery3d.data;

import java.util.ArrayList;

public class Tag {
    /**
     * Stored as given; nothing checks that the minimum is at most the maximum.
     */
    private int mMinTotalFace;

    private int mMaxTotalFace;

    /** List of tag ids. */
    private ArrayList<String> mTagList;

    /** List of tag names */
    private ArrayList<String> mTagNameList;
    private static final int DEFAULT_TAG_LIST_SIZE = 10;

    public void setMinTotalFace(int minTotalFace){
        mMinTotalFace = minTotalFace;
    }

    public int getMinTotalFace(){
        return mMinTotalFace;
    }

    public void setMaxTotalFace(int maxTotalFace){
        mMaxTotalFace = maxTotalFace;
    }

    public int getMaxTotalFace(){
        return mMaxTotalFace;
    }

    /**
     * Never returns null, and it returns the live list, so adding through it changes this Tag.
     */
    public ArrayList<String> getTagList(){
        if (mTagList == null) {
            mTagList = new ArrayList<String>(DEFAULT_TAG_LIST_SIZE);
        }
        return mTagList;
    }

    public ArrayList<String> getTagNameList() {
        if (mTagNameList == null) {
            mTagNameList = new ArrayList<String>(DEFAULT_TAG_LIST_SIZE);
        }
        return mTagNameList;
    }

    /**
     * Appends without checks, so duplicates and null entries are kept.
     */
    public void addTagId(String tagId){
        if (mTagList == null) {
            mTagList = new ArrayList<String>(DEFAULT_TAG_LIST_SIZE);
        }
        mTagList.add(tagId);
    }

    public void addTagName(String tagName) {
        if (mTagNameList == null) {
            mTagNameList = new ArrayList<String>(DEFAULT_TAG_LIST_SIZE);
        }

        mTagNameList.add(tagName);
    }
}
